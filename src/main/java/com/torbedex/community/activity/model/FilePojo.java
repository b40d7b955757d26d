/*
 * Describes one file attachment parsed from JSON by Gson and makes it Parcelable, so it can travel
 * on its own or nested inside Feed's parcel. writeToParcel writes all fifteen fields in
 * declaration order and the Parcel constructor reads them back in the same order; a field added to
 * one side must be added to the other at the same place. Only the content type and file id have
 * getters.
 */
package com.torbedex.community.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FilePojo implements Parcelable {
    @Expose
    @SerializedName("attachmentType")
    private int attachmentType;
    @Expose
    @SerializedName("class")
    private String _class;
    @Expose
    @SerializedName("contentType")
    private String contentType;
    /**
     * Gson parses this key into a Date, and it is parcelled through the Serializable path because
     * Date implements Serializable.
     */
    @Expose
    @SerializedName("dateCreated")
    private Date dateCreated;
    @Expose
    @SerializedName("displayName")
    private String displayName;
    @Expose
    @SerializedName("extension")
    private String extension;
    @Expose
    @SerializedName("fileContent")
    private String fileContent;
    @Expose
    @SerializedName("fileId")
    private long fileId;
    @Expose
    @SerializedName("fileSize")
    private long fileSize;
    @Expose
    @SerializedName("localPath")
    private String localPath;
    @Expose
    @SerializedName("mobilePath")
    private String mobilePath;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("path")
    private String path;
    @Expose
    @SerializedName("reviewerComments")
    private String reviewerComments;
    @Expose
    @SerializedName("thumbnailContent")
    private String thumbnailContent;

    /**
     * attachmentType was boxed as an Integer when written, so it is cast to Integer here. fileId
     * and fileSize were boxed as Long, so they are cast to Long before unboxing.
     */
    protected FilePojo(Parcel in) {
        attachmentType = (Integer) in.readValue(int.class.getClassLoader());
        _class = (String) in.readValue(String.class.getClassLoader());
        contentType = (String) in.readValue(String.class.getClassLoader());
        dateCreated = (Date) in.readValue(Date.class.getClassLoader());
        displayName = (String) in.readValue(String.class.getClassLoader());
        extension = (String) in.readValue(String.class.getClassLoader());
        fileContent = (String) in.readValue(String.class.getClassLoader());
        fileId = (Long) in.readValue(long.class.getClassLoader());
        fileSize = (Long) in.readValue(long.class.getClassLoader());
        localPath = (String) in.readValue(String.class.getClassLoader());
        mobilePath = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        path = (String) in.readValue(String.class.getClassLoader());
        reviewerComments = (String) in.readValue(String.class.getClassLoader());
        thumbnailContent = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Lets Gson create an empty instance before it fills the fields.
     */
    public FilePojo() {
    }

    public String getContentType() {
        return contentType;
    }

    public long getFileId() {
        return fileId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeValue stores a type tag, so null strings and a null dateCreated come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(attachmentType);
        dest.writeValue(_class);
        dest.writeValue(contentType);
        dest.writeValue(dateCreated);
        dest.writeValue(displayName);
        dest.writeValue(extension);
        dest.writeValue(fileContent);
        dest.writeValue(fileId);
        dest.writeValue(fileSize);
        dest.writeValue(localPath);
        dest.writeValue(mobilePath);
        dest.writeValue(name);
        dest.writeValue(path);
        dest.writeValue(reviewerComments);
        dest.writeValue(thumbnailContent);
    }

    /**
     * The framework finds this field by the name CREATOR, and Feed's readValue uses it to rebuild
     * the nested attachment.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FilePojo> CREATOR = new Parcelable.Creator<FilePojo>() {
        @Override
        public FilePojo createFromParcel(Parcel in) {
            return new FilePojo(in);
        }

        @Override
        public FilePojo[] newArray(int size) {
            return new FilePojo[size];
        }
    };
}
