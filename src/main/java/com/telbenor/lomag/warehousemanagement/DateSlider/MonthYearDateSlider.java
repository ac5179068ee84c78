/*
 * Month-and-year picker dialog: both constructors feed one layout to the base slider, the shorter
 * one passing null for both bounds, and the title shows only month and year.
 */
package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider {

    public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar autoTime){
        this(context, listener, autoTime, null, null);
    }

    public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar autoTime, Calendar min, Calendar max){
        super(context, R.layout.monthyeardateslider, listener, autoTime, min, max);
    }

    @Override
    protected void setTitle() {
        if (mTitleText != null){
            Calendar c = getTime();
            // %tB gives the full month name and %tY a four-digit year, both in the default locale.
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + String.format(": %tB %tY", c, c));
        }
    }
}
