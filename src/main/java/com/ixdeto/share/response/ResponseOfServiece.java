package com.ixdeto.share.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The backend's plain answer: status 1 for done, 0 for refused, and a message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseOfServiece {

    @JsonProperty("Status")
    private int Status;

    @JsonProperty("Message")
    private String Message;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }
}
