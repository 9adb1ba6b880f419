/*
 * Describes one bundled database: its asset source, its device path, and the version DbSQLite
 * requires.
 */
package com.zensania.common.database;

import android.content.Context;

@SuppressWarnings("unused")
public interface IAppDb {
    String getFileFolderName();
    String getFileName();
    String getAssetsPath();
    String getSdPath(Context context);

    int getTargetVersion();
}
