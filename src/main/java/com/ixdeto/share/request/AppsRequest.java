/*
 * Jackson-mapped request body describing one app for a phone number: package, name, icon, install
 * date and status, under fixed JSON keys. One constructor sets only the phone number and leaves
 * the other fields null; the other sets every field. Unknown keys are ignored when reading, and
 * Jackson writes the byte[] icon as a Base64 string.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppsRequest {

    @JsonProperty("Phone_Number")
    private String Phone_Number;

    @JsonProperty("Customer_ID")
    private String Customer_ID;

    @JsonProperty("Package_Name")
    private String Package_Name;

    @JsonProperty("App_Name")
    private String App_Name;

    @JsonProperty("App_Icon")
    private byte[] App_Icon;

    @JsonProperty("Installed_Date")
    private String Installed_Date;

    @JsonProperty("Status")
    private String Status;

    public AppsRequest(String phone_Number){
        this.Phone_Number = phone_Number;
    }

    public AppsRequest(String phone_Number, String customer_ID, String package_Name, String app_Name, byte[] app_Icon, String installed_Date, String status) {
        Phone_Number = phone_Number;
        Customer_ID = customer_ID;
        Package_Name = package_Name;
        App_Name = app_Name;
        App_Icon = app_Icon;
        Installed_Date = installed_Date;
        Status = status;
    }



}
