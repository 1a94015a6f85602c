/*
 * Every request goes through fetch, which reads the whole body into memory. connectionRequest then
 * parses it as XML, getJsonAdvertisement as JSON, and requestServerImage as a bitmap. Nothing is
 * cached and no fields are written, so calls from different request threads share no state.
 */
package com.allemex.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.allemex.domain.Advertisement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * HTTP access for ConnectionManager. A failed fetch (HTTP error, no server, bad url) is an
 * IOException; a document that can't be parsed is a non-IO exception, which run() treats apart.
 */
public class Connector
{
    private final static String LOG_TAG = "Connector";

    // the library's version, read by StringUtil.getVersionString()
    public static final String APP_VERSION = "1.2.0";

    /**
     * Applied separately to connecting and to each read, so a slow but steady body can take longer
     * than this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    // fetches the url and parses the body as an XML document
    public static Document connectionRequest(String url) throws IOException, ParserConfigurationException, SAXException
    {
        // Because parsing runs on a byte array, a parse error can only come after the connection
        // is closed. A fresh default factory is made on every call.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(fetch(url)));
    }

    // fetches an image; null when it can't be fetched or decoded
    public static Bitmap requestServerImage(String url)
    {
        try
        {
            byte[] data = fetch(url);
            // decodeByteArray returns null for bytes that aren't an image, so null covers both a
            // failed fetch and a failed decode; only IOException is caught.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, "requestServerImage exception: " + String.valueOf(e));
            return null;
        }
    }

    // fetches a JSON ad: {"image": "...", "link": "..."}, both optional
    public static Advertisement getJsonAdvertisement(String url) throws IOException, JSONException
    {
        // The body is decoded as UTF-8 whatever charset the server declares.
        JSONObject json = new JSONObject(new String(fetch(url), "UTF-8"));
        Advertisement ad = new Advertisement();
        // optString with a null fallback keeps an absent key null rather than turning it into an
        // empty string.
        ad.setImageLink(json.optString("image", null));
        ad.setLink(json.optString("link", null));
        return ad;
    }

    private static byte[] fetch(String url) throws IOException
    {
        // A malformed url throws MalformedURLException, which is an IOException, so callers see it
        // as a failed fetch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // getInputStream throws for HTTP error statuses, so only successful bodies are read;
        // try-with-resources closes the stream before finally disconnects.
        try (InputStream in = connection.getInputStream())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the body and, with a 4096-byte buffer, never 0, so the
            // loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            connection.disconnect();
        }
    }
}
