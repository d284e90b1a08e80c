package com.nc.liteapp

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetAddress

/**
 * Host shadow (registered in robolectric.properties): parses numeric addresses only, as a phone
 * does. Robolectric's own shadow resolves any host name, so android.net.InetAddresses takes
 * "localhost" for an IP address and the OSS SDK then addresses BuildConfig.OSS_ENDPOINT as an IP.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
class DeviceInetAddressUtils {
    companion object {
        @JvmStatic
        @Implementation
        fun parseNumericAddressNoThrow(address: String): InetAddress? =
            if (address.matches(Regex("[0-9.]+|[0-9a-fA-F:.%]*:[0-9a-fA-F:.%]*"))) InetAddress.getByName(address) else null
    }
}
