/*
 * Decides when to offer the rate-the-app dialog, using two values in AppMgr's appsettings: a flag
 * that stops the offer for good, and the day of the month of the last offer. The dialog appears
 * when the flag is unset and either no day is stored or the current day is more than one away from
 * the stored day.
 */
package com.zensania.funstories.model.logic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zensania.funstories.R;

import java.util.Calendar;

/**
 * обработка показа формы оценки приложения
 */
public class VoteMarketMgr {
  private static final String SETTING_VOTE_MARKET = "setting_votemarket"; //$NON-NLS-1$
  private static final String SETTING_VOTE_MARKET_DATE = "setting_votemarket_day"; //$NON-NLS-1$

  //показывали ли раньше форму
  public static Boolean isFirstShowed(Context context)
  {
    //если день показа не сохранен, значит форму еще не показывали
    return (AppMgr.getSettingInt(context, SETTING_VOTE_MARKET_DATE) != 0);
  }

  //показать форму оценки, если она еще не была отклонена
  public static Boolean show(final Context context) {
    // Returns true only when the dialog was shown on this call.
    Boolean result = true;
    // Only the day of the month is used. The day is saved right after the dialog is shown, before
    // the user answers, because the builder's show returns without waiting for a click.
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    int lastShowDay = AppMgr.getSettingInt(context,
                                              SETTING_VOTE_MARKET_DATE);
    // Example: if the dialog was last shown on the 10th, it is suppressed on the 9th, 10th and
    // 11th, and appears again from the 12th, or on the 8th or earlier.
    if (AppMgr.getSettingBool(context, SETTING_VOTE_MARKET) == false
        && (!isFirstShowed(context)
            || currentDay < lastShowDay - 1
            || currentDay > lastShowDay + 1))
    {
      DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
              // Rate and Cancel both set the flag, which ends future offers; Later clears it, so
              // the day rule alone decides the next offer.
              AppMgr.setSettingBool(context,
                                    SETTING_VOTE_MARKET, true);
              AppMgr.showMarketPage();
              break;
            case DialogInterface.BUTTON_NEUTRAL:
              AppMgr.setSettingBool(context,
                                    SETTING_VOTE_MARKET, false);
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              AppMgr.setSettingBool(context,
                                    SETTING_VOTE_MARKET, true);
              break;
            }
          }
        };

      //диалог показа
      new AlertDialog.Builder(context)
        .setTitle(R.string.voteapp_title)
        .setMessage(R.string.voteapp_text)
        .setNeutralButton(R.string.later, handler)
        .setNegativeButton(R.string.cancel, handler)
        .setPositiveButton(R.string.ok, handler)
        .show();

      //Запоминаю день показа
      AppMgr.setSettingInt(context,SETTING_VOTE_MARKET_DATE,
                           currentDay);
    }
    else
    {
      result = false;
    }
    return result;
  }
}
