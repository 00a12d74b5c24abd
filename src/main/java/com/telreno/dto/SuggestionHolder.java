/*
 * Wraps one Suggestion for JSON under a suggestion key, starting from an empty Suggestion.
 */
package com.telreno.dto;

import com.telreno.model.Suggestion;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuggestionHolder {
	public Suggestion suggestion;
	
	public SuggestionHolder() {
		suggestion = new Suggestion();
	}
}
