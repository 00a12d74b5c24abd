package com.telreno.dto;

import com.telreno.model.Suggestion;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p/>
 * Suggestion Response class for storing Suggestion response data.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuggestionResponse {
    /**
     * Unknown keys are ignored; field names, including error_message, must match the JSON keys.
     */
    public String status;
    public Suggestion suggestion;
    public List<String> error_message;
}
