// Stand-in for Millennial Media's ad request; the stand-in MMAdView sends none.
package com.millennialmedia.android;

public class MMRequest {
}
