// Stand-in for ShareSDK's share dialog (cn.sharesdk.onekeyshare.OnekeyShare). Nothing leaves the
// phone: show() logs what would be shared and to which platform, shows it in a Toast, and keeps it
// readable through lastShared().
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
    private static Map<String, String> lastShared = Collections.emptyMap();

    private final Map<String, String> content = new LinkedHashMap<>();

    /** The fields of the last share shown (platform, title, text, url, site, siteUrl, titleUrl, imageUrl). */
    public static Map<String, String> lastShared() {
        return lastShared;
    }

    public void setPlatform(String platform) {
        content.put("platform", platform);
    }

    /** The stand-in never signs in to a platform, so there is no SSO to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void show(Context context) {
        lastShared = Collections.unmodifiableMap(new LinkedHashMap<>(content));
        Log.i("OnekeyShare", "share " + lastShared);
        Toast.makeText(context, "分享到 " + content.get("platform") + ": " + content.get("text"), Toast.LENGTH_SHORT).show();
    }
}
