package com.ixdeto.share.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The backend's answer about apps and contacts. Contacts holds the packages the user shows (Apps)
 * and the numbers he shows himself to (Contact); Available holds the numbers sent that use the app.
 * The contact reader also uses it to hold one phone contact.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignResponse extends ResponseOfServiece {

    @JsonProperty("Contacts")
    private Contacts Contacts;

    @JsonProperty("Available")
    private String[] Available;

    @JsonIgnore
    private String phoneNo;

    @JsonIgnore
    private String name;

    public Contacts getContacts() {
        return Contacts;
    }

    public String[] getAvailable() {
        return Available;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Contacts {

        @JsonProperty("Apps")
        private String[] Apps;

        @JsonProperty("Contact")
        private String[] Contact;

        public String[] getApps() {
            return Apps;
        }

        public String[] getContact() {
            return Contact;
        }
    }
}
