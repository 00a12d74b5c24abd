/*
 * Shows a long toast from a fragment, activity or context, given text or a string resource id.
 * Each overload narrows to the Context-and-text form, so a null fragment, a fragment without an
 * activity, or a null context shows nothing.
 */
package com.telreno.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class ToastHelper {
	/**
	 * A null fragment shows nothing, and neither does a null context.
	 */
	public static void show(Fragment fragment, int textId) {
		if (fragment != null) {
			show(fragment.getActivity(), textId);
		}
	}
	
	public static void show(Fragment fragment, String text) {
		if (fragment != null) {
			show(fragment.getActivity(), text);
		}
	}

	public static void show(FragmentActivity fragmentActivity, int textId) {
		// The cast picks the Context overload; without it this call would resolve to itself and
		// recurse.
		show((Context)fragmentActivity, textId);
	}
	
	public static void show(FragmentActivity fragmentActivity, String text) {
		show((Context)fragmentActivity, text);
	}

	public static void show(Context context, int textId) {
		if (context != null) {
			show(context, context.getResources().getString(textId));
		}
	}

	public static void show(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
}
