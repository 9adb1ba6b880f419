package com.zensania.funstories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zensania.common.utils.billing.IabHelper;
import com.zensania.funstories.model.logic.AppDb;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: each test is a fresh process of the app, which Robolectric hosts; AppStart
 * plays the OS's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps static fields from test to test; a new process starts without them.
        ScopeSvc.scope = null;
        AppStart.services.clear();
        IabHelper.clearPurchasesForTest();
        Field premium = AppMgr.class.getDeclaredField("premiumEnabled");
        premium.setAccessible(true);
        premium.set(null, false);
    }

    /** ScopeSvc started as the OS starts it, until its scope is loaded. */
    protected void loadScope() throws Exception {
        AppStart.startService(new Intent(app, ScopeSvc.class));
        settle(ScopeSvc::isInitialized);
    }

    /** The launcher screen, started as a user starts the app. */
    protected Activity launch() throws Exception {
        launched = AppStart.launch();
        return launched.get();
    }

    protected ActivityController<? extends Activity> launched;

    /** Builds the screen that the app started last, from the intent it started it with. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper and the OS's part until done holds. */
    protected static void settle(BooleanSupplier done) throws Exception {
        if (!AppStart.settle(done)) throw new AssertionError("not settled");
    }

    protected static void settle() throws Exception {
        AppStart.settle(() -> true);
    }

    /** The texts of the rows that a list shows, a line each. */
    protected static String rows(Activity activity, int listId) throws Exception {
        settle();
        RecyclerView list = activity.findViewById(listId);
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            ret.append(AppStart.texts(list.getChildAt(i))).append('\n');
        return ret.toString();
    }

    protected static View row(Activity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    /** The drawer's entry, tapped. */
    protected static void navigate(Activity activity, int itemId) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** The number that a query gives on the database file as it is stored. */
    protected int stored(String sql, String... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new AppDb().getSdPath(app), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @SuppressWarnings("deprecation")
    protected static Preference preference(Activity activity, String key) throws Exception {
        settle();
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** The preference's row, tapped. */
    @SuppressWarnings("deprecation")
    protected static void click(Activity activity, String key) throws Exception {
        preference(activity, key).performClick(
                ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen());
        settle();
    }

    protected static String snackbar(Activity activity) throws Exception {
        settle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
