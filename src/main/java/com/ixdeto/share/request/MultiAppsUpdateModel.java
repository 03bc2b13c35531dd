/*
 * Jackson-mapped body for updating several apps in one request: a phone number and customer id,
 * plus arrays of package names, app names, icons, install dates and statuses. The constructor
 * stores each array as given, without copying it or checking its length, so the arrays line up
 * only by index. Unlike AppsRequest, icons here are strings.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiAppsUpdateModel {

    @JsonProperty("Phone_Number")
    private String Phone_Number;

    @JsonProperty("Customer_ID")
    private String Customer_ID;

    @JsonProperty("Package_Name")
    private String[] Package_Name;

    @JsonProperty("App_Name")
    private String[] App_Name;

    @JsonProperty("App_Icon")
    private String[] App_Icon;

    @JsonProperty("Installed_Date")
    private String[] Installed_Date;

    @JsonProperty("Status")
    private String[] Status;



    public MultiAppsUpdateModel(String phone_Number, String customer_ID, String[] package_Name, String[] app_Name, String[] app_Icon, String[] installed_Date, String[] status) {
        Phone_Number = phone_Number;
        Customer_ID = customer_ID;
        Package_Name = package_Name;
        App_Name = app_Name;
        App_Icon = app_Icon;
        Installed_Date = installed_Date;
        Status = status;
    }
}
