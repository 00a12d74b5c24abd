/*
 * Wraps one Comment for JSON under a comment key, starting from an empty Comment.
 */
package com.telreno.dto;

import com.telreno.model.Comment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentHolder {
	public Comment comment;
	
	public CommentHolder() {
		comment = new Comment();
	}
}
