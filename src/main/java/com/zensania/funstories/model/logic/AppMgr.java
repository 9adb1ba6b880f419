/*
 * Static helper hub for the app. It holds a shared context, reads resources, stores values in two
 * SharedPreferences files, and reports package and device facts. It also starts market, share,
 * mail and clipboard actions. Every no-argument overload goes through currentContext, so
 * setCurrentContext must be called before any of them; the overloads that take a Context work
 * without it. Premium state lives only in a static flag, so it starts false in each new process
 * until activatePremium is called again. Switches such as advertising come from string resources
 * parsed as booleans.
 */
package com.zensania.funstories.model.logic;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zensania.funstories.R;

import java.util.Date;

public class AppMgr {
  /**
   * Captured when the class is first loaded, so it marks roughly the start of the process;
   * InterstitialAdHelper measures its one-minute grace period from this value.
   */
  private static Date timeLastRun = new Date();

  //пользователь купил премиум
  public static boolean premiumEnabled() {
    return AppMgr.premiumEnabled;
  }
  /**
   * Kept in memory only; nothing in this class writes it to storage.
   */
  private static boolean premiumEnabled = false;

  //пользователь купил премиум
  public static void activatePremium() {
    AppMgr.premiumEnabled = true;
  }

  //приложение, в принципе, поддерживает рекламу
  public static boolean advertisingEnabled() {
    // Premium turns ads off first. After that, Boolean.parseBoolean yields true only for the text
    // true in any letter case, so any other resource value also turns ads off.
    return !premiumEnabled() &&
           Boolean.parseBoolean(getString(R.string.app_ad_enabled));
  }

  //приложение поддерживает рекламу admob
  public static boolean admobEnabled() {
    // Requires both the general ad switch and the AdMob-specific resource flag to be true.
    return advertisingEnabled() &&
           Boolean.parseBoolean(getString(R.string.app_ad_admob_enabled));
  }

  public static boolean isEmulator() {
    // Heuristic check on build properties: any single match, such as a fingerprint starting with
    // generic or a Genymotion manufacturer, counts as an emulator.
    return Build.FINGERPRINT.startsWith("generic")
           || Build.FINGERPRINT.startsWith("unknown")
           || Build.MODEL.contains("google_sdk")
           || Build.MODEL.contains("Emulator")
           || Build.MODEL.contains("Android SDK built for x86")
           || Build.MANUFACTURER.contains("Genymotion")
           || ( Build.BRAND.startsWith("generic")
                && Build.DEVICE.startsWith("generic"))
           || "google_sdk".equals(Build.PRODUCT); //$NON-NLS-1$
  }

  /** текущее время запуска программы */
  public static Date getTimeLastRun() {
    return AppMgr.timeLastRun;
  }

  /** текущая дата установки программы */
  public static Date getTimeFirstInstall() {
    return getTimeFirstInstall(getApplicationContext());
  }

  /** текущая дата установки программы */
  public static Date getTimeFirstInstall(Context cx) {
    // firstInstallTime is milliseconds since the epoch, wrapped directly into a Date.
    return new Date(getPackageInfo(cx).firstInstallTime);
  }

  /** дата последнего обновления программы */
  public static Date getTimeLastUpdate() {
    return getTimeLastUpdate(getApplicationContext());
  }

  /** дата последнего обновления программы */
  public static Date getTimeLastUpdate(Context cx) {
    return new Date(getPackageInfo(cx).lastUpdateTime);
  }

  // PackageInfo
  public static PackageInfo getPackageInfo() {
    return getPackageInfo(getApplicationContext());
  }
  // PackageInfo
  public static PackageInfo getPackageInfo(Context cx) {
    // Any exception from the package lookup is swallowed, leaving the result null.
    PackageInfo ret = null;
    try {
      ret = getPackageMgr(cx).getPackageInfo(getPackageName(cx), 0);
    } catch (Exception e) {
    }
    return ret;
  }

  // PackageMgr
  public static PackageManager getPackageMgr() {
    return getPackageMgr(getApplicationContext());
  }
  // PackageMgr
  public static PackageManager getPackageMgr(Context cx) {
    return cx.getPackageManager();
  }

  /**
   * текущий контекст
   */
  public static void setCurrentContext(Context cx) {
    currentContext = cx;
  } // setCurrentContext
  /**
   * Shared by every no-argument overload; it holds whatever context was set last and is null until
   * setCurrentContext runs.
   */
  private static Context currentContext;
  public static Context getCurrentContext() {
    return currentContext;
  } // getCurrentContext
  public static Context getApplicationContext() {
    // Dereferences currentContext, so it throws if setCurrentContext has not been called yet.
    return currentContext.getApplicationContext();
  } // getApplicationContext
  /**
   * The Context overloads each resolve through the application context of the given context; the
   * passed context is not stored.
   */
  public static Context getApplicationContext(Context cx) {
    return cx.getApplicationContext();
  } // getApplicationContext

