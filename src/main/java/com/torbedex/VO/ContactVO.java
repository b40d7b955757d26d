/*
 * Holds several forms of one phone contact as separate strings: a formatted value, an underscore
 * variant, the country code and the number alone. None of them is computed from another here, so
 * callers must set each form themselves and keep them consistent.
 */
package com.torbedex.VO;

public class ContactVO {
    /**
     * All four fields are null until their setter is called.
     */
    String farmated_contact;
    String country_code;
    String farmated_contact_with_underscore;
    String only_phone_number;

    public String getOnly_phone_number() {
        return only_phone_number;
    }

    public void setOnly_phone_number(String only_phone_number) {
        this.only_phone_number = only_phone_number;
    }

    public String getFarmated_contact_with_underscore() {
        return farmated_contact_with_underscore;
    }

    public void setFarmated_contact_with_underscore(String farmated_contact_with_underscore) {
        this.farmated_contact_with_underscore = farmated_contact_with_underscore;
    }

    public String getFarmated_contact() {
        return farmated_contact;
    }

    public void setFarmated_contact(String farmated_contact) {
        this.farmated_contact = farmated_contact;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
