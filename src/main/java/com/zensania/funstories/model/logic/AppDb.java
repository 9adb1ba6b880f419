/*
 * Describes the main database to the shared database code: it is the file db_main.s3db, shipped in
 * the assets under db/, and it is placed in the databases folder of the app's data directory. The
 * target version is 4.
 */
package com.zensania.funstories.model.logic;

import android.content.Context;

import com.zensania.common.database.IAppDb;

import java.io.File;

public class AppDb
				implements
					IAppDb {
  @Override
  public int getTargetVersion() {
    return 4;
  }

  @Override
  public String getFileName() {
    return "db_main.s3db"; //$NON-NLS-1$
  }

  @Override
  public String getFileFolderName() {
    return "databases"; //$NON-NLS-1$
  }
  @Override
  public String getAssetsPath() {
    return "db/" + getFileName(); //$NON-NLS-1$
  }
  @Override
  public String getSdPath(Context cx) {
    return AppMgr.getApplicationInfo(cx).dataDir
           + File.separator + this.getFileFolderName() + File.separator
           + this.getFileName();
  }
}
