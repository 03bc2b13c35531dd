/*
 * Jackson model of the login reply that adds Customer_ID, Email_ID and Phone_Number to the
 * parent's status and message. LoginActivity stores all three on status 1; any field missing from
 * the reply stays null.
 */
package com.ixdeto.share.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The login's answer; on status 1 it names the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseOfLogin extends ResponseOfServiece {

    @JsonProperty("Customer_ID")
    private String Customer_ID;

    @JsonProperty("Email_ID")
    private String Email_ID;

    @JsonProperty("Phone_Number")
    private String Phone_Number;

    public String getCustomer_ID() {
        return Customer_ID;
    }

    public String getEmail_ID() {
        return Email_ID;
    }

    public String getPhone_Number() {
        return Phone_Number;
    }
}