  //Название приложения
  public static String getApplicationName() {
    return getString(getCurrentContext().getApplicationInfo().labelRes);
  }
  //Название приложения
  public static String getApplicationName(Context cx) {
    return getString(cx, cx.getApplicationInfo().labelRes);
  }
  //Ссылка на приложение в интернете
  public static String getApplicationDesktopUrl() {
    return getString(R.string.app_url);
  }
  //com.something.application
  public static String getPackageName() {
    return getApplicationContext().getPackageName();
  }
  //com.something.application
  public static String getPackageName(Context cx) {
    return getApplicationContext(cx).getPackageName();
  }
  public static String getPublisherName() {
    return getString(R.string.app_pub_name);
  }
  //info
  public static ApplicationInfo getApplicationInfo() {
    return getApplicationContext().getApplicationInfo();
  }
  //info
  public static ApplicationInfo getApplicationInfo(Context cx) {
    return getApplicationContext(cx).getApplicationInfo();
  }

  //получение ресурсов
  public static String getString(int id) {
    return getCurrentContext().getResources().getString(id);
  }
  public static String getString(Context cx, int id) {
    return cx.getResources().getString(id);
  }
  public static float getDimenFloat(int id) {
    return getCurrentContext().getResources().getDimension(id);
  }
  public static float getDimenFloat(Context cx, int id) {
    return cx.getResources().getDimension(id);
  }
  public static int getDimenInt(int id) {
    // The cast truncates toward zero: a dimension of 12.7 pixels becomes 12.
    return (int) getDimenFloat(id);
  }
  public static int getDimenInt(Context cx, int id) {
    return (int) getDimenFloat(cx, id);
  }

  // СОХРАНЕНИЕ ДАННЫХ
  public static SharedPreferences getSettings() {
    // Private file named appsettings, kept apart from the default preferences behind
    // getPreferences; a key stored with setSetting is not visible through getPreference.
    return getApplicationContext().getSharedPreferences("appsettings", //$NON-NLS-1$
                                                        Context.MODE_PRIVATE);
  }
  public static SharedPreferences getSettings(Context cx) {
    return getApplicationContext(cx).getSharedPreferences("appsettings", //$NON-NLS-1$
                                                          Context.MODE_PRIVATE);
  }
  public static String getSetting(String key) {
    // A missing key reads as an empty string. The boolean, int and long readers below return
    // false, 0 or the given default instead.
    return getSettings().getString(key, ""); //$NON-NLS-1$
  }
  public static String getSetting(Context cx, String key) {
    return getSettings(cx).getString(key, ""); //$NON-NLS-1$
  }
  public static void setSetting(String key, String str) {
    // commit writes synchronously on the calling thread before returning, so the value is on disk
    // when this method ends.
    getSettings().edit().putString(key, str).commit();
  }
  public static void setSetting(Context cx, String key, String str) {
    getSettings(cx).edit().putString(key, str).commit();
  }
  public static Boolean getSettingBool(String key) {
    // The stored primitive is boxed into a Boolean; a missing key reads as false.
    return getSettings().getBoolean(key, false);
  }
  public static Boolean getSettingBool(Context cx, String key) {
    return getSettings(cx).getBoolean(key, false);
  }
  public static void setSettingBool(String key, Boolean val) {
    getSettings().edit().putBoolean(key, val).commit();
  }
  public static void setSettingBool(Context cx, String key, Boolean val) {
    getSettings(cx).edit().putBoolean(key, val).commit();
  }
  public static int getSettingInt(String key) {
    return getSettings().getInt(key, 0);
  }
  public static int getSettingInt(String key, int def) {
    return getSettings().getInt(key, def);
  }
  public static int getSettingInt(Context cx, String key) {
    return getSettings(cx).getInt(key, 0);
  }
  public static int getSettingInt(Context cx, String key, int def) {
    return getSettings(cx).getInt(key, def);
  }
  public static void setSettingInt(String key, int value) {
    getSettings().edit().putInt(key, value).commit();
  }
  public static void setSettingInt(Context cx, String key, int value) {
    getSettings(cx).edit().putInt(key, value).commit();
  }
  public static long getSettingLong(String key) {
    // Longs have their own getters; reading a key that was stored as a different type throws
    // ClassCastException.
    return getSettings().getLong(key, 0);
  }
  public static long getSettingLong(String key, long def) {
    return getSettings().getLong(key, def);
  }
  public static long getSettingLong(Context cx, String key) {
    return getSettings(cx).getLong(key, 0);
  }
  public static long getSettingLong(Context cx, String key, long def) {
    return getSettings(cx).getLong(key, def);
  }
  public static void setSettingLong(String key, long value) {
    getSettings().edit().putLong(key, value).commit();
  }
  public static void setSettingLong(Context cx, String key, long value) {
    getSettings(cx).edit().putLong(key, value).commit();
  }

