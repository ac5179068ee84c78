package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.DateSlider.labeler.TimeLabeler;
import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar autoTime){
        this(context, listener, autoTime, null, null);
    }

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar autoTime, Calendar min, Calendar max){
        super(context, R.layout.datetimeslider, listener, autoTime, min, max);
    }

    @Override
    protected void setTitle() {
        if (mTitleText != null){
            // Integer division truncates, so the minute always rounds down to an interval
            // boundary, never to the nearest one.
            Calendar c = getTime();
            // round the time minutes to the PICKER TIME INTERVAL
            int minute = (c.get(Calendar.MINUTE)/TimeLabeler.MINUTEINTERVAL)*TimeLabeler.MINUTEINTERVAL;

            // The minute comes from the rounded minute rather than %tM so the title matches the
            // truncated picker value; %02d pads it, so 5 prints as 05.
            mTitleText.setText(String.format(getContext().getString(R.string.dateSliderTitle) + ": %te/%tm/%ty %tH:%02d",
                    c, c, c, c, minute));
        }
    }
}
