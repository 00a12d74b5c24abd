package com.telreno.model;

import com.telreno.TelreNoApplication;
import com.telreno.helpers.DeviceUuidFactory;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A station comment; the field names are the comments API's JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    public Integer id;
    public String comment_text;
    public String device_id;
    public String station_id;
    public String user_name;

    /**
     * True when this device wrote the comment. Not sent to the server.
     */
    @JsonIgnore
    public boolean isMine() {
        return new DeviceUuidFactory(TelreNoApplication.getApplication()).getDeviceUuid().toString().equals(device_id);
    }
}
