/*
 * Jackson-mapped profile body holding customer id, email and phone number, all set by its single
 * constructor; unknown keys are ignored when reading.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileRequest {

    // Fields for Profile
    @JsonProperty("Customer_ID")
    private String Customer_ID;

    @JsonProperty("Email_ID")
    private String Email_ID;

    @JsonProperty("Phone_Number")
    private String Phone_Number;

    public ProfileRequest(String customer_ID, String email_ID, String phone_Number) {
        Customer_ID = customer_ID;
        Email_ID = email_ID;
        Phone_Number = phone_Number;
    }
}
