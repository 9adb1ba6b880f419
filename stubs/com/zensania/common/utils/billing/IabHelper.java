// Stand-in for the in-app billing helper. It talks to no store and answers unpaid:
// setup succeeds, the inventory holds no purchase and a purchase flow ends without one.
// Answers come later on the main thread; after dispose() none is delivered.
// Only a test's own call to addPurchaseForTest() puts a purchase into it.
// It does not start the store's purchase screen, check the key or verify signatures.
package com.zensania.common.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
  private static final int RESULT_OK = 0;
  private static final int RESULT_NOT_BOUGHT = 1;

  /** purchases owned; filled only by a test */
  private static final Map<String, Purchase> owned = new HashMap<>();

  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean disposed = false;

  public IabHelper(Context context, String base64Key) {
  }

  /** test only: the user owns this purchase */
  public static void addPurchaseForTest(Purchase p) {
    synchronized (owned) {
      owned.put(p.getSku(), p);
    }
  }

  /** test only: the user owns nothing */
  public static void clearPurchasesForTest() {
    synchronized (owned) {
      owned.clear();
    }
  }

  public void startSetup(final OnIabSetupFinishedListener listener) {
    post(new Runnable() {
      @Override
      public void run() {
        listener.onIabSetupFinished(new IabResult(RESULT_OK));
      }
    });
  }

  public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
    final Inventory inventory;
    synchronized (owned) {
      inventory = new Inventory(owned);
    }
    post(new Runnable() {
      @Override
      public void run() {
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK), inventory);
      }
    });
  }

  public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                 final OnIabPurchaseFinishedListener listener) {
    final Purchase purchase;
    synchronized (owned) {
      purchase = owned.get(sku);
    }
    final IabResult result = new IabResult(purchase != null ? RESULT_OK : RESULT_NOT_BOUGHT);
    post(new Runnable() {
      @Override
      public void run() {
        listener.onIabPurchaseFinished(result, purchase);
      }
    });
  }

  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    synchronized (owned) {
      owned.remove(purchase.getSku());
    }
    post(new Runnable() {
      @Override
      public void run() {
        listener.onConsumeFinished(purchase, new IabResult(RESULT_OK));
      }
    });
  }

  /** no purchase screen is started, so no activity result is ours */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public void dispose() {
    disposed = true;
    handler.removeCallbacksAndMessages(null);
  }

  private void post(final Runnable answer) {
    if (disposed) return;
    handler.post(answer);
  }

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }
}
