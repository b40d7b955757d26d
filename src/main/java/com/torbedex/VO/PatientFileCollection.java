package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class PatientFileCollection implements Serializable {

    private String createdByUsername;
    private Date dateCreated;
    private UserUploadedMedia file;
    private long fileId;
    private long id;
    private String tags;

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public UserUploadedMedia getFile() {
        return file;
    }

    public long getFileId() {
        return fileId;
    }

    public long getId() {
        return id;
    }

    public String getTags() {
        return tags;
    }
}
