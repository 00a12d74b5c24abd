/*
 * Collects a suggestion text and an optional name and posts them through a REST client. The send
 * menu item checks that the text is not empty, shows a non-cancelable progress dialog and the
 * action-bar spinner, and then calls sendSuggestion in the background. sendSuggestion builds a
 * SuggestionHolder with the text, the device id and the name, and passes the response, or null on
 * any exception, to showMessage on the UI thread. showMessage dismisses the dialog and shows a
 * toast; on success it also closes the activity.
 */
package com.telreno;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.telreno.dao.SuggestionClient;
import com.telreno.dto.SuggestionHolder;
import com.telreno.dto.SuggestionResponse;
import com.telreno.helpers.DeviceUuidFactory;
import com.telreno.helpers.ToastHelper;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;

import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.suggestions)
@OptionsMenu(R.menu.activity_suggestion)
public class SuggestionActivity extends SherlockPurchasesAndFlurryFragmentActivity {

	@ViewById
	EditText suggestionName;

	@ViewById
	EditText suggestionText;

	@RestService
	SuggestionClient suggestionClient;

	/**
	 * Created in sendClicked just before sendSuggestion runs, and dismissed in showMessage, which
	 * assumes it has been set.
	 */
	ProgressDialog progressDialog;

	@AfterViews
	void setupUi() {
		getSupportActionBar().setTitle(R.string.suggestions);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Click(android.R.id.home)
	void backPressed() {
		finish();
	}

	@Background
	void sendSuggestion() {
		SuggestionHolder suggestion = new SuggestionHolder();
		suggestion.suggestion.suggestion_text = suggestionText.getText().toString();
		suggestion.suggestion.device_id = new DeviceUuidFactory(this).getDeviceUuid().toString();
		suggestion.suggestion.user_name = suggestionName.getText().toString();
		// Stays null if the call throws; showMessage reports that as a generic error.
		SuggestionResponse result = null;
		try {
			result = suggestionClient.sendSuggestion(suggestion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		showMessage(result);
	}

	@UiThread
	void showMessage(SuggestionResponse response) {
		progressDialog.dismiss();
		getSherlock().setProgressBarIndeterminateVisibility(false);
		// A status of "ok" in any letter case counts as success. Any other status shows the
		// server's error_message entries joined by spaces, and a missing response or status shows
		// the generic error.
		if (response != null && response.status != null) {
			if (response.status.equalsIgnoreCase("ok")) {
				ToastHelper.show(this, R.string.operation_successful);
				finish();
			} else {
				ToastHelper.show(this, StringUtils.join(response.error_message, " "));
			}
		} else {
			ToastHelper.show(this, R.string.error_cant_recover_info);
		}
	}

	@OptionsItem(R.id.menu_send)
	void sendClicked() {
		// Only an empty text is rejected, so whitespace-only text is sent. The name may be empty.
		if ("".equals(suggestionText.getText().toString())) {
			ToastHelper.show(this, R.string.text_required);
		} else {
			getSherlock().setProgressBarIndeterminateVisibility(true);
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so it stays on screen until showMessage dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.sending_information));
			progressDialog.show();
			sendSuggestion();
		}
	}
}
