package com.telreno.dto;

import com.telreno.model.Problem;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p/>
 * ProblemResponse class for storing Problem response data.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProblemResponse {
    /**
     * Unknown keys are ignored; field names, including error_message, must match the JSON keys.
     */
    public String status;
    public Problem problem;
    public List<String> error_message;
}
