package com.ralvabex.ethioproperties.Classes;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeManager {

    /**
     * The timestamp holds whole seconds since the epoch, as BaseActivity writes it.
     */
    public static String getDateFromTimeStamp(long timeStamp, Context context) {
        // Seconds are multiplied by 1000 into the milliseconds DateUtils expects: 1700000000
        // becomes 1700000000000.
        return DateUtils.formatDateTime(context, timeStamp * 1000, DateUtils.FORMAT_SHOW_DATE);
    }
}
