/*
 * Jackson-mapped request body holding a single phone number under the Phone_Number key.
 */
package com.ixdeto.share.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties
public class MobilePayload {


    @JsonProperty("Phone_Number")
    private String Phone_Number;

    public MobilePayload(String Phone_Number) {
        this.Phone_Number = Phone_Number;
    }
}
