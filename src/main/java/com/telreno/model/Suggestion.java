package com.telreno.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A suggestion; the field names are the suggestions API's JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Suggestion {
    public Integer id;
    public String suggestion_text;
    public String device_id;
    public String user_name;
}
