/*
 * Wraps IabHelper for in-app billing. The constructor starts setup, and only a successful setup
 * triggers an inventory query. Inventory and purchase results may activate premium in AppMgr or
 * consume the two beer products; each consumption shows a thanks dialog. OnIabRefreshListener is
 * then told to refresh. Purchases begun with launchPurchase complete only when the host activity
 * passes its results to handleResult. After release the helper is null and every callback returns
 * early, so late results are ignored.
 */
package com.zensania.funstories.model.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zensania.common.utils.billing.IabHelper;
import com.zensania.common.utils.billing.IabResult;
import com.zensania.common.utils.billing.Inventory;
import com.zensania.common.utils.billing.Purchase;
import com.zensania.funstories.R;

/**
 * Действия с платежами
 */
public class Iab {
  /** обработчик получения списка покупок */
  private IabHelper.QueryInventoryFinishedListener iabGotInventoryListener
      = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(IabResult result,
        Inventory inventory) {
      // Results can arrive after release; a null helper means they are dropped.
      if (iabHelper == null) return;

      // A failed query leaves premium and any pending consumptions untouched.
      if (result.isFailure()) {
        //запрос списка покупок не удался
      } else {
        //Проверяю на наличие премиум-обновления приложения
        Purchase premiumPurchase = inventory.getPurchase(AppMgr.getString(R.string.app_sku_premium));
        // Premium is not consumed, so owning it turns the in-memory premium flag on again each
        // time the inventory is read.
        if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
          //Говорю, что пользователь имеет премиум-обновление
          AppMgr.activatePremium();
        }
        // Called after the premium check, so the listener sees the updated flag; it runs before
        // any consumption below finishes.
        refreshListener.onIabRefresh();

        //Проверяю, нет ли необработанных покупок. Если есть, их надо потребить.
        Purchase mConsumablePurchase = inventory.getPurchase(AppMgr.getString(R.string.app_sku_beer));
        // A beer product still owned means an earlier purchase was never consumed. Consuming it
        // lets it be bought again and leads to the thanks dialog.
        if (mConsumablePurchase != null && verifyDeveloperPayload(mConsumablePurchase)) {
          iabHelper.consumeAsync(inventory.getPurchase(AppMgr.getString(R.string.app_sku_beer)),
                               iabConsumeFinishedListener);
        }

        mConsumablePurchase = inventory.getPurchase(AppMgr.getString(R.string.app_sku_beer_couple));
        if (mConsumablePurchase != null && verifyDeveloperPayload(mConsumablePurchase)) {
          iabHelper.consumeAsync(inventory.getPurchase(AppMgr.getString(R.string.app_sku_beer_couple)),
                               iabConsumeFinishedListener);
        }
      }
    }
  };

  /** обработчик завершения покупки */
  private IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener =
      new IabHelper.OnIabPurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(IabResult result,
                                      Purchase purchase)  {
      // The failure check comes before the payload check, so verification only ever sees
      // successful purchases.
      if ((iabHelper == null)
          || result.isFailure()
          || !verifyDeveloperPayload(purchase)) {
        return;
      }

      //Потребляю пиво только
      if (purchase.getSku().equals(AppMgr.getString(R.string.app_sku_beer))
         || purchase.getSku().equals(AppMgr.getString(R.string.app_sku_beer_couple))) {
        // Consumption finishes asynchronously in iabConsumeFinishedListener, which shows the
        // thanks dialog and refreshes.
        iabHelper.consumeAsync(purchase, iabConsumeFinishedListener);
      }

      if (purchase.getSku().equals(AppMgr.getString(R.string.app_sku_premium))) {
        //Запоминаю, что премиум-обновление куплено
        AppMgr.activatePremium();

        //Выводим сообщение благодарности об обновлении
          AlertDialog.Builder bld = new AlertDialog.Builder(AppMgr.getCurrentContext());
          bld.setMessage(R.string.iab_premium_congrat);
          bld.setNeutralButton(R.string.ok, null);
          bld.create().show();

          //Говорю, что надо обновить признаки покупок
          refreshListener.onIabRefresh();
      }
    }
  };

  /** подтверждаю покупку продукта */
  private IabHelper.OnConsumeFinishedListener iabConsumeFinishedListener =
      new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      // A failed consumption skips both the dialog and the refresh.
      if ((iabHelper == null) || (!result.isSuccess())) {
        return;
      }

      if (purchase.getSku().equals(AppMgr.getString(R.string.app_sku_beer))
          || purchase.getSku().equals(AppMgr.getString(R.string.app_sku_beer_couple))) {
        AlertDialog.Builder bld = new AlertDialog.Builder(AppMgr.getCurrentContext());
        bld.setMessage("Thank you for beer!");
        bld.setNeutralButton(R.string.ok, null);
        bld.create().show();
      }
      // Runs for every successful consumption, whatever the SKU.
      refreshListener.onIabRefresh();
    }
  };

  private IabHelper iabHelper = null;
  private OnIabRefreshListener refreshListener = null;

  // CONSTRUCTS
  public Iab(OnIabRefreshListener listener) {
    refreshListener = listener;

    // Built on the application context with the public key from resources; setup then finishes
    // asynchronously.
    iabHelper = new IabHelper(AppMgr.getApplicationContext(),
                              AppMgr.getString(R.string.app_rsa_key));
    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        // The helper may have been released before setup finished.
        if (result.isSuccess() && iabHelper != null) {
          iabHelper.queryInventoryAsync(iabGotInventoryListener);
          }
        }
    });
  }

  //завершить работу с IAB
  public void release() {
    if (iabHelper != null) iabHelper.dispose();
    // A second call only sets the already-null helper to null again.
    iabHelper = null;
  }

  //купить товар (10001 - код запроса покупки)
  public void launchPurchase(Activity act, String sku) {
    // 10001 is the request code that the activity's onActivityResult receives for this flow; the
    // result reaches iabPurchaseFinishedListener only through handleResult.
    iabHelper.launchPurchaseFlow(act, sku, 10001,
                                 iabPurchaseFinishedListener);
  }

  //вернуть результат обработки
  // (необходимо поместить в onActivityResult после запуска покупки)
  public boolean handleResult(int requestCode, int resultCode, Intent data) {
    return iabHelper.handleActivityResult(requestCode, resultCode, data);
  }

  /** проверка данных для Дева о покупке */
  private boolean verifyDeveloperPayload(Purchase p) {
    p.getDeveloperPayload();

    //данные из поля DeveloperPayload не проверяются
    return true;
  }

  //IAB Helper listener
  public interface OnIabRefreshListener {
    /**
     * Called from the billing callbacks after premium or consumption state may have changed.
     */
    void onIabRefresh();
  }
}
