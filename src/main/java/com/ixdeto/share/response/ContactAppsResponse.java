/*
 * Jackson maps the reply's Apps array into App items, each with App_Name and a Base64 App_Icon
 * that ContactAppsActivity decodes. Unknown fields are ignored at both levels. Status and Message
 * come from the parent class.
 */
package com.ixdeto.share.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The apps a contact shows, each with its name and Base64 icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactAppsResponse extends ResponseOfServiece {

    @JsonProperty("Apps")
    private List<App> Apps;

    public List<App> getApps() {
        return Apps;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class App {

        @JsonProperty("App_Name")
        private String App_Name;

        @JsonProperty("App_Icon")
        private String App_Icon;

        public String getApp_Name() {
            return App_Name;
        }

        public String getApp_Icon() {
            return App_Icon;
        }
    }
}
