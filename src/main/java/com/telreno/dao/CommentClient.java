/*
 * Declares the comment endpoints as annotated methods. Each method's path is appended to the
 * rootUrl given in @Rest, and a braced segment such as {id} is filled from the parameter of the
 * same name. CommentClient_ implements these declarations through one shared RestTemplate.
 */
package com.telreno.dao;

import com.telreno.dto.CommentHolder;
import com.telreno.dto.CommentList;
import com.telreno.dto.CommentResponse;
import com.googlecode.androidannotations.annotations.rest.Accept;
import com.googlecode.androidannotations.annotations.rest.Delete;
import com.googlecode.androidannotations.annotations.rest.Get;
import com.googlecode.androidannotations.annotations.rest.Post;
import com.googlecode.androidannotations.annotations.rest.Put;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(rootUrl="http://api.cyclehub.example/comments",converters={MappingJacksonHttpMessageConverter.class})
public interface CommentClient
{
	// Every request goes through this one template, so replacing it changes the converters and
	// error handling for every method below.
	void setRestTemplate(RestTemplate restTemplate);
	RestTemplate getRestTemplate();
	
    // Unlike the other reads, this one declares no Accept header, so the server decides the
    // response type.
    @Get("/station/{stationId}")
    CommentList getCommentsFromStation(String stationId);
    
    @Get("/{id}")
    @Accept("application/json")
    CommentHolder getComment(int id);
    
    @Get("/")
    @Accept("application/json")
    CommentList getAllComments();
    
    @Post("/")
    @Accept("application/json")
    CommentResponse sendComment(CommentHolder myComment);
    
    @Put("/")
    void editComment(CommentHolder editedComment);
    
    @Delete("/{id}")
    void deleteComment(int id);
    
}
