/*
 * Holds a single package-private url string, exposed read-only through getUrl.
 */
package com.torbedex.community.activity.model;

public class LibraryLanguageContentVO {

    String url;

    public String getUrl() {
        return url;
    }

}
