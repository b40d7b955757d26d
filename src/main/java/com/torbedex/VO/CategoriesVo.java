/*
 * Holds a header string together with a list of LibraryMetaInfoVO entries, so one titled group of
 * items can be passed around as a single object.
 */
package com.torbedex.VO;

import com.torbedex.community.activity.model.LibraryMetaInfoVO;

import java.util.List;

public class CategoriesVo {
    /**
     * The setter keeps the caller's list reference, and the getter returns that same list.
     */
    private List<LibraryMetaInfoVO> videosList;
    private String header;

    public List<LibraryMetaInfoVO> getVideosList() {
        return videosList;
    }

    public void setVideosList(List<LibraryMetaInfoVO> videosList) {
        this.videosList = videosList;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
