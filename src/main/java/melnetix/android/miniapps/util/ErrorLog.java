/*
 * Holds user-facing error messages as static strings loaded from string resources. Each field is
 * null until defineErrors runs, so it must be called before any message is read.
 */
package melnetix.android.miniapps.util;

import android.content.Context;

import melnetix.android.miniapps.R;

public class ErrorLog {

    public static String FLASHLIGHT_ERROR;
    public static String MUSIC_ERROR;
    public static String CALENDARS_ERROR;
    public static String RINGTONE_ERROR;
    public static String SCREENSIZE_ERROR;
    public static String NUMBERFORMAT_ERROR;
    public static String DATE_ERROR;
    public static String DATE_EXISTS_ERROR;


    /**
     * The strings come from the given context at call time, so a later change of locale needs
     * another call to refresh them.
     */
    public static void defineErrors(Context context) {
        FLASHLIGHT_ERROR = context.getString(R.string.flashlight_error);
        MUSIC_ERROR = context.getString(R.string.music_error);
        CALENDARS_ERROR = context.getString(R.string.calendar_error);
        RINGTONE_ERROR=context.getString(R.string.ringtone_error);
        SCREENSIZE_ERROR = context.getString(R.string.screensize_error);
        DATE_ERROR = context.getString(R.string.date_error);
        NUMBERFORMAT_ERROR=context.getString(R.string.numberformat_error);
        DATE_EXISTS_ERROR=context.getString(R.string.date_exist_error);

    }
}
