package com.telreno;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as Android would (mvn test -Dtest=StartExample): the stub server behind the proxy
 * setting, the billing stand-in, the launcher from the manifest, a location fix, then prints what
 * the screen on top shows once it has loaded.
 */
public class StartExample extends AppTestCase {

	@Test
	public void start() throws Exception {
		Activity activity = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		idle();
		// The launcher hands over to the screen it starts (the network chooser on a first start).
		if (activity.isFinishing()) {
			activity = startNext(activity);
		}
		fix(40.4168, -3.7038);
		Thread.sleep(1500);
		idle();

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
