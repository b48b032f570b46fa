// Stand-in for ScalableVideoView (com.yqritc.scalablevideoview, not served here): how the video is
// fitted into the view.
package com.yqritc.scalablevideoview;

/**
 * The library defines more types than these two.
 */
public enum ScalableType {
    /** Fill the view, keeping the aspect ratio and cropping what overflows. */
    CENTER_CROP,
    /** Show the whole video, keeping the aspect ratio, centred in the view. */
    FIT_CENTER
}
