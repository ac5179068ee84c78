package com.telbenor.lomag.warehousemanagement.DateSlider.labeler;

/**
 * Steps of the date sliders' time picker.
 */
public class TimeLabeler {

	/**
	 * Minutes between two values of the minute picker. The sliders use the plain TimePicker,
	 * whose minute picker moves one minute at a time.
	 */
	public static final int MINUTEINTERVAL = 1;
}
