/*
 * Sends each comment operation as one blocking HTTP exchange through the restTemplate field. The
 * URL is built by concatenating rootUrl with a path template, and the braces are filled from a map
 * of URL variables. Reads decode the JSON body into the DTO type using the Jackson converter added
 * in the constructor. Writes send the DTO as the request body. Because all methods share the one
 * template, setRestTemplate affects every later call.
 */
package com.telreno.dao;

import com.telreno.dto.CommentHolder;
import com.telreno.dto.CommentList;
import com.telreno.dto.CommentResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CommentClient_ implements CommentClient
{

	private RestTemplate restTemplate;

	private String rootUrl;

	public CommentClient_()
	{
		restTemplate = new RestTemplate();
		// The Jackson converter is appended after the template's default converters. A template
		// passed to setRestTemplate keeps only the converters it was built with.
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		rootUrl = "http://api.cyclehub.example/comments";
	}

	public RestTemplate getRestTemplate()
	{
		return restTemplate;
	}

	public void setRestTemplate(RestTemplate restTemplate)
	{
		this.restTemplate = restTemplate;
	}

	public CommentList getCommentsFromStation(String stationId)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		// The key must match the {stationId} placeholder. For example, stationId "A7" gives
		// rootUrl followed by /station/A7, with the value URL-encoded by the template.
		urlVariables.put("stationId", stationId);

		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		// With the default error handler, an error status throws before getBody() is reached. A
		// response with no body yields null.
		CommentList result = restTemplate.exchange(rootUrl.concat("/station/{stationId}"), HttpMethod.GET,
				requestEntity, CommentList.class, urlVariables).getBody();

		return result;
	}

	public CommentHolder getComment(int id)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		// The int is boxed into the map, so getComment(42) requests rootUrl followed by /42.
		urlVariables.put("id", id);

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		CommentHolder result = restTemplate.exchange(rootUrl.concat("/{id}"), HttpMethod.GET,
				requestEntity, CommentHolder.class, urlVariables).getBody();

		return result;
	}

	public CommentList getAllComments()
	{
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

		// No placeholders are used, so the overload without a variables map is called and the
		// request goes to rootUrl with a trailing slash.
		CommentList result = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.GET,
				requestEntity, CommentList.class).getBody();

		return result;
	}

	public CommentResponse sendComment(CommentHolder myComment)
	{
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setAccept(Collections.singletonList(MediaType
				.parseMediaType("application/json")));

		HttpEntity<CommentHolder> requestEntity = new HttpEntity<CommentHolder>(myComment,
				httpHeaders);

		CommentResponse result = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.POST,
				requestEntity, CommentResponse.class).getBody();

		return result;
	}

	public void editComment(CommentHolder editedComment)
	{
		HttpHeaders httpHeaders = new HttpHeaders();

		HttpEntity<CommentHolder> requestEntity = new HttpEntity<CommentHolder>(editedComment,
				httpHeaders);

		// A null response type means no body is read back, so the caller learns nothing from a
		// successful PUT.
		restTemplate.exchange(rootUrl.concat("/"), HttpMethod.PUT, requestEntity, null);
	}

	public void deleteComment(int id)
	{
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("id", id);

		// A null entity sends the DELETE with no body and no custom headers.
		HttpEntity<?> requestEntity = null;

		restTemplate.exchange(rootUrl.concat("/{id}"), HttpMethod.DELETE, requestEntity, null,
				urlVariables);
	}

}
