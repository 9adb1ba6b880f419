/*
 * A CursorLoader whose background load waits three seconds and then returns a null cursor. If the
 * wait is interrupted, the stack trace is printed and null is still returned.
 */
package com.zensania.funstories.model.logic;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import java.util.concurrent.TimeUnit;

/**
 * Загрузчик данных с курсора БД
 */
public class DbCursorLdr extends CursorLoader{
  public DbCursorLdr(Context context) {
    super(context);
  }

  @Override
  public Cursor loadInBackground() {
    Cursor ret = null;

    try {
      TimeUnit.SECONDS.sleep(3);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return ret;
  }
}
