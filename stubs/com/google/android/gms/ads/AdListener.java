// Stand-in for the ad network library's ad listener. Only the close event is reported;
// by default it does nothing.
package com.google.android.gms.ads;

public class AdListener {
  public void onAdClosed() {
  }
}
