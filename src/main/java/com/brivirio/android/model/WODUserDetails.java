/*
 * A read-only user record except for four fields. First name, last name, phone number and gender
 * have setters and can be changed in place. The id, email and image URL keep the values the data
 * gave them.
 */
package com.brivirio.android.model;

/**
 * The signed-in user's details.
 */
public class WODUserDetails {

    /**
     * The user id is text and not a number, like the "USERID" preference that the test base stores
     * as "1".
     */
    private String user_id;
    private String first_name;
    private String last_name;
    private String email;
    private String phone_number;
    private String gender;
    private String image_url;

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage_url() {
        return image_url;
    }
}
