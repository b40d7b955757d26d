package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class GraphDaysVO implements Serializable {

    private String day;
    private String score;
    private Date sort_day;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Date getSort_day() {
        return sort_day;
    }

    public void setSort_day(Date sort_day) {
        this.sort_day = sort_day;
    }
}
