package com.torbedex.VO;

import java.io.Serializable;

public class FMOPTIONS implements Serializable {

    private String name;
    private int id;

    public FMOPTIONS(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