  //ESSENTIAL METHODS
  //камера в телефоне присутствует
  public static boolean hasCamera() {
    return getApplicationContext().getPackageManager()
                                  .hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }
  //камера в телефоне присутствует
  public static boolean hasCamera(Context cx) {
    // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera reports
    // false.
    return getApplicationContext(cx).getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }
  //LED в телефоне присутствует
  public static boolean hasFlash() {
    return getApplicationContext().getPackageManager()
                                  .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }
  //LED в телефоне присутствует
  public static boolean hasFlash(Context cx) {
    return getApplicationContext(cx).getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  //УПРАВЛЕНИЕ НАСТРОЙКАМИ
  //получить
  public static SharedPreferences getPreferences() {
    // This is the package's default preferences file, the one preference screens normally use. It
    // is distinct from appsettings.
    return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  }
  public static SharedPreferences getPreferences(Context cx) {
    return PreferenceManager.getDefaultSharedPreferences(getApplicationContext(cx));
  }
  //свойства
  public static void setPreference(String key, String val) {
    // Uses a separate editor and commit, which has the same synchronous effect as setSetting.
    SharedPreferences.Editor ed = getPreferences().edit();
    ed.putString(key, val);
    ed.commit();
  }
  public static void setPreference(Context cx, String key, String val) {
    SharedPreferences.Editor ed = getPreferences(cx).edit();
    ed.putString(key, val);
    ed.commit();
  }
  public static String getPreference(String key) {
    return getPreferences().getString(key, ""); //$NON-NLS-1$
  }
  public static String getPreference(Context cx, String key) {
    return getPreferences(cx).getString(key, ""); //$NON-NLS-1$
  }
  //свойства
  public static void setPreferenceBool(String key, Boolean val) {
    SharedPreferences.Editor ed = getPreferences().edit();
    ed.putBoolean(key, val);
    ed.commit();
  }
  public static void setPreferenceBool(Context cx, String key, Boolean val) {
    SharedPreferences.Editor ed = getPreferences(cx).edit();
    ed.putBoolean(key, val);
    ed.commit();
  }
  public static Boolean getPreferenceBool(String key) {
    return getPreferences().getBoolean(key, false);
  }
  public static Boolean getPreferenceBool(Context cx, String key) {
    return getPreferences(cx).getBoolean(key, false);
  }
  //свойства
  public static void setPreferenceInt(String key, int val) {
    SharedPreferences.Editor ed = getPreferences().edit();
    ed.putInt(key, val);
    ed.commit();
  }
  public static void setPreferenceInt(Context cx, String key, int val) {
    SharedPreferences.Editor ed = getPreferences(cx).edit();
    ed.putInt(key, val);
    ed.commit();
  }
  public static int getPreferenceInt(String key) {
    // A missing key reads as 0, with no overload for a custom default here.
    return getPreferences().getInt(key, 0);
  }
  public static int getPreferenceInt(Context cx, String key) {
    return getPreferences(cx).getInt(key, 0);
  }

  //ДЕЙСТВИЯ
  public static void showMarketPage() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Opens the store listing for this package id through a market: URI, which needs an installed
    // app that handles that scheme.
    intent.setData(Uri.parse("market://details?id=" + getPackageName())); //$NON-NLS-1$
    getCurrentContext().startActivity(intent);
  }

  public static void showMarketListPage() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Searches the store for the publisher name taken from resources; the name is appended to the
    // query as is.
    intent.setData(Uri.parse("market://search?q=pub:" //$NON-NLS-1$
                             + getPublisherName()));
    getCurrentContext().startActivity(intent);
  }

  public static void shareText(String str) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, str);
    intent.setType("text/plain");
    // Wraps the send intent in a chooser titled from resources, so the user picks the target app
    // each time.
    getCurrentContext().startActivity(Intent.createChooser(intent,
                                                           getString(R.string.share_title)));
  }

  public static void sendEmail(String toEmail, String subject, String body) {
    // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the address is appended to
    // the URI as is.
    Intent intent = new Intent(Intent.ACTION_SENDTO,
                               Uri.parse("mailto:" + toEmail)); //$NON-NLS-1$
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    getCurrentContext().startActivity(Intent.createChooser(intent,
                                                           getString(R.string.email_title)));
  }

  public static void contactUs() {
    // Mails the publisher address from resources, with the app name as the subject and an empty
    // body.
    sendEmail(getString(R.string.app_pub_email), getApplicationName(), ""); //$NON-NLS-1$
  }

  public static void shareApp() {
    // The message is a fixed Russian phrase, followed by the quoted app name and the app's web
    // link from resources.
    shareText("Зацени крутое приложение '" //$NON-NLS-1$
              + getApplicationName() + "' "
              + getApplicationDesktopUrl());
  }

  //скопировать в буфер обмена
  public static void copyToClipboard(CharSequence text) {
    copyToClipboard("", text); //$NON-NLS-1$
  }

  //скопировать в буфер обмена
  public static void copyToClipboard(CharSequence label, CharSequence text) {
    // Below Honeycomb (API 11) only the older text ClipboardManager exists, which takes plain text
    // without a label. Newer versions wrap the label and text in a ClipData.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      android.text.ClipboardManager clipboard
                = (android.text.ClipboardManager) getCurrentContext().getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    } else {
      android.content.ClipboardManager clipboard
                = (android.content.ClipboardManager) getCurrentContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(label, text);
      clipboard.setPrimaryClip(clip);
    }
  }

  public static void finishApp() {
    // Ends the app by killing its own process at once, with no normal activity teardown.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(1);
  }
}
