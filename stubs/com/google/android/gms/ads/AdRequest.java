// Stand-in for the Google Mobile Ads SDK's ad request; the stand-in AdView sends none.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
