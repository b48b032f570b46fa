// Stand-in for IndicatorSeekBar (com.warkiz.widget, not served here): callbacks of an
// IndicatorSeekBar, fed by the SeekBar's own change and touch events.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
