/*
 * Plays a video or audio path or address and, for module documents, tracks how long it was
 * watched. onCreate reads the extras, starts a StopWatch, and may warn about a minimum viewing
 * time. onResume and onPause resume and pause both the watch and playback, keeping the play
 * position between them. Each onStop of a module document writes a metrics JSON to the pending
 * content table. The same static pid row is updated on later stops, and the document is marked
 * complete once the minimum time is met. Back before that time asks for confirmation. With
 * form_flag set, none of the tracking runs.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Plays an mp3/mp4 file or address with media controls. A module document (no "form_flag") records its
 * viewing time and completion the way PDFWebviewActivity does; with "form_flag" it only plays.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * startTime and endFilTtime are Unix seconds as text, used for the metrics record.
     */
    private String filetype, file_fid, mid, mdid, startTime, endFilTtime, viewingTime;
    int position;
    /**
     * Row id of this session's pending metrics record; 0 means none written yet, and onCreate
     * resets it so a new viewing gets a new row.
     */
    static long pid;
    boolean formFlag;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    VideoView videoView;
    StopWatch sw;
    /**
     * Required viewing time in the same unit as sw.getTimeDifference(); 0 means no minimum, so the
     * document counts as complete at once.
     */
    long minimunTime = 0;
    String minTime = "";
    int playPosition = 0;
    AlertDialog adDocEnd;
    /**
     * Set on back so updateDocumentCompletedStatus skips the background module check.
     */
    private boolean isBackClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(VideoPlayerActivity.this);
        startTime = String.valueOf(System.currentTimeMillis() / 1000);
        pid = 0;
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        formFlag = intent.getBooleanExtra("form_flag", false);
        filetype = intent.getStringExtra("type");
        file_fid = intent.getStringExtra("file_fid");
        mid = intent.getStringExtra("mid");
        mdid = intent.getStringExtra("mdid");
        // -1 means the caller gave no list index, which blocks the completion update.
        position = intent.getIntExtra("position", -1);
        viewingTime = intent.getStringExtra("viewingTime");
        int is_completed = intent.getIntExtra("is_completed", 0);

        sw = new StopWatch();
        sw.start();

        // A minimum applies only to module documents with a non-empty, non-zero viewing time that
        // are not completed yet.
        if (!formFlag && viewingTime != null && !viewingTime.isEmpty() && !viewingTime.equals("0") && is_completed != 1) {
            minTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
            // An empty formatted time leaves minimunTime at 0, so no minimum is enforced.
            if (!minTime.equals("")) {
                minimunTime = Long.parseLong(viewingTime);
                InfogeonUtil.showCustomLongToast(VideoPlayerActivity.this, "This document requires a minimum viewing time of " + minTime + ". Make sure you have uninterpreted viewing time.", "Viewing Time");
            }
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // A stream from the server carries the session cookie; a local file path ignores the headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", InfogeonUtil.getCookieToken(VideoPlayerActivity.this).get("Cookie"));
        videoView.setVideoURI(Uri.parse(path), headers);
        videoView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
        // Resumes from where onPause left off; the first resume starts at 0.
        videoView.seekTo(playPosition);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sw.pause();
        // Saved before pausing so the next onResume can seek back to it.
        playPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onStop() {
        if (!formFlag) {
            endFilTtime = String.valueOf(System.currentTimeMillis() / 1000);
            boolean isCompleted = false;
            // Completion needs both the minimum time met and a known list position.
            if (isDocCompleted() && position != -1) {
                updateDocumentCompletedStatus(mdid, position);
                isCompleted = true;
            }
            // Written on every stop of a module document, even when not completed, with viewed 0
            // or 1.
            uploadDocumentMetricsDataToServer(isCompleted ? 1 : 0);
        }
        super.onStop();
        // Dismissed so the confirmation dialog does not outlive the stopped activity.
        if (adDocEnd != null) {
            adDocEnd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    private void uploadDocumentMetricsDataToServer(int is_viewed) {
        try {
            Calendar date = Calendar.getInstance();
            String month = (String) DateFormat.format("MM", date.getTime());
            String year = String.valueOf(date.get(Calendar.YEAR));
            String week = String.valueOf(date.get(Calendar.WEEK_OF_MONTH));

            // Whole seconds between start and stop; a stop within the same second as start gives
            // 0, and no record is written.
            int diff = (Integer.valueOf(endFilTtime) - Integer.valueOf(startTime));
            if (diff > 0) {
                JSONObject iconObj = new JSONObject();
                iconObj.put("device_key", InfogeonUtil.getGUID());
                iconObj.put("entity_type", filetype);
                iconObj.put("entity_id", file_fid);
                iconObj.put("mid", mid);
                iconObj.put("capture_date", InfogeonUtil.getUnixTime());
                iconObj.put("user_attempts", "1");
                // time_spent is the stopwatch total, which excludes paused periods, unlike end
                // minus start.
                iconObj.put("time_spent", sw.getTimeDifference());
                iconObj.put("start_time", startTime);
                iconObj.put("end_time", endFilTtime);
                iconObj.put("year", year);
                iconObj.put("month", month);
                iconObj.put("week", week);
                iconObj.put("device_type", "0");
                iconObj.put("device_info", InfogeonUtil.getDeviceInfo(VideoPlayerActivity.this));
                iconObj.put("viewed", is_viewed);

                // The first stop inserts with type "2"; later stops in the same viewing overwrite
                // that row instead of adding more.
                if (pid == 0) {
                    pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", iconObj.toString());
                } else {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), iconObj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDocCompleted() {
        // With minimunTime 0 this is true at once; otherwise the watched time must reach it.
        return minimunTime == 0 || sw.getTimeDifference() >= minimunTime;
    }

    private void showConfirmDocEndPopup(long timediff) {
        // Pausing the watch keeps time spent on the dialog out of the viewing time; each way out
        // resumes it.
        sw.pause();
        String message = "Minimum viewing time: " + minTime + "\n";
        message += "You completed: " + InfogeonUtil.getDocumentViewingTime(timediff) + "\n\n";
        message += "Quitting now, will require you to begin again. ";

        AlertDialog.Builder adb = new AlertDialog.Builder(VideoPlayerActivity.this);
        adb.setIcon(R.drawable.appicon).setMessage(message).setTitle("Are you sure you want to quit?")
                .setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                sw.resume();
            }

        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                sw.resume();
                finish();
            }

        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                sw.resume();
            }
        });
        // Kept so onStop can dismiss it.
        adDocEnd = adb.show();
    }

    @Override
    public void onBackPressed() {
        isBackClicked = true;
        // Form playback, or a document that has met its minimum, leaves at once; otherwise the
        // user must confirm.
        if (formFlag || isDocCompleted()) {
            if (!formFlag && position != -1) {
                updateDocumentCompletedStatus(mdid, position);
            }
            super.onBackPressed();
        } else {
            showConfirmDocEndPopup(sw.getTimeDifference());
        }
    }

    private void updateDocumentCompletedStatus(final String mdidStr, final int position) {
        // Marks the document complete in the database, then mirrors that in the shared list if
        // position is in range.
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdidStr, "1");

        if (ModuleDocumentsDetailsActivity.modulesDocList != null) {
            int docsSize = ModuleDocumentsDetailsActivity.modulesDocList.size();
            if (docsSize > 0 && position < docsSize) {
                ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
            }
        }

        // After back this check is skipped; the same call from onStop during the back exit also
        // skips it, since the flag stays set.
        if (!isBackClicked) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InfogeonUtil.checkUserPassedModule(VideoPlayerActivity.this, ModuleDocumentsDetailsActivity.module_mid);
                }
            }).start();
        }
    }
}
