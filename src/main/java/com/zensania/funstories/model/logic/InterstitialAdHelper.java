/*
 * Shows an AdMob interstitial at most once per minute, and never within the first minute after
 * AppMgr's start time. Initialize must run first: it stores the context, builds the ad, and loads
 * the first ad when AdMob is on and an ad unit id is given. show saves the show time in AppMgr
 * settings, displays the ad, and loads the next ad once it closes.
 */
package com.zensania.funstories.model.logic;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class InterstitialAdHelper {
  private static final String SETTING_INTERSTITIAL_AD_LASTSHOW_TIME
      = "setting_interstitial_ad_lastshow_time";
  protected static Calendar showtimeAvailable;
  protected static Context context;
  protected static InterstitialAd interstitialAd;

  public static Boolean isInitialized(){
    return interstitialAd != null;
  }

  public static Boolean isShowAvailable(){
    return AppMgr.admobEnabled()
           && isInitialized()
           && interstitialAd.isLoaded()
           && Calendar.getInstance().after(showtimeAvailable);
  }

  public static void Initialize(Context cx, String adUnitId){
    context = cx;
    interstitialAd = new InterstitialAd(cx);
    // Grace period: ads become available one minute after AppMgr.getTimeLastRun. For example, a
    // start at 10:00:00 allows the first ad only after 10:01:00.
    showtimeAvailable = Calendar.getInstance();
    showtimeAvailable.setTime(AppMgr.getTimeLastRun());
    showtimeAvailable.add(Calendar.MINUTE, 1);

    // Without an id, or with AdMob off, no ad loads, so isLoaded stays false and show never
    // displays anything.
    if (adUnitId != null && AppMgr.admobEnabled()){
      interstitialAd.setAdUnitId(adUnitId);
      requestNewAd();
    }
  }

  public static Boolean show(final OnShowListener listener){
    if (isShowAvailable()){
      Calendar now = Calendar.getInstance();
      // A stored value of -1, the default passed here, means no ad has been shown yet.
      if (!isSametimeShow(now,
                          AppMgr.getSettingLong(context,
                              SETTING_INTERSTITIAL_AD_LASTSHOW_TIME, -1))){
        interstitialAd.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
            requestNewAd();
            // The listener runs here after the ad closes, or at the end of show when no ad is
            // displayed, so the caller can continue in either case.
            if(listener != null) {
              listener.onPostShow();
            }
          }
        });

        // Saved before the ad is displayed, so the one-minute gap counts from the moment of
        // display.
        AppMgr.setSettingLong(context,
                              SETTING_INTERSTITIAL_AD_LASTSHOW_TIME,
                              now.getTimeInMillis());
        interstitialAd.show();
        return true;
      }
    }
    if(listener != null) {
      listener.onPostShow();
    }
    return false;
  }

  private static void requestNewAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }

  private static Boolean isSametimeShow(Calendar now,
                                        long lastShowTime) {
    // A negative value means no ad was ever shown, so showing is allowed.
    if (lastShowTime < 0) {
      return false;
    }

    Calendar lastShowDate = new GregorianCalendar();
    lastShowDate.setTimeInMillis(lastShowTime);
    // Example: a last show at 12:00:00 gives a limit of 12:01:00. At 12:00:30 now is not after the
    // limit, so the result is true and the ad is blocked; at 12:01:01 the result is false.
    lastShowDate.add(Calendar.MINUTE, 1);
    if (now.after(lastShowDate)) {
      return false;
    }
    return true;
  }

  //on show listener
  public interface OnShowListener {
    void onPostShow();
  }
}
