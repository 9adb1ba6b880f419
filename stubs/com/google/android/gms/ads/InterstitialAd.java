// Stand-in for the ad network library's full-screen ad. No network and nothing is drawn:
// loadAd() makes it loaded with an empty ad, show() reports it closed at once.
// show() on an ad that is not loaded does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private AdListener listener;
  private boolean loaded = false;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    if (!loaded) return;
    loaded = false;
    listener.onAdClosed();
  }
}
