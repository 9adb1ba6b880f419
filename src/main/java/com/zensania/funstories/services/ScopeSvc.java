/*
 * Loads the story database into the static scope and serves start requests on a single background
 * thread. onCreate queues an Initializer before any Worker, so each Worker runs only after
 * initialization has finished, whether it succeeded or not. A Worker chooses its action from the
 * START_TYPE extra: it sends an ACTION_GET_SCOPE broadcast, posts the daily random-story
 * notification, or opens the story chosen from that notification. Other code reads the shared
 * scope through isInitialized and the static field.
 */
package com.zensania.funstories.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.zensania.common.database.DbSQLite;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.actCategories.ActCategories;
import com.zensania.funstories.activities.actDescription.ActDescription;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Row;
import com.zensania.funstories.model.data.Scope;
import com.zensania.funstories.model.logic.AppDb;
import com.zensania.funstories.model.logic.AppMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScopeSvc extends Service {

    /**
     * Set only by Initializer once the database opens; stays null if both initialize attempts
     * fail.
     */
    public static Scope scope;
    public static final String ACTION_GET_SCOPE = "com.zensania.funstories.broadcast.action_get_scope";
    public static final String START_TYPE = "ScopeSvc_start_type";
    public static final String ROWID = "ScopeSvc_row_id";
    public static final int START_TYPE_NONE = 0;
    public static final int START_TYPE_SCOPE = 1;
    public static final int START_TYPE_DAILY = 2;
    /**
     * START_TYPE_DAILY comes from the alarm, and START_TYPE_DAILY_IMPL comes from tapping the
     * notification.
     */
    public static final int START_TYPE_DAILY_IMPL = 3;
    private Context context;
    private ExecutorService eService;

    public ScopeSvc() {}

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A single thread runs tasks in submission order, so Workers never touch scope
        // concurrently or before Initializer.
        eService = Executors.newFixedThreadPool(1);
        eService.execute(new Initializer());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        eService.execute(new Worker(intent));
        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Already queued tasks still run, but no new ones are accepted.
        eService.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Because scope is static, this stays true after the service is destroyed.
     */
    public static Boolean isInitialized() {
        return scope != null;
    }

    class Initializer implements Runnable {

        private DbSQLite db;
        private ArrayList<Integer> favoriteRowIds;
        private Map<Integer, List<Integer>> readedRowsData;

        @Override
        public void run() {

            db = new DbSQLite(context);
            if (db.initialize(new AppDb()))
                runFinally();
            else {
                // A failure on a database already at the current version is not retried from
                // assets; the exception ends this task.
                if (db.isActualVersion())
                    throw new RuntimeException();
                // Keep user data from the old database before replacing it
                if (db.isInitialized()) {
                    favoriteRowIds = Scope.getFavoriteRowsIds(db);
                    readedRowsData = Scope.getReadedRowsData(db);
                }
                // Replaces the database with the bundled copy, then tries once more; if that also
                // fails, scope stays null.
                db.copyFromAssets();
                if (db.initialize(new AppDb()))
                    runFinally();
            }
        }

        /**
         * Re-applies any favorites and read data saved from the old database to the new scope,
         * then clears the fields.
         */
        private void runFinally() {

            scope = new Scope(context, db);

            if (favoriteRowIds != null) {
                scope.setFavorite(favoriteRowIds, true);
                favoriteRowIds = null;
            }
            if (readedRowsData != null) {
                scope.setReaded(readedRowsData, true);
                readedRowsData = null;
            }
        }
    }

    class Worker implements Runnable {

        private final Intent intent;

        public Worker(Intent intent) {
            this.intent = intent;
        }

        @SuppressWarnings({"ConstantConditions", "unchecked"})
        @Override
        public void run() {
            // Any exception is swallowed and the request is dropped, including a
            // NullPointerException when scope is null.
            try {
                Row row;
                switch (intent.getIntExtra(START_TYPE, START_TYPE_NONE)) {
                    case START_TYPE_SCOPE : ScopeSvc.this.sendBroadcast(new Intent(ACTION_GET_SCOPE));
                            break;
                    case START_TYPE_DAILY :
                            // Skips the notification only when the app itself is reading the
                            // random category; a random session held by the service still gets a
                            // new notification.
                            if (scope.getCurrentReadCategoryId() != Category.TYPEID_RANDOM ||
                                    scope.getCurrentReaderId() != Scope.READER_APPLICATION) {
                                // The new session's first row is the story shown in the
                                // notification.
                                scope.startReadSession(Category.TYPEID_RANDOM, Scope.READER_SERVICE);
                                row = scope.getRow(Category.TYPEID_RANDOM, 0);
                                ((NotificationManager) context.getSystemService
                                        (Context.NOTIFICATION_SERVICE))
                                        .notify(0, new NotificationCompat.Builder(context)
                                                .setContentIntent(PendingIntent.getBroadcast(context,
                                                        1,
                                                        new Intent(context, DailyNotificationRcvr.class)
                                                                .putExtra(START_TYPE,
                                                                        START_TYPE_DAILY_IMPL)
                                                                .putExtra(ROWID, row.id),
                                                        PendingIntent.FLAG_UPDATE_CURRENT))
                                                .setContentTitle(AppMgr.getString(context,
                                                        R.string.pref_daily))
                                                .setContentText(row.description)
                                                .setSmallIcon(R.drawable.ic_launcher)
                                                .setDefaults(NotificationCompat.DEFAULT_ALL)
                                                .setAutoCancel(true).build());
                            }
                            break;
                    case START_TYPE_DAILY_IMPL :
                            // Three cases: with no random session, start one for the app and move
                            // the tapped row to the front (-1 if ROWID is absent); with a
                            // service-held random session, only hand it to the app; if the app
                            // already reads random, open nothing.
                            if (scope.getCurrentReadCategoryId() != Category.TYPEID_RANDOM) {
                                scope.startReadSession(Category.TYPEID_RANDOM, Scope.READER_APPLICATION);
                                scope.makeFirst(Category.TYPEID_RANDOM, intent.getIntExtra(ROWID, -1));
                            } else if (scope.getCurrentReaderId() != Scope.READER_APPLICATION)
                                scope.setCurrentReaderId(Scope.READER_APPLICATION);
                            else break;
                            // After makeFirst, row 0 is the tapped story.
                            row = scope.getRow(Category.TYPEID_RANDOM, 0);
                            // The stack is categories, then the random preview, then the
                            // description, so Back steps from the story to the preview and then to
                            // the categories.
                            ScopeSvc.this.startActivities(TaskStackBuilder.create(context)
                                    .addParentStack(ActCategories.class)
                                    .addNextIntent(new Intent(context, ActCategories.class))
                                    .addNextIntent(new Intent(context, ActPreview.class)
                                            .putExtra(ActPreview.VALUE_CATEGORY, Category.TYPEID_RANDOM))
                                    .addNextIntent(new Intent(context, ActDescription.class)
                                            .putExtra(ActDescription.VALUE_ROW, row)
                                            .putExtra(ActDescription.VALUE_CATEGORY_TYPEID, Category.TYPEID_RANDOM))
                                    .getIntents());
                            break;
                    default : break;
                }
            } catch (final Exception ignored) {}
        }
    }
}
