package com.telreno.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A problem report; the field names are the problems API's JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Problem {
    public Integer id;
    public String problem_text;
    public String device_id;
    public String user_name;
    public String user_mail;
    public String version;
}
