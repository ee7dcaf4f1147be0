/*
 * Reads the current local hour, minute, second and weekday, each getter sampling the clock again
 * and storing the value in its field. DorlaliaUtils.CreatTimeData uses it to fill the time bytes
 * of its frame.
 */
package com.dorlalia.airConditioner.tools;

import android.text.format.Time;

import java.util.Calendar;

public class Ike {
    int hour;
    int minute;
    int second;
    int Week;

    Calendar calendar=Calendar.getInstance();
    Time  time = new Time();
    /**
     * Each getter calls setToNow itself, so separate calls read separate instants.
     */
    public int getHour(){
        time.setToNow();
        hour= time.hour;
        return hour;
    };
    public int getMinute(){
        time.setToNow();
        minute = time.minute;
        return minute;
    };
    public int getSecond(){
        time.setToNow();
        second = time.second;
        return second;
    };
    public int getWeek(){
        Calendar cal = Calendar.getInstance();
        Week = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar starts the week with Sunday = 1; map to Monday = 1 ... Sunday = 7
        if (Week >= 2) {
            Week = Week - 1;
        } else {
            // Calendar gives Sunday as 1, so this branch makes it 7; Monday (2) becomes 1.
            Week = 7;
        }
        return Week;
    };
}
