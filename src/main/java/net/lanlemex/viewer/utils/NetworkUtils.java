/*
 * Checks network state: hasConnection looks only at the active network reported by
 * ConnectivityManager, while noConnection also sends a HEAD request to a given URL to confirm that
 * a host answers. Exceptions inside either check are logged and treated as no connection.
 * streamToString reads a stream into text.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lanlemex.viewer.MagazineApplication;

public class NetworkUtils {

    public static boolean hasConnection() {
        return hasConnection(MagazineApplication.getInstance());
    }

    public static boolean hasConnection(Context applicationContext) {
        boolean result;
        try {
            ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Connected only when an active network exists and reports itself connected; any
            // exception yields false.
            result = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.w(e);
            result = false;
        }
        return result;
    }

    /**
     * Checks for network connection availability and that the host is reachable using #ping to check if there's real connection.
     */
    public static boolean noConnection(Context applicationContext, String url) {
        boolean result;
        try {
            ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Evaluation stops at the first true term, so the ping is sent only when the active
            // network reports connected. A result of true means offline or unreachable.
            result = networkInfo == null || !networkInfo.isConnected() || !ping(url);
        } catch (Exception e) {
            Log.w(e);
            result = true;
        }
        return result;
    }

    /**
     * Any HTTP response counts as reachable, whatever its status code, and only an exception gives
     * false. The call blocks until the response arrives.
     */
    private static boolean ping(String url) {
        HttpURLConnection con = null;
        boolean result = false;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            con.setRequestProperty("Accept-Encoding", ""); // request an uncompressed response
            con.getResponseCode();
            result = true;
        } catch (Exception e) {
            Log.i(e);
            result = false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /* Reads the stream line by line into a String and closes it. */
    public static String streamToString(InputStream is) {
        // Every line, the last one included, gets a trailing newline. On a read error the text
        // read so far is returned, and the stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                total.append(line).append("\n");
            }
        } catch (IOException ioe) {
            Log.w(ioe);
        } finally {
            try {
                is.close();
            } catch (IOException ioe) {
                Log.w(ioe);
            }
        }
        return total.toString();
    }
}
