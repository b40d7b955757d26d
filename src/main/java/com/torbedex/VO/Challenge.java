package com.torbedex.VO;

import java.io.Serializable;

public class Challenge implements Serializable {

    private String name;
    private String url;
    private int urlType;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getUrlType() {
        return urlType;
    }
}
