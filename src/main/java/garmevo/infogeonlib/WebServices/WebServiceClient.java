/*
 * Sends one HTTP request per CallWebservice call through HttpURLConnection and keeps the outcome
 * in three fields that the getters read afterwards, so an instance holds only its last call's
 * result. Headers come from name and value pairs; the RequestMethod picks the verb and how the
 * pairs become a body, with POST_FILE going out as a POST. The whole body is built in memory
 * first, which lets the connection stream it with a fixed length. A failure is recorded in the
 * fields and also rethrown to the caller.
 */
package garmevo.infogeonlib.WebServices;

import android.util.Base64;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Sends one request and keeps its status code, status text and body for the getters.
 * GET and DELETE carry no body; POST sends the pairs form-urlencoded; POST_FILE sends them as
 * multipart/form-data, the Base64 "file" pair decoded into a file part named by "fileName".
 * On a failure the code is 0, the body "" and the message the error text.
 */
public class WebServiceClient {

    public enum RequestMethod {
        GET, POST, POST_FILE, DELETE
    }

    private int responseCode = 0;
    private String message = "";
    private String response = "";

    public void CallWebservice(RequestMethod method, String url, ArrayList<NameValuePair> headers,
                               ArrayList<NameValuePair> params) throws Exception {
        // Resetting first means the getters never show an earlier call's values, even when this
        // call fails before any response.
        responseCode = 0;
        message = "";
        response = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The timeouts are in milliseconds: 30 seconds to connect, 60 seconds between reads.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod(method == RequestMethod.GET ? "GET" : method == RequestMethod.DELETE ? "DELETE" : "POST");
            if (headers != null) {
                for (NameValuePair header : headers) {
                    // Pairs with a null value are skipped rather than sent as empty headers.
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            if (method == RequestMethod.POST || method == RequestMethod.POST_FILE) {
                byte[] body;
                if (method == RequestMethod.POST) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = formEncode(params).getBytes("UTF-8");
                } else {
                    // A random boundary keeps the delimiter from occurring by chance inside a
                    // field or the decoded file bytes.
                    String boundary = "----" + UUID.randomUUID().toString();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(params, boundary);
                }
                conn.setDoOutput(true);
                // Fixed-length mode sends a Content-Length and does not buffer the body again, but
                // the bytes written must match body.length exactly, which is why the body is built
                // in full before this.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            String text = conn.getResponseMessage();
            // For status 400 and above getInputStream throws, so the error body is read from
            // getErrorStream, which may be null.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // The body is decoded as UTF-8 whatever charset the server declares.
            response = is == null ? "" : new String(readAll(is), "UTF-8");
            message = text == null ? "" : text;
            // The code is stored last, so a failure while reading the body leaves it at 0.
            responseCode = code;
        } catch (Exception e) {
            responseCode = 0;
            response = "";
            message = e.getMessage() != null ? e.getMessage() : e.toString();
            // The exception is rethrown after the fields are set, so callers can either catch it
            // or read getMessage.
            throw e;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                conn.disconnect();
            }
        }
    }

    private static String formEncode(ArrayList<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names and values are URL-encoded in UTF-8 and a null value is sent empty, so
                // name "a b" with value "x&y" becomes "a+b=x%26y".
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] multipart(ArrayList<NameValuePair> params, String boundary) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file name is found in a first pass, so the "fileName" pair may come before or after
        // "file"; the last such pair wins, the default is "file", and the pair is also sent as an
        // ordinary field.
        String fileName = "file";
        if (params != null) {
            for (NameValuePair pair : params) {
                if (pair.getName().equals("fileName") && pair.getValue() != null) {
                    fileName = pair.getValue();
                }
            }
            for (NameValuePair pair : params) {
                String value = pair.getValue() == null ? "" : pair.getValue();
                out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                if (pair.getName().equals("file")) {
                    out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The "file" value must be Base64; invalid input makes decode throw
                    // IllegalArgumentException, which reaches the caller through CallWebservice.
                    out.write(Base64.decode(value, Base64.DEFAULT));
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
                    out.write(value.getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing delimiter carries a trailing "--" and is written even when params is null,
        // giving a body with no parts.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The stream is closed only after read returns -1; an exception while reading leaves it
        // open.
        is.close();
        return out.toByteArray();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }
}
