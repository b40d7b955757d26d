/*
 * Holds the text for one video entry: ids, a heading and a description, all strings.
 */
package com.torbedex.VO;

public class VideosVO {



    private String videoIds;
    private String videoHeadings;
    private String videoDescription;


    /**
     * This is the only constructor and it takes all three values, so there is no no-argument way
     * to create an instance. Any argument may be null, since none is checked.
     */
    public VideosVO(String videoIds, String videoHeadings, String videoDescription) {
        this.videoIds = videoIds;
        this.videoHeadings = videoHeadings;
        this.videoDescription = videoDescription;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public String getVideoHeadings() {
        return videoHeadings;
    }

    public void setVideoHeadings(String videoHeadings) {
        this.videoHeadings = videoHeadings;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }
}
