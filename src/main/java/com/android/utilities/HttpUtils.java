/*
 * Finds the device's own IP address by walking the network interfaces and their addresses in the
 * order the platform lists them.
 */
package com.android.utilities;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class HttpUtils {

    /**
     * The first non-loopback address of this device (IPv4 or IPv6 as asked), or "" when there is none.
     */
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress())
                        continue;
                    boolean isIPv4 = address instanceof Inet4Address;
                    // The first address of the asked family wins; for example useIPv4 false skips
                    // every Inet4Address.
                    if (useIPv4 == isIPv4) {
                        String host = address.getHostAddress();
                        // An IPv6 address can carry a zone suffix after '%'; for example
                        // fe80::1%wlan0 becomes fe80::1.
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is logged and falls through to the empty result.
            Logs.logException(e);
        }
        return "";
    }
}
