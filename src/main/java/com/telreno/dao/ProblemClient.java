/*
 * Declares the problem endpoints as annotated methods. Each path is appended to the rootUrl in
 * @Rest, and {id} is filled from the int parameter of the same name. ProblemClient_ implements
 * these declarations through one RestTemplate reachable via the getter and setter.
 */
package com.telreno.dao;

import com.telreno.dto.ProblemHolder;
import com.telreno.dto.ProblemList;
import com.telreno.dto.ProblemResponse;
import com.googlecode.androidannotations.annotations.rest.Accept;
import com.googlecode.androidannotations.annotations.rest.Delete;
import com.googlecode.androidannotations.annotations.rest.Get;
import com.googlecode.androidannotations.annotations.rest.Post;
import com.googlecode.androidannotations.annotations.rest.Put;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(rootUrl="http://api.cyclehub.example/problems",converters={MappingJacksonHttpMessageConverter.class})
public interface ProblemClient
{
	void setRestTemplate(RestTemplate restTemplate);
	RestTemplate getRestTemplate();
	
	@Get("/{id}")
    @Accept("application/json")
    ProblemHolder getProblem(int id);
	
    @Accept("application/json")
    @Get("/")
    ProblemList getProblems();
    
    @Accept("application/json")
    @Post("/")
    ProblemResponse sendProblem(ProblemHolder myProblem);
    
    // Unlike deleteProblem, the PUT URL carries no id; only editedProblem is sent, as the body.
    @Put("/")
    void editProblem(ProblemHolder editedProblem);
    
    @Delete("/{id}")
    void deleteProblem(int id);
}
