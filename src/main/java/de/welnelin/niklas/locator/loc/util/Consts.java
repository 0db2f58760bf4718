package de.welnelin.niklas.locator.loc.util;

import de.nr.android.app.locator.phonetracker.R;

public final class Consts {

	public static final int EMPTY_SERIALIZE_VALUE = 100000000;
	public static final int STANDARD_ALPHA = 75;

	/**
	 * HSV-Werte (Farbton, Saettigung, Hellwert) der Farbe Weiss
	 * 
	 */
	public static final float[] HSV_VALUE_WHITE = new float[] { 0f, 0f, 100f };

	/**
	 * HSV-Werte (Farbton, Saettigung, Hellwert) der Farbe Orange
	 * 
	 */
	public static final float[] HSV_VALUE_ORANGE = new float[] { 29f, 97f, 93f };

	/**
	 * HSV-Werte (Farbton, Saettigung, Hellwert) der Farbe Rot
	 * 
	 */
	public static final float[] HSV_VALUE_RED = new float[] { 0f, 85f, 90f };

	/**
	 * Vibrationsmuster in Millisekunden (Pause, Vibration, Pause, ...)
	 * 
	 */
	public static final long[] VIBRATIONPATTERN_NOTIFICATION = new long[] { 0,
			1000, 1000 };

	/**
	 * Vibrationsmuster in Millisekunden (Pause, Vibration, Pause, ...)
	 * 
	 */
	public static final long[] VIBRATIONPATTERN_IMPORTANTNOTIFICATION = new long[] {
			0, 500, 250, 500, 250, 500, 250 };

	public static final int RINGTONE_FILENAME_IMPORTANTNOTIFICATION = R.raw.importantnotification_ringtone;

	public static final int RINGTONE_FILENAME_NOTIFICATION = R.raw.notification_ringtone;

	private Consts() {
		super();
	}

}
