/*
 * Holds one help screen entry: an image path, an Integer video value, a heading and a description.
 * The two-argument constructor leaves heading and description null, so code that shows them must
 * handle null.
 */
package com.torbedex.VO;

public class HelpScreenVO {
    /**
     * A boxed Integer, so it can be null; unboxing a null value into an int throws
     * NullPointerException.
     */
    Integer video;
    String  image_path,heading,description;

    public Integer getVideo() {
        return video;
    }

    public void setVideo(Integer video) {
        this.video = video;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public HelpScreenVO(String image_path, Integer video) {
        this.image_path = image_path;
        this.video = video;
    }
   public HelpScreenVO(String image_path, Integer video, String heading, String description) {
        this.video = video;
        this.image_path = image_path;
        this.heading = heading;
        this.description = description;
    }
}
