package com.telreno.helpers;

/**
 * This class provides utilities for validating correct thread use.
 */
public class ThreadPreconditions {
	/**
	 * Currently performs no check.
	 */
	public static void checkOnMainThread() {
	}
}
