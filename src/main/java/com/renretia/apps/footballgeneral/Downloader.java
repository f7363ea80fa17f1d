package com.renretia.apps.footballgeneral;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the football data. handler, apiKey and pro are set by the edition's subclass and go with
 * every call.
 */
public class Downloader {
    protected static String apiKey = "";
    protected static String handler = "";
    protected static boolean pro = false;

    /**
     * GETs the service call with extras (already URL-encoded, each starting with '&') and returns
     * the body; throws on any failure or a non-200 answer.
     */
    public String getFromServer(Context context, String call, String extras) throws Exception {
        String url = Globals.serverUrl("https://footballapp.example/Android/AndroidData.ashx")
                + "?h=" + handler + "&k=" + apiKey + "&p=" + (pro ? "1" : "0") + "&c=" + call + (extras == null ? "" : extras);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for call " + call);
            try (InputStream in = connection.getInputStream()) {
                return new String(FileUtilities.readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public String readFromCacheFile(Context context, String name) {
        return FileUtilities.readFromCacheFile(context, name);
    }

    public void writeToCacheFile(Context context, String name, String content) {
        FileUtilities.writeToCacheFile(context, name, content);
    }

    public static boolean fileExists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }
}
