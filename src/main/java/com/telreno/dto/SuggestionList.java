package com.telreno.dto;

import com.telreno.model.Suggestion;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Holds the suggestions list, read from the JSON key "suggestions".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuggestionList {

	private ArrayList<Suggestion> suggestions;

	public ArrayList<Suggestion> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(ArrayList<Suggestion> suggestions) {
		this.suggestions = suggestions;
	}
}
