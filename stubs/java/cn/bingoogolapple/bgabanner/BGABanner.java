// Stand-in for BGABanner (cn.bingoogolapple.bgabanner.BGABanner): a ViewPager paging local
// pictures, turning to the next page every 3 s while auto-play is on, and reporting taps on a page
// to the Delegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import stubs.PagesAdapter;

/**
 * Shows the given local pictures in a ViewPager, decoding each at a power-of-two sample size that
 * fits the BGALocalImageSize bounds. A tap sends the Delegate a null model and the page's
 * position. startAutoPlay moves on one page every 3 s, wrapping to the first, until the view is
 * detached. Auto-play stays off until setAutoPlayAble(true), because XML attributes reach only
 * FrameLayout.
 */
public class BGABanner extends FrameLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager viewPager;
    private final List<ImageView> pages = new ArrayList<>();
    private Delegate<ImageView, ?> delegate;
    private boolean autoPlayAble;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... resIds) {
        pages.clear();
        for (int i = 0; i < resIds.length; i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(scaleType);
            page.setImageBitmap(decode(resIds[i], size));
            int position = i;
            page.setOnClickListener(v -> {
                if (delegate != null) delegate.onBannerItemClick(this, page, null, position);
            });
            pages.add(page);
        }
        viewPager.setAdapter(new PagesAdapter(pages));
    }

    private Bitmap decode(int resId, BGALocalImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        options.inSampleSize = 1;
        // Halve while the picture is larger than the max bounds, but not below the min ones.
        while ((options.outWidth / options.inSampleSize > size.maxWidth
                || options.outHeight / options.inSampleSize > size.maxHeight)
                && options.outWidth / (options.inSampleSize * 2) >= size.minWidth
                && options.outHeight / (options.inSampleSize * 2) >= size.minHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
    }

    public void startAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (autoPlayAble && pages.size() > 1) postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    public void setDelegate(Delegate<ImageView, ?> delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoPlayTask);
    }
}
