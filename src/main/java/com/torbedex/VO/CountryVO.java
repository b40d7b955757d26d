package com.torbedex.VO;

import java.io.Serializable;

public class CountryVO implements Serializable {

    private String codeA2;
    private String displayName;
    private Long id;

    public String getCodeA2() {
        return codeA2;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getId() {
        return id;
    }
}
