package com.zensania.funstories.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;

import com.zensania.funstories.AppStart;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.model.logic.AppDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class CategoriesTest extends AppTest {
    static String rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_categories);
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            ret.append(AppStart.texts(list.getChildAt(i))).append('\n');
        return ret.toString();
    }

    @Test
    public void firstStartCopiesTheDatabaseAndListsCategories() throws Exception {
        Activity activity = AppStart.launch();

        assertTrue(new File(new AppDb().getSdPath(app)).exists());
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals("Categories", activity.getTitle());
        assertEquals("Category - At school | Read 0 of 5\n"
                + "Category - Animals | Read 0 of 5\n"
                + "Category - At work | Read 0 of 4\n"
                + "Category - Family | Read 0 of 4\n", rows(activity));
    }
}
