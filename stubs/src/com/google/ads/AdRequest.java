// Stand-in for the old AdMob SDK's AdRequest, which can't be had here; a request for an ad, asking for nothing in particular.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
