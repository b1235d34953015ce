/*
 * Has a connectivity check and a blocking multipart POST. uploadFile writes each text parameter as
 * its own part, then the file part streamed in 4 KB chunks, then the closing boundary, and only
 * then reads the reply. The reply body comes from the error stream for 4xx and 5xx codes, and the
 * connection is disconnected whether or not the upload succeeds.
 */
package live.alice.red.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

import live.alice.red.AGApplication;

public class NetworkUtils {

    /**
     * The multipart format separates headers and parts with CRLF.
     */
    private static final String LINE_END = "\r\n";

    /**
     * true when the device has a connected network.
     */
    public static boolean isNetworkAvailable() {
        Context context = AGApplication.getAppContext();
        // Returns false when the application context is not yet available.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which also counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts params and file as multipart/form-data (the file under fileField) and returns the
     * reply body. Blocks, so call it off the main thread.
     */
    public static String uploadFile(String url, String fileField, File file, Map<String, String> params, String charset) throws IOException {
        // The boundary is "----" followed by 32 hex characters from a random UUID, and it must not
        // occur anywhere in the body.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", charset);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                // A null map sends the file part alone. Each entry becomes a text part whose
                // header and value are encoded in the given charset.
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("--").append(boundary).append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                        sb.append("Content-Type: text/plain; charset=").append(charset).append(LINE_END);
                        sb.append(LINE_END);
                        sb.append(entry.getValue()).append(LINE_END);
                        out.write(sb.toString().getBytes(charset));
                    }
                }

                // The type is guessed from the file name's extension, for example "photo.png"
                // gives image/png. An unknown extension falls back to application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(boundary).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(fileField)
                        .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                sb.append("Content-Type: ").append(contentType).append(LINE_END);
                sb.append(LINE_END);
                out.write(sb.toString().getBytes(charset));

                InputStream is = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                // The CRLF ends the file data, and the boundary with a trailing "--" ends the
                // whole body.
                out.write(LINE_END.getBytes(charset));
                out.write(("--" + boundary + "--" + LINE_END).getBytes(charset));
                out.flush();
            } finally {
                out.close();
            }

            // Waits for the server's reply to the sent body.
            int code = conn.getResponseCode();
            // getInputStream throws on error codes, so those replies are read from the error
            // stream instead, which may be null and then yields "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // The reply is decoded with the same charset the request was encoded with.
                return new String(bos.toByteArray(), charset);
            } finally {
                in.close();
            }
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            conn.disconnect();
        }
    }
}
