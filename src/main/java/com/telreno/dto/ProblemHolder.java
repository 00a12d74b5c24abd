/*
 * Wraps one Problem for JSON under a problem key, starting from an empty Problem.
 */
package com.telreno.dto;

import com.telreno.model.Problem;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProblemHolder {
	public Problem problem;
	
	public ProblemHolder() {
		problem = new Problem();
	}
}
