/*
 * Builds the portal requests: endpoint addresses from the stored portal address, and the device's
 * query string from Config. request makes a blocking HTTP call and returns the body as text. A 403
 * is raised as AuthException, apart from other failures, so a refused device can be told from a
 * network or server error.
 */
package org.talvolio.android.bs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.talvolio.android.Config;

import utils.AppUtils;

/**
 * The device's identity at the portal and the portal's endpoints. The portal's address is the
 * PORTAL_URL_KEY setting.
 */
public class BSUser {
    public enum ApiType { LOGIN, DATA, EPG, PROFILE, PROFILE_DELETE, STREAM }

    /** The portal answered 403: the device is not listed. */
    public static class AuthException extends IOException {
        /**
         * AuthException is an IOException, so a catch of IOException also takes it; catch it first
         * to handle refusal on its own.
         */
        public AuthException(String message) {
            super(message);
        }
    }

    /** The device's id; the alternative key is made from the MAC instead. */
    @SuppressLint("HardwareIds")
    public static String getDeviceKey(Context context, boolean alt) {
        // The prefix keeps the two kinds of key apart: "mac:" for the MAC form, "id:" for
        // ANDROID_ID.
        if (alt) {
            return "mac:" + Config.getMacAddress();
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID still gives the bare prefix "id:".
        return "id:" + (id == null ? "" : id);
    }

    public static String getApiUrl(ApiType type) {
        // With no portal address stored the base is empty, so the result is a bare path such as
        // "/login".
        String base = AppUtils.getString(BSConfig.PORTAL_URL_KEY, "");
        switch (type) {
            case LOGIN: return base + "/login";
            case DATA: return base + "/data";
            case EPG: return base + "/epg";
            case PROFILE: return base + "/profile";
            case PROFILE_DELETE: return base + "/profile/delete";
            // STREAM, and any other type, falls to this branch.
            default: return base + "/stream";
        }
    }

    /** The device's query: MAC, device key and chosen service. */
    public static String deviceQuery() {
        // Uri.encode escapes the MAC and key, so characters such as ':' or '&' can't split the
        // query. The service is the enum's name.
        return "?mac=" + Uri.encode(Config.getMacAddress()) + "&key=" + Uri.encode(Config.deviceKey)
                + "&service=" + Config.serviceType.name();
    }

    /** GET (body null) or POST a JSON body; returns the answer's text. */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting times out after 5 s and each read after 10 s; either timeout throws an
        // IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            // A body switches the call to POST. setDoOutput must come before getOutputStream, and
            // the stream is closed before the status is read.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a GET this call sends the request and waits for the status.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthException("refused: " + url);
            }
            // Any status but 200 fails, including other 2xx codes such as 204.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KiB blocks until the stream ends, then decodes the whole body as
                // UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the thrown ones, so the connection is always released.
            connection.disconnect();
        }
    }
}
