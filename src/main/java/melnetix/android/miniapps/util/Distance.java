/*
 * Holds two integer offsets per screen, one for screens up to normal size and one for large
 * screens and bigger, and returns the one that fits a Configuration screen-layout size.
 */
package melnetix.android.miniapps.util;

import android.content.res.Configuration;

public enum Distance {
    CALCULATOR(40,145),FLASHLIGHT(-75,-275),DATEPICKER(-30,-50), TIMEPICKER(-45,-120), CALENDARCHOOSER(-35,-70), ALARMDETAILS(0,-45), EDITTEXTDIALOG(-15,-65), RINGTONECHOOSER(-35,-65), STOPWATCH(15, 230),CONFIRMDIALOG(25, -60);

    private int ndistance;
    private int ldistance;

    private Distance(int ndistance, int ldistance) {
        this.ndistance = ndistance;
        this.ldistance = ldistance;
    }

    /**
     * Example: STOPWATCH.getDistance(Configuration.SCREENLAYOUT_SIZE_LARGE) returns 230, while
     * SMALL or NORMAL returns 15.
     */
    public int getDistance(int size) {
        if(size <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
            return ndistance;
        else if(size >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return ldistance;
        else
            return 0;
    }
}
