/*
 * Stand-in for the ad SDK's SNTP query, handed on to commons-net's NTP client: a(host) asks the
 * host for the time and a() gives the time that the last successful query found.
 */
package com.startapp.networkTest.e;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class a {
    private static final int TIMEOUT = 5000;
    private long time;

    public boolean a(String host) {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(host));
            info.computeDetails();
            Long offset = info.getOffset();
            time = System.currentTimeMillis() + (offset == null ? 0 : offset);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            client.close();
        }
    }

    public long a() {
        return time;
    }
}
