package com.velvarex.vos;

import java.io.Serializable;

/**
 * One dosage slot of the add medicine screen: the shown time, the time sent to the server and
 * whether it is taken before or after a meal.
 */
public class TimeVo implements Serializable {

    private String time;
    private String time_send;
    private String before_after;

    public TimeVo(String time, String time_send, String before_after) {
        this.time = time;
        this.time_send = time_send;
        this.before_after = before_after;
    }

    public String getTime() {
        return time;
    }

    public String getTime_send() {
        return time_send;
    }

    public String getBefore_after() {
        return before_after;
    }
}
