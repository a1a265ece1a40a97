/*
 * Handles document downloads one at a time on the IntentService worker thread. onStartCommand
 * records each request's fid in the static downloadId map as it is queued. onHandleIntent removes
 * that entry once the download ends, whatever the outcome. The body is written to a .part file
 * through download, renamed to fid.format on success, and a final broadcast reports status,
 * percentage and message. download also sends progress copies of the same intent along the way.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * Downloads one document (extras fid, filename, url, format, position, downloadAll) to
 * Garmevo/Files/<fid>.<format> and reports progress with FILE_SERVICE_DOWNLOAD_RESPONSE: status
 * true and an empty message while running, then status false with a message when done.
 */
public class ProcessFileDownloadService extends IntentService {

    /**
     * doc_file of every accepted request whose download has not finished yet.
     */
    public static Map<String, Integer> downloadId = new ConcurrentHashMap<>();

    public ProcessFileDownloadService() {
        super(ProcessFileDownloadService.class.getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("fid") != null) {
            // Recorded when the request is queued rather than when it starts, so waiting downloads
            // are listed as well as the running one.
            downloadId.put(intent.getStringExtra("fid"), startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fid = intent.getStringExtra("fid");
        if (fid == null) {
            return;
        }
        // A missing format gives a file name ending in a bare dot, such as "42.".
        String format = intent.getStringExtra("format") == null ? "" : intent.getStringExtra("format");
        Intent progress = new Intent();
        progress.setAction("garmevo.infogeon.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE");
        progress.addCategory(Intent.CATEGORY_DEFAULT);
        progress.putExtra("fid", fid);
        progress.putExtra("status", true);
        progress.putExtra("message", "");
        // The same intent carries both progress and the final result, so fid and downloadAll go
        // out with every broadcast.
        progress.putExtra("downloadAll", intent.getBooleanExtra("downloadAll", false));

        boolean downloaded = false;
        File dir = new File(getExternalFilesDir("Garmevo/") + "/Files/");
        // Writing to a .part name keeps an incomplete download from appearing under the final
        // name.
        File part = new File(dir, fid + ".part");
        try {
            dir.mkdirs();
            downloaded = download(this, intent.getStringExtra("url"), part, progress, "dl_progress")
                    && part.renameTo(new File(dir, fid + "." + format));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the part file has already been renamed, so this removes only what a failed or
        // interrupted transfer left behind.
        part.delete();
        downloadId.remove(fid);
        progress.putExtra("status", false);
        // dl_progress is set to exactly 100 or 0, so receivers need not rely on the last progress
        // value they saw.
        progress.putExtra("dl_progress", downloaded ? 100 : 0);
        progress.putExtra("message", downloaded ? "Downloaded successfully." : "Download failed.");
        sendBroadcast(progress);
    }

    /**
     * Copies the body of url into out with the session headers, broadcasting progress (each new
     * whole percent under progressExtra) when progress is given and the length is known. False
     * unless HTTP 200.
     */
    static boolean download(Context context, String url, File out, Intent progress, String progressExtra) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(context);
        conn.setRequestProperty("Cookie", cookieToken.get("Cookie"));
        conn.setRequestProperty("X-CSRF-Token", cookieToken.get("token"));
        conn.setInstanceFollowRedirects(true);
        // The request throws after 30 s without connecting, or 30 s without data on a read, and
        // onHandleIntent then counts it as failed.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != 200) {
                return false;
            }
            // getContentLength returns -1 when the server sends no length. Then percent stays 0
            // and no progress broadcast is sent.
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n, last = 0;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                    done += n;
                    // For example, total 200000 bytes after 16384 read gives 16384 * 100 / 200000
                    // = 8, so 8 is broadcast. The product is computed as a long, so large files do
                    // not overflow.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != null && percent > last) {
                        last = percent;
                        progress.putExtra(progressExtra, percent);
                        // A copy is sent so that later putExtra calls on progress cannot change an
                        // intent already broadcast.
                        context.sendBroadcast(new Intent(progress));
                    }
                }
            }
            return true;
        } finally {
            // Runs on every path, including the early non-200 return and any exception from the
            // copy.
            conn.disconnect();
        }
    }
}
