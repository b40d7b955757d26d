package com.torbedex.VO;

import java.io.Serializable;

public class TagsVO implements Serializable {

    private int tagId;
    private String tagName;
    private boolean tagSlection;

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isTagSlection() {
        return tagSlection;
    }

    public void setTagSlection(boolean tagSlection) {
        this.tagSlection = tagSlection;
    }
}
