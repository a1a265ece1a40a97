/*
 * Moves a page's full-screen video into the activity's video container and restores the page when
 * the video ends. onShowCustomView stores the view and its callback, hides the normal content and
 * notifies the activity. onHideCustomView reverses those steps, tells the WebView through the
 * stored callback, and clears the state. onBackPressed lets the activity close full screen before
 * leaving. videoView being non-null is the single sign of being in full screen.
 */
package garmevo.infogeonlib.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in the activity's video container in place of its normal
 * content, and tells the activity when full screen starts and ends. The loading view is shown
 * while the video prepares.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Set through setOnToggledFullscreen; receives true on entering full screen and false on
     * leaving.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one video is showing is declined at once through its own
        // callback, so only one view is ever in the container.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE keeps the page's layout in place while the video covers the screen.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Lets the WebView know its full-screen view was removed.
            videoViewCallback.onCustomViewHidden();
        }
        // Cleared before notifying, so a later show or back press sees the normal state.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, the WebChromeClient default is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /** Leaves full screen if in it; true when it did. */
    public boolean onBackPressed() {
        // The activity must call this before its own back handling so that back first leaves full
        // screen.
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
