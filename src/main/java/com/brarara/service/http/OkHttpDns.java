/*
 * Gives OkHttp a DNS resolver that passes every lookup straight to the platform resolver. One
 * instance is created lazily on the first getInstance call and returned on every later call.
 */
package com.brarara.service.http;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static OkHttpDns instance;
    private static final Dns SYSTEM = Dns.SYSTEM;

    public static OkHttpDns getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpDns();
        }
        return instance;
    }

    /**
     * 使用系统DNS解析
     *
     * @param host
     * @return
     * @throws UnknownHostException
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return SYSTEM.lookup(host);
    }
}
