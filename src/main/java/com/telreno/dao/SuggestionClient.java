/*
 * Declares the suggestion endpoints as annotated methods. Each path is appended to the rootUrl in
 * @Rest, and {id} is replaced by the id argument. SuggestionClient_ implements the declarations,
 * issuing every call through the RestTemplate exposed by the getter and setter.
 */
package com.telreno.dao;

import com.telreno.dto.SuggestionHolder;
import com.telreno.dto.SuggestionList;
import com.telreno.dto.SuggestionResponse;
import com.googlecode.androidannotations.annotations.rest.Accept;
import com.googlecode.androidannotations.annotations.rest.Delete;
import com.googlecode.androidannotations.annotations.rest.Get;
import com.googlecode.androidannotations.annotations.rest.Post;
import com.googlecode.androidannotations.annotations.rest.Put;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(rootUrl="http://api.cyclehub.example/suggestions",converters={MappingJacksonHttpMessageConverter.class})
public interface SuggestionClient
{
	// Swapping the template through this setter affects every later suggestion request.
	void setRestTemplate(RestTemplate restTemplate);
	RestTemplate getRestTemplate();
	
	@Accept("application/json")
	@Get("/{id}")
	SuggestionHolder getSuggestion(int id);

	@Accept("application/json")
	@Get("/")
	SuggestionList getSuggestions();

	@Accept("application/json")
	@Post("/")
	SuggestionResponse sendSuggestion(SuggestionHolder mySuggestion);

	// The PUT targets the collection root, so no id appears in the URL.
	@Put("/")
	void editSuggestion(SuggestionHolder editedSuggestion);

	@Delete("/{id}")
	void deleteSuggestion(int id);
	
}
