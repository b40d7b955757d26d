package com.torbedex.community.activity.model;

import java.io.Serializable;

/**
 * One library item (an image) found for a community search, as the server sends it.
 */
public class LibraryMetaInfoVO implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
