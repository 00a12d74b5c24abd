/*
 * Tests the suggestion and problem report forms that the settings screen opens. Each test first
 * sends with empty fields and checks three things: the text-required toast shows, the form stays
 * open, and the server's list is no longer than before. It then fills the fields, sends again and
 * waits for the form to close with the success toast. Last, it finds the entry in the list read
 * back from the server. suggestions() and problems() join each entry's fields with " / ", so a
 * single contains check compares every field at once.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.telreno.dao.ProblemClient_;
import com.telreno.dao.SuggestionClient_;
import com.telreno.model.Problem;
import com.telreno.model.Suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The suggestion and problem report forms, opened from the settings. */
public class FormsTest extends AppTestCase {

	/** Opens the form behind the settings entry. */
	private SherlockFragmentActivity openFromSettings(String key) throws Exception {
		// idle() runs the settings screen's pending work before the preference is clicked.
		ConfigActivity settings = start(ConfigActivity.class, new Intent(app(), ConfigActivity.class));
		idle();
		clickPreference(settings, key);
		// The click only queues an intent; startNext builds the activity it names, which the
		// callers cast to the concrete form class.
		return (SherlockFragmentActivity) startNext(settings);
	}

	/** Presses the action bar's send item. */
	private static void send(SherlockFragmentActivity form) {
		// The menu is filled through the form's own onCreateOptionsMenu, so the send item exists
		// under the id the form gives it; onOptionsItemSelected must return true, meaning the form
		// handled the press.
		MenuBuilder menu = new MenuBuilder(form);
		form.onCreateOptionsMenu(menu);
		assertTrue(form.onOptionsItemSelected(menu.findItem(R.id.menu_send)));
		idle();
	}

	/**
	 * Asks the server for its stored suggestions on every call, so sizes taken before and after a
	 * send show whether anything was posted.
	 */
	private static List<String> suggestions() {
		List<String> texts = new ArrayList<String>();
		for (Suggestion suggestion : new SuggestionClient_().getSuggestions().getSuggestions()) {
			texts.add(suggestion.suggestion_text + " / " + suggestion.user_name);
		}
		return texts;
	}

	private static List<String> problems() {
		List<String> texts = new ArrayList<String>();
		for (Problem problem : new ProblemClient_().getProblems().getProblems()) {
			texts.add(problem.problem_text + " / " + problem.user_name + " / " + problem.user_mail + " / " + problem.version);
		}
		return texts;
	}

	@Test
	public void suggestionNeedsTextAndIsSentThenScreenClosesWithThanks() throws Exception {
		SuggestionActivity_ form = (SuggestionActivity_) openFromSettings("suggestions");
		// Recorded before the empty send and compared again below, to prove a rejected send posts
		// nothing.
		int before = suggestions().size();
		send(form);
		assertEquals(form.getString(R.string.text_required), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(before, suggestions().size());

		// The random suffix makes the text unique, so the contains check below cannot match an
		// entry left by an earlier run.
		String text = "More stations in Lavapies " + UUID.randomUUID();
		((EditText) form.findViewById(R.id.suggestionName)).setText("Pablo");
		((EditText) form.findViewById(R.id.suggestionText)).setText(text);
		send(form);
		// The send completes asynchronously, so the test polls until the form finishes instead of
		// asserting at once.
		waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.operation_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(suggestions().contains(text + " / Pablo"));
	}

	@Test
	public void problemReportNeedsTextAndIsSentWithVersionThenScreenClosesWithThanks() throws Exception {
		ProblemActivity_ form = (ProblemActivity_) openFromSettings("problems");
		int before = problems().size();
		send(form);
		assertEquals(form.getString(R.string.text_required), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(before, problems().size());

		String text = "Map does not load " + UUID.randomUUID();
		((EditText) form.findViewById(R.id.problemText)).setText(text);
		((EditText) form.findViewById(R.id.userName)).setText("Irene");
		((EditText) form.findViewById(R.id.userMail)).setText("irene@example.org");
		send(form);
		waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.operation_successful), ShadowToast.getTextOfLatestToast());
		// Only text, name and mail were filled in, so the trailing "1.0" is the version the form
		// adds by itself.
		assertTrue(problems().contains(text + " / Irene / irene@example.org / 1.0"));
	}
}
