// Stand-in for the riextensions device utilities: a real network check and the device parameters
// the game appends to its server requests, read from this machine.
package com.taltavik.riextensions.utilities;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

public class Utility {

    /**
     * True when some network interface other than loopback is up and has an address. Nothing is
     * sent; only the machine's interfaces are looked at.
     */
    public static boolean isNetworkAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null)
                return false;
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback())
                    continue;
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    if (!addresses.nextElement().isLoopbackAddress())
                        return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }

    /** The device's operating system, architecture, runtime and locale. */
    public static DictionaryKeyValue getDeviceParameters() {
        DictionaryKeyValue parameters = new DictionaryKeyValue();
        parameters.put("os", System.getProperty("os.name"));
        parameters.put("osVersion", System.getProperty("os.version"));
        parameters.put("arch", System.getProperty("os.arch"));
        parameters.put("javaVersion", System.getProperty("java.version"));
        parameters.put("locale", Locale.getDefault().toString());
        return parameters;
    }

    /**
     * Each entry as "&key=value", URL-encoded, so the result can follow other query parameters.
     * Null values are left out.
     */
    public static String toUrlParameters(DictionaryKeyValue parameters) {
        StringBuilder query = new StringBuilder();
        if (parameters == null)
            return "";
        for (Map.Entry<Object, Object> entry : parameters.entries.entrySet()) {
            if (entry.getValue() == null)
                continue;
            query.append('&').append(encode(String.valueOf(entry.getKey())))
                    .append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
