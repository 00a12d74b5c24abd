/*
 * Exercises the REST clients for comments, problems and suggestions through read, list, edit and
 * delete. Each test first creates its own items with a send call and then works with the ids the
 * server returned. Random UUIDs in station ids and texts keep these items apart from what other
 * tests leave on the server. assertNotFound turns a 404 from a client call into a passing check.
 * The comment test also checks that a comment counts as the device's own only when its device id
 * matches the id DeviceUuidFactory gives.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telreno.dao.CommentClient;
import com.telreno.dao.CommentClient_;
import com.telreno.dao.ProblemClient;
import com.telreno.dao.ProblemClient_;
import com.telreno.dao.SuggestionClient;
import com.telreno.dao.SuggestionClient_;
import com.telreno.dto.CommentHolder;
import com.telreno.dto.ProblemHolder;
import com.telreno.dto.SuggestionHolder;
import com.telreno.helpers.DeviceUuidFactory;
import com.telreno.model.Comment;
import com.telreno.model.Problem;
import com.telreno.model.Suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The comments, problems and suggestions clients' calls besides sending, against the stub
 * server (which keeps what other tests post, so each test works on the items it creates).
 */
public class RestClientsTest extends AppTestCase {

	@Test
	public void commentsAreReadListedByStationEditedAndDeletedAndOwnOnesAreMarked() {
		CommentClient client = new CommentClient_();
		// A fresh station id per run makes the station listing hold only the two comments posted
		// here.
		String station = "9_" + UUID.randomUUID();
		String myDevice = new DeviceUuidFactory(app()).getDeviceUuid().toString();
		// One id per install, kept across calls.
		assertEquals(myDevice, new DeviceUuidFactory(app()).getDeviceUuid().toString());
		// The send call answers with the stored comment, so the id is read from the response. The
		// first comment uses this device's id and the second a random one.
		int mine = client.sendComment(comment(null, station, "Dock 3 is loose", myDevice)).comment.id;
		int other = client.sendComment(comment(null, station, "Fine today", UUID.randomUUID().toString())).comment.id;

		assertEquals("Dock 3 is loose", client.getComment(mine).comment.comment_text);
		assertTrue(commentIds(client.getAllComments().getComments()).contains(mine));
		List<Comment> atStation = client.getCommentsFromStation(station).getComments();
		// The listing is expected in posting order, the own comment first.
		assertEquals(List.of(mine, other), commentIds(atStation));
		// Only the first comment carries this device's id, so only it is marked as mine.
		assertTrue(atStation.get(0).isMine());
		assertFalse(atStation.get(1).isMine());

		client.editComment(comment(mine, station, "Dock 3 is fixed", myDevice));
		assertEquals("Dock 3 is fixed", client.getComment(mine).comment.comment_text);

		client.deleteComment(mine);
		// A deleted id answers with a 404 error rather than an empty body, which is the status
		// assertNotFound expects.
		assertNotFound(() -> client.getComment(mine));
		assertEquals(List.of(other), commentIds(client.getCommentsFromStation(station).getComments()));
	}

	@Test
	public void problemsAreReadListedEditedAndDeleted() {
		ProblemClient client = new ProblemClient_();
		ProblemHolder sent = new ProblemHolder();
		// The random suffix lets the listing check find this problem among the ones other runs
		// created.
		sent.problem.problem_text = "Map is empty " + UUID.randomUUID();
		int id = client.sendProblem(sent).problem.id;

		assertEquals(sent.problem.problem_text, client.getProblem(id).problem.problem_text);
		List<Integer> listed = new ArrayList<Integer>();
		for (Problem problem : client.getProblems().getProblems()) {
			listed.add(problem.id);
		}
		assertTrue(listed.contains(id));

		// A new holder with only id and text set is sent as the edit, and the id picks the problem
		// to change.
		ProblemHolder edited = new ProblemHolder();
		edited.problem.id = id;
		edited.problem.problem_text = "Map is empty at night";
		client.editProblem(edited);
		assertEquals("Map is empty at night", client.getProblem(id).problem.problem_text);

		client.deleteProblem(id);
		assertNotFound(() -> client.getProblem(id));
		// An edit of a deleted problem is refused too.
		assertNotFound(() -> client.editProblem(edited));
	}

	@Test
	public void suggestionsAreReadListedEditedAndDeleted() {
		SuggestionClient client = new SuggestionClient_();
		SuggestionHolder sent = new SuggestionHolder();
		sent.suggestion.suggestion_text = "Dark theme " + UUID.randomUUID();
		int id = client.sendSuggestion(sent).suggestion.id;

		assertEquals(sent.suggestion.suggestion_text, client.getSuggestion(id).suggestion.suggestion_text);
		List<Integer> listed = new ArrayList<Integer>();
		for (Suggestion suggestion : client.getSuggestions().getSuggestions()) {
			listed.add(suggestion.id);
		}
		assertTrue(listed.contains(id));

		SuggestionHolder edited = new SuggestionHolder();
		edited.suggestion.id = id;
		edited.suggestion.suggestion_text = "Dark theme at night";
		client.editSuggestion(edited);
		assertEquals("Dark theme at night", client.getSuggestion(id).suggestion.suggestion_text);

		client.deleteSuggestion(id);
		assertNotFound(() -> client.getSuggestion(id));
	}

	/**
	 * Builds the holder the comment client sends. The id stays null for a new comment and is set
	 * for an edit.
	 */
	private static CommentHolder comment(Integer id, String station, String text, String device) {
		CommentHolder holder = new CommentHolder();
		holder.comment.id = id;
		holder.comment.station_id = station;
		holder.comment.comment_text = text;
		holder.comment.device_id = device;
		holder.comment.user_name = "Ana";
		return holder;
	}

	private static List<Integer> commentIds(List<Comment> comments) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Comment comment : comments) {
			ids.add(comment.id);
		}
		return ids;
	}

	/**
	 * Passes only when the call throws HttpClientErrorException with status 404. A call that
	 * returns normally hits fail(), whose AssertionError is not caught here, and any other client
	 * error fails the status comparison.
	 */
	private static void assertNotFound(Runnable call) {
		try {
			call.run();
			fail("expected 404");
		} catch (HttpClientErrorException e) {
			assertEquals(HttpStatus.NOT_FOUND, e.getStatusCode());
		}
	}
}
