// Stand-in for IndicatorSeekBar (com.warkiz.widget, not served here): one progress change of an
// IndicatorSeekBar. thumbPosition is the thumb centre's x in the view, in pixels; tickText is the
// progress as text (this stand-in has no ticks).
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    public int thumbPosition;
    public String tickText;
}
