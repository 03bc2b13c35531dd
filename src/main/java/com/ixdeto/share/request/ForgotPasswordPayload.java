/*
 * Jackson-mapped password request with two shapes. One constructor fills phone number, OTP and new
 * password; the other fills new password, the change value, consumer id and current password.
 * Fields a constructor does not set stay null, and the JSON keys are fixed by @JsonProperty
 * whatever the field names are.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordPayload {

    @JsonProperty("Phone_Number")
    private String Phone_Number;

    @JsonProperty("OTP")
    private String OTP;

    @JsonProperty("New_Password")
    private String New_Password;

    @JsonProperty("change")
    private String change;

    @JsonProperty("Consumer_ID")
    private String Consumer_ID;

    @JsonProperty("Password")
    private String Password;

    public ForgotPasswordPayload(String phone_Number, String OTP, String new_Password) {
        Phone_Number = phone_Number;
        this.OTP = OTP;
        New_Password = new_Password;
    }

    public ForgotPasswordPayload(String new_Password, String change, String consumer_ID, String password) {
        New_Password = new_Password;
        this.change = change;
        Consumer_ID = consumer_ID;
        Password = password;
    }
}
