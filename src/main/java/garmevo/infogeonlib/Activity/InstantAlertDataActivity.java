/*
 * Pulls the first http or https address out of the extra and chooses a player from the lower-case
 * extension of its path. Listed video and audio extensions go to a VideoView with media controls;
 * anything else is loaded by Glide into an ImageView. Either way the progress bar is hidden when
 * the media is ready or fails, and failures show a toast. With no address the activity shows a
 * toast and closes itself.
 */
package garmevo.infogeonlib.Activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the photo, video or audio answer of an alert full screen. The extra "url" is the raw reply of
 * file_s3/cloud_path, so the first address in it is used; its extension tells a video or audio from a photo.
 */
public class InstantAlertDataActivity extends AppCompatActivity {

    /**
     * Shared with the player and Glide listeners, which hide it on ready or on error.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alert_data);
        progressBar = findViewById(R.id.alertDataProgress);

        String body = getIntent().getStringExtra("url");
        Matcher matcher = Pattern.compile("https?://[^\"'\\s<>]+").matcher(body == null ? "" : body.replace("\\/", "/"));
        if (!matcher.find()) {
            InfogeonUtil.showCustomToast(this, "Unable to load the file. Please try again.", "Error");
            // The return after finish() stops the rest of onCreate from touching views for a
            // missing address.
            finish();
            return;
        }
        String url = matcher.group();
        // Only the path is tested, so a query such as a.mp4?x=1 still counts as mp4. A null path
        // becomes "" and falls to the image branch.
        String path = Uri.parse(url).getPath() == null ? "" : Uri.parse(url).getPath().toLowerCase();

        // The test ignores case; /files/clip.MP4 becomes .mp4 and matches. Audio files also use
        // the VideoView, which plays them with no picture. A path with no listed extension is
        // treated as an image.
        if (path.matches(".*\\.(mp4|3gp|mkv|webm|mov|mp3|m4a|aac|amr|wav|ogg)$")) {
            VideoView videoView = findViewById(R.id.alertDataVideo);
            videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    progressBar.setVisibility(View.GONE);
                    InfogeonUtil.showCustomToast(InstantAlertDataActivity.this, "Unable to play the file.", "Error");
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own.
                    return true;
                }
            });
            videoView.setVideoURI(Uri.parse(url));
            // Calling start before the media is prepared is allowed; VideoView begins playback
            // once it is ready.
            videoView.start();
        } else {
            ImageView imageView = findViewById(R.id.alertDataImage);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    InfogeonUtil.showCustomToast(InstantAlertDataActivity.this, "Unable to load the image.", "Error");
                    // Returning false lets Glide continue its normal handling after the progress
                    // bar is hidden and the toast shown.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide put the image into the view itself.
                    return false;
                }
            }).into(imageView);
        }
    }
}
