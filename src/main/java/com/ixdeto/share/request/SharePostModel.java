/*
 * Jackson-mapped body for sharing one app with several receivers: sender phone and customer id,
 * the app's package and name, an array of receiver numbers and the icon bytes. Jackson writes the
 * byte[] icon as a Base64 string and the receivers as a JSON array. The single constructor sets
 * every field.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharePostModel {

    // Fields for Share post body
    @JsonProperty("Phone_Number")
    private String Phone_Number;

    @JsonProperty("Customer_ID")
    private String Customer_ID;

    @JsonProperty("Package_Name")
    private String Package_Name;

    @JsonProperty("App_Name")
    private String App_Name;

    @JsonProperty("Receiver_Mobile_Number")
    private String[] Receiver_Mobile_Number;

    @JsonProperty("App_Icon")
    private byte[] App_Icon;

    public SharePostModel(String phone_Number, String customer_ID, String package_Name, String app_Name, String[] receiver_Mobile_Number, byte[] app_Icon) {
        Phone_Number = phone_Number;
        Customer_ID = customer_ID;
        Package_Name = package_Name;
        App_Name = app_Name;
        Receiver_Mobile_Number = receiver_Mobile_Number;
        App_Icon = app_Icon;
    }
}
