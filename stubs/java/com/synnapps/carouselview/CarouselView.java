// Stand-in for CarouselView (com.synnapps:carouselview is served by no reachable registry): a FrameLayout around a support ViewPager whose pages come from a ViewListener, sliding on a timer.
package com.synnapps.carouselview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CarouselView extends FrameLayout {
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewListener viewListener;
    private int pageCount;
    private int slideInterval = 3500;
    private boolean autoPlay = true;
    /**
     * Stored by setSnap but never read, so snapping has no effect in this stub.
     */
    private boolean snap = true;
    /**
     * Only stored: this stub draws no page indicator, unlike the library's view, which paints
     * these colours on its circle indicator.
     */
    private int strokeColor, pageColor, fillColor;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 0) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount, true);
            playCarousel();
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
    }

    /** Builds the pages (asking the ViewListener for each) and starts sliding. */
    public void setPageCount(int count) {
        pageCount = count;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Only the ViewListener supplies pages; this stub has no ImageListener path, so
                // with no listener or a null view the page stays empty (the position becomes a key
                // that matches no view).
                View view = viewListener == null ? null : viewListener.setViewForPosition(position);
                if (view == null) return position;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View) container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        playCarousel();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setSlideInterval(int millis) {
        slideInterval = millis;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    /** (Re)starts the timer, unless stopCarousel turned sliding off. */
    public void playCarousel() {
        handler.removeCallbacks(slide);
        if (autoPlay && pageCount > 1) handler.postDelayed(slide, slideInterval);
    }

    public void pauseCarousel() {
        handler.removeCallbacks(slide);
    }

    /** Turns sliding off; a timer already set still fires once. */
    public void stopCarousel() {
        autoPlay = false;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setPageColor(int color) {
        pageColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        playCarousel();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseCarousel();
        super.onDetachedFromWindow();
    }
}
