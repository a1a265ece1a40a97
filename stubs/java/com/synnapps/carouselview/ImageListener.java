// Stand-in for CarouselView's ImageListener (com.synnapps:carouselview is served by no reachable registry).
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
