/*
 * Performs problem create, read, update and delete as single blocking RestTemplate exchanges
 * against rootUrl. Each method builds its headers and entity from scratch, so calls share only the
 * template and the base URL. GET and POST decode the JSON reply into the requested DTO class. PUT
 * and DELETE discard any reply.
 */
package com.telreno.dao;

import com.telreno.dto.ProblemHolder;
import com.telreno.dto.ProblemList;
import com.telreno.dto.ProblemResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ProblemClient_ implements ProblemClient
{

	private RestTemplate restTemplate;

	private String rootUrl;

	public ProblemClient_()
	{
		restTemplate = new RestTemplate();
		// Without this converter, the JSON bodies of ProblemHolder, ProblemList and
		// ProblemResponse could not be read or written.
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		rootUrl = "http://api.cyclehub.example/problems";

	}

	public RestTemplate getRestTemplate()
	{
		return restTemplate;
	}

	public void setRestTemplate(RestTemplate restTemplate)
	{
		this.restTemplate = restTemplate;
	}

	public ProblemHolder getProblem(int id)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		// Fills the {id} placeholder; getProblem(7) requests rootUrl followed by /7.
		urlVariables.put("id", id);

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));
		// This entity carries only the Accept header, since a GET has no body.
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		ProblemHolder result = restTemplate.exchange(rootUrl.concat("/{id}"), HttpMethod.GET,
				requestEntity, ProblemHolder.class, urlVariables).getBody();

		return result;
	}

	public ProblemList getProblems()
	{
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		// A reply with no body makes getBody() return null, which is passed straight back to the
		// caller.
		ProblemList result = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.GET, requestEntity,
				ProblemList.class).getBody();

		return result;
	}

	public ProblemResponse sendProblem(ProblemHolder myProblem)
	{
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));

		// The problem is serialised by the Jackson converter as the POST body, while the Accept
		// header asks for JSON back.
		HttpEntity<ProblemHolder> requestEntity = new HttpEntity<ProblemHolder>(myProblem,
				httpHeaders);

		ProblemResponse result = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.POST,
				requestEntity, ProblemResponse.class).getBody();

		return result;
	}

	public void editProblem(ProblemHolder editedProblem)
	{
		HttpHeaders httpHeaders = new HttpHeaders();

		HttpEntity<ProblemHolder> requestEntity = new HttpEntity<ProblemHolder>(editedProblem,
				httpHeaders);

		// Only an empty header set is sent alongside the body, and a null response type means the
		// reply is not read.
		restTemplate.exchange(rootUrl.concat("/"), HttpMethod.PUT, requestEntity, null);

	}

	public void deleteProblem(int id)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("id", id);

		HttpEntity<?> requestEntity = null;

		// A null entity is allowed here, and the DELETE goes out with no body or custom headers.
		restTemplate.exchange(rootUrl.concat("/{id}"), HttpMethod.DELETE, requestEntity, null,
				urlVariables);

	}

}
