/*
 * Checks a station's comment screen against the stub server. Comments posted from another device
 * show up, texts under four characters are refused with a toast, and a comment sent after a failed
 * load still appears. Only the app's own comments offer deletion after a long press. Helpers post
 * and read back through CommentClient_, and read the list rows as text with the station header
 * skipped. Comments stay on the server for the JVM's life, so each text carries a random tag.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dao.CommentClient_;
import com.telreno.dto.CommentHolder;
import com.telreno.helpers.AlertDialogFragment;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Comment;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A station's comments from the comments API, posting one, deleting an own one. */
public class CommentsTest extends AppTestCase {

	// Texts differ in every run, as the stub server keeps comments for the whole JVM.
	private final String tag = UUID.randomUUID().toString().substring(0, 8);

	/** A station of Meseta bici as the app holds it after downloading the network's stations. */
	static Station mesetaStation(String id) throws Exception {
		// Each call downloads the networks and then network 1's stations with force set, and
		// returns the first station with that id.
		for (Network network : NetworkLogic.getInstance().getNetworks(app().getString(R.string.api_url), true)) {
			if (network.getIdNetwork() == 1) {
				for (Station station : StationLogic.getInstance().getStations(network, true)) {
					if (station.getIdStation().equals(id)) {
						return station;
					}
				}
			}
		}
		throw new AssertionError("no station " + id);
	}

	/** Opens the station's comments as the detail screen does and waits for them to load. */
	StationCommentsActivity_ openComments(Station station) throws Exception {
		StationCommentsActivity_ activity = start(StationCommentsActivity_.class,
				new Intent(app(), StationCommentsActivity_.class).putExtra("station", station));
		// Waits only until an adapter is set, not for any particular row.
		waitFor(() -> list(activity).getAdapter() != null);
		return activity;
	}

	static ListView list(StationCommentsActivity_ activity) {
		return (ListView) activity.findViewById(R.id.commentsList);
	}

	/** The rows of the list as shown, after the station header. */
	static List<String> rows(StationCommentsActivity_ activity) {
		ListView list = list(activity);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Starts after the header views, so index 0 here is the first comment; rowOf adds the
		// header count back to get a list position.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			// Each row is a single TextView whose text is the user name, a space and the comment,
			// e.g. "Marta No bikes at 8 " plus the tag.
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	/** Writes the text in the comment box and presses send. */
	static void send(StationCommentsActivity_ activity, String text) {
		box(activity).setText(text);
		activity.findViewById(R.id.sendComment).performClick();
	}

	/** The comment box (the rows of the list carry the same view id). */
	static EditText box(StationCommentsActivity_ activity) {
		return ((StationCommentsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.comments)).commentText;
	}

	static List<Comment> serverComments(Station station) {
		return new CommentClient_().getCommentsFromStation(station.getUniqueId()).getComments();
	}

	static Comment serverComment(Station station, String text) {
		for (Comment comment : serverComments(station)) {
			// Exact text match; the tag makes each text unique to this run.
			if (comment.comment_text.equals(text)) {
				return comment;
			}
		}
		return null;
	}

	private void postFromAnotherDevice(Station station, String user, String text) {
		CommentHolder holder = new CommentHolder();
		holder.comment.station_id = station.getUniqueId();
		// A random device id, not the app's, so the app treats this comment as another device's.
		holder.comment.device_id = UUID.randomUUID().toString();
		holder.comment.user_name = user;
		holder.comment.comment_text = text;
		// Anything but status "ok" fails the test before the screen opens.
		assertEquals("ok", new CommentClient_().sendComment(holder).status);
	}

	@Test
	public void showsStationCommentsFromServerAndPostsOnesOfFourCharactersOrMore() throws Exception {
		Station retiro = mesetaStation("105");
		postFromAnotherDevice(retiro, "Marta", "No bikes at 8 " + tag);
		StationCommentsActivity_ activity = openComments(retiro);
		assertTrue(rows(activity).toString(), rows(activity).contains("Marta No bikes at 8 " + tag));

		// Three characters are refused and nothing reaches the server.
		int before = serverComments(retiro).size();
		// Three characters, one short of the four needed: only a toast appears, and the server
		// count stays the same.
		send(activity, "abc");
		idle();
		assertEquals(activity.getString(R.string.comment_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(before, serverComments(retiro).size());

		String text = "ok" + tag.substring(0, 2);
		send(activity, text);
		// No user name was set, so both the row and the server record show Anonymous.
		waitFor(() -> rows(activity).contains("Anonymous " + text));
		Comment posted = serverComment(retiro, text);
		assertEquals("Anonymous", posted.user_name);
		assertTrue(posted.isMine());
		assertEquals("", box(activity).getText().toString());
	}

	@Test
	public void afterAFailedLoadASentCommentShowsAndEmptiesTheBox() throws Exception {
		Station opera = mesetaStation("103");
		// The proxy now aims at a closed port, so the load fails and the activity toasts
		// error_loading_comments.
		stopServers();
		StationCommentsActivity_ activity = start(StationCommentsActivity_.class,
				new Intent(app(), StationCommentsActivity_.class).putExtra("station", opera));
		try {
			waitFor(() -> activity.getString(R.string.error_loading_comments).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// In finally so the server is back even if the wait times out.
			startStubServer();
		}
		String text = "Sent after a failed load " + tag;
		send(activity, text);
		// After the failed load the adapter can still be null, so it is checked before rows reads
		// it.
		waitFor(() -> list(activity).getAdapter() != null && rows(activity).contains("Anonymous " + text));
		assertEquals("", box(activity).getText().toString());
	}

	@Test
	public void longPressDeletesOwnCommentAfterConfirmingAndOffersNothingOnOthers() throws Exception {
		Station chueca = mesetaStation("106");
		postFromAnotherDevice(chueca, "Luis", "Broken dock " + tag);
		StationCommentsActivity_ activity = openComments(chueca);
		String own = "Mine to delete " + tag;
		send(activity, own);
		waitFor(() -> rows(activity).contains("Anonymous " + own));
		ListView list = list(activity);

		// The listener gets a list position that counts the header, hence rowOf; the view argument
		// is passed as null.
		list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(activity, "Luis Broken dock " + tag), 0);
		idle();
		assertNull(confirmation(activity));

		list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(activity, "Anonymous " + own), 0);
		idle();
		AlertDialog dialog = (AlertDialog) confirmation(activity).getDialog();
		assertEquals(activity.getString(R.string.comment_delete_confirmation),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Confirming removes the comment from the list and from the server, while Luis's comment
		// stays there.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !rows(activity).contains("Anonymous " + own));
		assertNull(serverComment(chueca, own));
		assertNotNull(serverComment(chueca, "Broken dock " + tag));
	}

	private static int rowOf(StationCommentsActivity_ activity, String row) {
		// A missing row gives indexOf -1, which with one header becomes 0, the header itself;
		// callers first wait until the row is shown.
		return rows(activity).indexOf(row) + list(activity).getHeaderViewsCount();
	}

	private static AlertDialogFragment confirmation(StationCommentsActivity_ activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof AlertDialogFragment) {
				return (AlertDialogFragment) fragment;
			}
		}
		return null;
	}
}
