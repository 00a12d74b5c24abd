/*
 * Performs suggestion create, read, update and delete through one RestTemplate, each method making
 * a single blocking exchange. The URL is rootUrl plus a path template, and {id} is filled from a
 * map. Reads decode JSON into SuggestionHolder or SuggestionList, and the POST decodes a
 * SuggestionResponse. Writes without a result ignore the reply body.
 */
package com.telreno.dao;

import com.telreno.dto.SuggestionHolder;
import com.telreno.dto.SuggestionList;
import com.telreno.dto.SuggestionResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SuggestionClient_ implements SuggestionClient
{

	private RestTemplate restTemplate;

	private String rootUrl;

	public SuggestionClient_()
	{
		restTemplate = new RestTemplate();
		// The Jackson converter handles the JSON mapping for the suggestion DTOs. A replacement
		// template given to setRestTemplate does not receive it automatically.
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		rootUrl = "http://api.cyclehub.example/suggestions";
	}

	public RestTemplate getRestTemplate()
	{
		return restTemplate;
	}

	public void setRestTemplate(RestTemplate restTemplate)
	{
		this.restTemplate = restTemplate;
	}

	public SuggestionHolder getSuggestion(int id)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		// Fills the {id} placeholder; getSuggestion(3) requests rootUrl followed by /3.
		urlVariables.put("id", id);

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		// With the default error handler, a 4xx or 5xx status throws instead of returning a
		// result.
		SuggestionHolder result = restTemplate.exchange(rootUrl.concat("/{id}"), HttpMethod.GET,
				requestEntity, SuggestionHolder.class, urlVariables).getBody();

		return result;
	}

	public SuggestionList getSuggestions()
	{
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		// This GET uses no variables map, and the URL ends with the slash concatenated onto
		// rootUrl.
		SuggestionList result = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.GET,
				requestEntity, SuggestionList.class).getBody();

		return result;

	}

	public SuggestionResponse sendSuggestion(SuggestionHolder mySuggestion)
	{
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));

		// mySuggestion is written as the JSON request body, and its reply is decoded as
		// SuggestionResponse below.
		HttpEntity<SuggestionHolder> requestEntity = new HttpEntity<SuggestionHolder>(mySuggestion,
				httpHeaders);

		SuggestionResponse result = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.POST,
				requestEntity, SuggestionResponse.class).getBody();

		return result;
	}

	public void editSuggestion(SuggestionHolder editedSuggestion)
	{
		HttpHeaders httpHeaders = new HttpHeaders();

		HttpEntity<SuggestionHolder> requestEntity = new HttpEntity<SuggestionHolder>(
				editedSuggestion, httpHeaders);

		// The null response type makes the template skip reading the reply, so this method cannot
		// report what the server returned.
		restTemplate.exchange(rootUrl.concat("/"), HttpMethod.PUT, requestEntity, null);
	}

	public void deleteSuggestion(int id)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("id", id);

		// No entity is needed for the DELETE; the id reaches the server only through the URL.
		HttpEntity<?> requestEntity = null;

		restTemplate.exchange(rootUrl.concat("/{id}"), HttpMethod.DELETE, requestEntity, null,
				urlVariables);
	}

}
