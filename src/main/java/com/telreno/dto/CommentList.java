package com.telreno.dto;

import com.telreno.model.Comment;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Holds the comments list, read from the JSON key "comments".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentList {

	private ArrayList<Comment> comments;

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
