// Stand-in for ChatKit (com.stfalcon.chatkit, not served here): the app supplies this to load
// image message pictures into the holders' ImageViews.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
