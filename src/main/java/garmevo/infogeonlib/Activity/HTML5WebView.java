/*
 * The constructor places the web view inside a content frame, then stacks a black full-screen
 * container and a 48dp translucent bar on one root FrameLayout; each later child draws above the
 * earlier ones. When the page enters full screen, a WebChromeClient moves the HTML5 video into the
 * container and hides the web view, and it reverses this on exit. mCustomView and
 * mCustomViewCallback hold the single active full-screen view between those two calls. The getters
 * hand the root, the bar, the back icon and the title to the activity.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.R;

/**
 * A web view that builds its own screen: the page, a container for full-screen HTML5 video, and a
 * hidden top bar with a back icon and a title that the activity shows on touch. The activity
 * passes getLayout() to setContentView.
 */
public class HTML5WebView extends WebView {

    /**
     * The root of the whole screen; the web view itself is only a child inside it.
     */
    private final FrameLayout mLayout;
    private final FrameLayout mCustomViewContainer;
    private final RelativeLayout mTopBar;
    private final ImageView mBackIcon;
    private final TextView mTitle;
    /**
     * Non-null only while a full-screen view is shown; it is the flag both chrome callbacks test.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        // Converts dp to pixels; at density 2.0 the 48dp bar is 96px high and the 12dp padding is
        // 24px.
        float density = context.getResources().getDisplayMetrics().density;

        mLayout = new FrameLayout(context);
        FrameLayout contentView = new FrameLayout(context);
        // The web view now has a parent. A view can have only one parent, so the caller must add
        // getLayout(), not the web view itself.
        contentView.addView(this, new FrameLayout.LayoutParams(match, match));
        mLayout.addView(contentView, new FrameLayout.LayoutParams(match, match));

        mCustomViewContainer = new FrameLayout(context);
        // Black fills the space around video that does not match the screen's shape.
        mCustomViewContainer.setBackgroundColor(Color.BLACK);
        mCustomViewContainer.setVisibility(View.GONE);
        mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(match, match));

        mTopBar = new RelativeLayout(context);
        // Alpha 180 out of 255 makes the bar about 70% opaque black.
        mTopBar.setBackgroundColor(Color.argb(180, 0, 0, 0));
        mTopBar.setVisibility(View.GONE);
        int barHeight = (int) (48 * density);
        mBackIcon = new ImageView(context);
        // A generated id is needed so the title's RIGHT_OF rule can refer to the icon.
        mBackIcon.setId(View.generateViewId());
        mBackIcon.setImageResource(R.drawable.ic_back_button);
        // 12dp of padding on every side of a 48dp square leaves 24dp for the icon image.
        mBackIcon.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTopBar.addView(mBackIcon, iconParams);
        mTitle = new TextView(context);
        // "Back" is shown until the activity sets its own title through getWebTextView().
        mTitle.setText("Back");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(RelativeLayout.RIGHT_OF, mBackIcon.getId());
        mTopBar.addView(mTitle, titleParams);
        // Added last so it draws above both the page and the video container; Gravity.TOP pins it
        // to the top edge.
        mLayout.addView(mTopBar, new FrameLayout.LayoutParams(match, barHeight, Gravity.TOP));

        // With a WebViewClient set, links load inside this view instead of being handed to another
        // app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one full-screen view is allowed; a second request is refused at once
                // through its own callback.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                mCustomViewContainer.setVisibility(View.VISIBLE);
                // Hiding the web view leaves the black container with the video as the visible
                // content.
                HTML5WebView.this.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // Ignores a hide call when nothing is in full screen, so a repeated call does not
                // use a null callback.
                if (mCustomView == null) {
                    return;
                }
                mCustomViewContainer.removeView(mCustomView);
                mCustomViewContainer.setVisibility(View.GONE);
                // Clearing the field lets the next onShowCustomView be accepted.
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
                HTML5WebView.this.setVisibility(View.VISIBLE);
            }
        });
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    public RelativeLayout getWebRelativelayout() {
        return mTopBar;
    }

    public ImageView getWebImageView() {
        return mBackIcon;
    }

    public TextView getWebTextView() {
        return mTitle;
    }
}
