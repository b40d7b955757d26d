package com.torbedex.VO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TimingsCustomVo implements Serializable {

    private String endtime;
    private Date endtimelocal;
    private String starttime;
    private Date starttimelocal;
    private ArrayList<AvailabilityCapabilityVO> mAvailabilityCapabilityVOS;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setEndtimelocal(Date endtimelocal) {
        this.endtimelocal = endtimelocal;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setStarttimelocal(Date starttimelocal) {
        this.starttimelocal = starttimelocal;
    }

    public ArrayList<AvailabilityCapabilityVO> getmAvailabilityCapabilityVOS() {
        return mAvailabilityCapabilityVOS;
    }

    public void setmAvailabilityCapabilityVOS(ArrayList<AvailabilityCapabilityVO> mAvailabilityCapabilityVOS) {
        this.mAvailabilityCapabilityVOS = mAvailabilityCapabilityVOS;
    }
}
