/*
 * Jackson-mapped request body with several constructors, each filling a different subset of fields
 * and leaving the rest null. ContactsFragment.uploadContacts uses the customer id and contacts
 * form, which sends the stored numbers as the Contacts array. Jackson's default mapper still
 * writes the unset fields, as nulls.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignupPayload {

    @JsonProperty("Customer_ID")
    private String Customer_ID;

    @JsonProperty("Phone_Number")
    private String Phone_Number;

    @JsonProperty("Password")
    private String Password;

    @JsonProperty("Contact_Number")
    private String Contact_Number;

    @JsonProperty("Status")
    private String Status;

    @JsonProperty("Facebook")
    private String Facebook;

    @JsonProperty("Gmail")
    private String Gmail;

    @JsonProperty("Twitter")
    private String Twitter;

    @JsonProperty("LinkedIn")
    private String LinkedIn;

    @JsonProperty("Contacts")
    private String[] Contacts;

    public SignupPayload(String phone_Number, String password, String facebook, String gmail, String twitter, String linkedIn) {
        Phone_Number = phone_Number;
        Password = password;
        Facebook = facebook;
        Gmail = gmail;
        Twitter = twitter;
        LinkedIn = linkedIn;
    }

    public SignupPayload(String customer_ID) {
        Customer_ID = customer_ID;
    }

    public SignupPayload(String phone_Number, String password) {
        Phone_Number = phone_Number;
        Password = password;
    }

    /**
     * A call such as new SignupPayload(id, null) does not compile, because null matches both this
     * constructor and the two-String one.
     */
    public SignupPayload(String customer_ID, String[] contacts) {
        Customer_ID = customer_ID;
        Contacts = contacts;
    }

    /**
     * Carries one contact number with a status, in place of the Contacts array.
     */
    public SignupPayload(String customer_ID, String contact_Number, String status) {
        Customer_ID = customer_ID;
        Contact_Number = contact_Number;
        Status = status;
    }

}
