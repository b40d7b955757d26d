/*
 * Read-only response holding a status code, a message, a total count and a list of specialities.
 * totCount is its own field, so it need not equal the size of specialitiesList.
 */
package com.zenrazo.vo;

import java.util.ArrayList;

public class SpecialityResponse {
    private int code;
    private ArrayList<SpecialityUsersVO> specialitiesList;
    private int totCount;
    private String responseMessage;

    public int getTotCount() {
        return totCount;
    }

    public int getCode() {
        return code;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ArrayList<SpecialityUsersVO> getSpecialitiesList() {
        return specialitiesList;
    }
}
