/*
 * Stand-in for the ad service's request, which no registry here serves: only the builder that
 * MainActivity calls. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
