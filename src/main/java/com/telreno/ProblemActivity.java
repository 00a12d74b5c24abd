/*
 * Collects a problem description plus name and email and sends it to the server through
 * problemClient. The send menu item rejects an empty description, otherwise shows a non-cancelable
 * progress dialog and starts sendProblem, which runs off the UI thread per @Background. That
 * method builds the request, posts it and hands the response, or null on failure, to showMessage
 * on the UI thread, which dismisses the dialog and reports the outcome.
 */
package com.telreno;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.telreno.dao.ProblemClient;
import com.telreno.dto.ProblemHolder;
import com.telreno.dto.ProblemResponse;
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

@EActivity(R.layout.problem)
@OptionsMenu(R.menu.activity_problem)
public class ProblemActivity extends SherlockPurchasesAndFlurryFragmentActivity {
	
	@ViewById
	EditText problemText;
	@ViewById
	EditText userName;
	@ViewById
	EditText userMail;
	
	/**
	 * Created in sendClicked before sendProblem starts; showMessage relies on it being set so it
	 * can dismiss it.
	 */
	ProgressDialog progressDialog;
	
	@RestService
	ProblemClient problemClient;
	
	@AfterViews
	void setupUi() {
		getSupportActionBar().setTitle(R.string.problems);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Click(android.R.id.home)
	void backPressed() {
		finish();
	}
	
	@Background
	void sendProblem() {
		ProblemHolder problem = new ProblemHolder();
		problem.problem.problem_text = problemText.getText().toString();
		// Device identity comes from DeviceUuidFactory; version is the appVersion system property,
		// which is null when that property is not set.
		problem.problem.device_id = new DeviceUuidFactory(this).getDeviceUuid().toString();
		problem.problem.user_name = userName.getText().toString();
		problem.problem.user_mail = userMail.getText().toString();
		problem.problem.version = System.getProperty("appVersion");
		ProblemResponse response = null;
		// Any exception leaves response null, which showMessage reports as a generic error.
		try {
			response = problemClient.sendProblem(problem);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		showMessage(response);
	}
	
	@UiThread
	void showMessage(ProblemResponse response) {
		progressDialog.dismiss();
		getSherlock().setProgressBarIndeterminateVisibility(false);
		if (response == null || response.status == null) {
			ToastHelper.show(this, R.string.error_cant_recover_info);
		} else if (response.status.equalsIgnoreCase("ok")) {
			ToastHelper.show(this, R.string.operation_successful);
			finish();
		} else {
			ToastHelper.show(this, StringUtils.join(response.error_message, " "));
		}
	}
	
	@OptionsItem(R.id.menu_send)
	void sendClicked() {
		// Only an exactly empty string is rejected; whitespace-only text passes.
		if ("".equals(problemText.getText().toString())) {
			ToastHelper.show(this, R.string.text_required);
		} else {
			getSherlock().setProgressBarIndeterminateVisibility(true);
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.sending_information));
			progressDialog.show();
			sendProblem();
		}
		
	}

}
