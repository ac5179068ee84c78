/*
 * Date picker dialog that passes its layout to the base slider and titles itself with the chosen
 * weekday and date.
 */
package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

public class CustomDateSlider extends DateSlider {

    public CustomDateSlider(Context context, OnDateSetListener listener, Calendar autoTime) {
        super(context, R.layout.customdateslider, listener, autoTime);
    }

    @Override
    protected void setTitle() {
        if (mTitleText != null) {
            Calendar c = getTime();

            // Weekday name, unpadded day, two-digit month and two-digit year, each read from c.
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle)
                    + String.format(": %tA, %te/%tm/%ty", c, c, c, c));
        }
    }
}
