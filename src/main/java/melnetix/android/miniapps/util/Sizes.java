/*
 * Holds a width and height pair for each window type: one pair for normal or smaller screens and
 * one for large or bigger screens, picked by a Configuration screen-layout size value. The setters
 * change the enum constant itself, so a new size is seen everywhere in the process.
 */
package melnetix.android.miniapps.util;

import android.content.res.Configuration;

public enum Sizes {

	// NOTE set the width and height via Constructor
	
		CALCULATOR(260, 213, 420, 400),
		MP3PLAYER(240, 200, 350, 280),
		CALENDAR(240, 305, 350, 425),
		CONTACT(240, 150, 350, 240),
		STOPWATCH(240, 120, 460, 340),
		DATEPICKER(200, 175, 290, 215),
		TIMEPICKER(190, 175, 230, 225),
		CHOOSER(210, 150, 275, 250),
		CONFIRMDIALOG(235, 45, 315, 70),
		MENU_ROW(150, 40, 190, 60),
		GALLERY(300,250,400,350),
		TIMER(200,170,300,250),
		BROWSER(275,300,450,400)
		;

	private int nwidth;
	private int nheight;
	private int lwidth;
	private int lheight;

	private Sizes(int nwidth, int nheight, int lwidth, int lheight) {

		this.nwidth = nwidth;
		this.nheight = nheight;
		this.lwidth = lwidth;
		this.lheight = lheight;
	}

	/**
	 * Sizes up to SCREENLAYOUT_SIZE_NORMAL take the n values, and LARGE and above take the l
	 * values. For example, CALCULATOR gives 260 for NORMAL and 420 for XLARGE.
	 */
	public int getWidth(int screenSize) {

		if (screenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return nwidth;
		else if(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			return lwidth;
		else 
			return 0;
	}

	public int getHeight(int screenSize) {
		if (screenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return nheight;
		else if(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			return lheight;
		else
			return 0;
	}

	public void setWidth(int screenSize, int size) {
		if (screenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
			nwidth = size;
		else if(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			lwidth = size;
	}

	public void setHeight(int screenSize, int size) {
		if (screenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL)
			nheight = size;
		else if(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			lheight = size;
	}
}
