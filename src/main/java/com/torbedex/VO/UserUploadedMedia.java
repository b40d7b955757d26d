package com.torbedex.VO;

import java.io.Serializable;

public class UserUploadedMedia implements Serializable {

    private String contentType;
    private String displayName;
    private long fileId;

    public String getContentType() {
        return contentType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getFileId() {
        return fileId;
    }
}
