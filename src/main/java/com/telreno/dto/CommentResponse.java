/*
 * Holds a JSON reply: status, the Comment and error messages; unknown keys are skipped.
 */
package com.telreno.dto;

import com.telreno.model.Comment;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentResponse {
    public String status;
    public Comment comment;
    public List<String> error_message;
}
