package com.telreno.dto;

import com.telreno.model.Problem;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * ProblemList class for storing deserialized problem data slugs
 * </p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProblemList {

	/**
	 * Stays null until set; the setter's name maps it to the JSON key "suggestions".
	 */
	private ArrayList<Problem> problems;

	public ArrayList<Problem> getProblems() {
		return problems;
	}

	public void setSuggestions(ArrayList<Problem> problems) {
		this.problems = problems;
	}
}
