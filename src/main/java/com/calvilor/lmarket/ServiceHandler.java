/*
 * Builds a URL-encoded form body from the map, sends it as one POST over HttpURLConnection and
 * reads the whole reply into memory before decoding it. A null key, a null map, an I/O error or an
 * HTTP error status (where getInputStream throws) all end in the catch.
 */
package com.calvilor.lmarket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the map as form fields (null values sent empty) and returns the reply body unchanged,
 * or "" on any failure.
 */
public class ServiceHandler {

    /**
     * An empty reply and a failure both yield "". Pairs follow HashMap iteration order, so {a:"1",
     * b:null} may be sent as a=1&b= or as b=&a=1.
     */
    public String getData(String url, HashMap<String, String> map) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            byte[] out = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sets Content-Length to out.length, so exactly this array must be written next. It
            // has to be set before getOutputStream connects.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) != -1) buf.write(b, 0, n);
            is.close();
            // Decoding once at the end keeps intact any multibyte UTF-8 character that straddles
            // two 4096-byte reads.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
