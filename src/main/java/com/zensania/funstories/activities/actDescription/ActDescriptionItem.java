/*
 * Pages through the rows of one category, one page per row. The ViewPager asks for pages by
 * position, and getItem fetches the row at that position from ScopeSvc.scope and wraps it in a
 * RowHolder fragment that carries the Row in its arguments. setPrimaryItem passes each change of
 * the current fragment to the single registered listener, which ActDescription uses to track the
 * visible row. RowHolder draws the row's formatted full text and sets its bottom padding from the
 * floating-button preference.
 */
package com.zensania.funstories.activities.actDescription;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensania.funstories.R;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Row;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.ScopeSvc;

/**
 * App fragment for UI description.
 */
public class ActDescriptionItem extends FragmentStatePagerAdapter {
    //<editor-fold desc="Observer">

    /**
     * Page changed handler.
     */
    public interface OnPrimaryItemChangedListener {
        /**
         * Receives the fragment rather than the Row, and the listener reads the row through
         * getRow.
         */
        public void OnPrimaryItemChanged(RowHolder row);
    }
    public void setOnPrimaryItemChangedListener (OnPrimaryItemChangedListener handler){
        // Only one listener is kept; setting another replaces it.
        this.onPrimaryItemChangedListener = handler;
    }

    //</editor-fold>
    //<editor-fold desc="Fields">

    private OnPrimaryItemChangedListener onPrimaryItemChangedListener;
    /**
     * The last fragment reported as current; null until the first setPrimaryItem call.
     */
    private RowHolder rowHolder;
    private Category category;

    //</editor-fold>
    //<editor-fold desc="Public Properties">

    public RowHolder getRowHolder(){
        return this.rowHolder;
    }

    //</editor-fold>
    //<editor-fold desc="Override: FragmentStatePagerAdapter">

    public ActDescriptionItem(FragmentManager fm, Category category) {
        super(fm);
        this.category = category;
    }

    @Override
    public int getCount() {
        // Read on every call, so after notifyDataSetChanged the page count follows any change to
        // category.rowsCount.
        return this.category.rowsCount;
    }
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and the state adapter may ask again for a position
        // whose fragment was destroyed.
        return RowHolder.create(ScopeSvc.scope.getRow(this.category.typeId, position));
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Set selected fragment and send notification
        if (this.rowHolder != object) {
            this.rowHolder = (RowHolder) object;
            if (this.onPrimaryItemChangedListener != null)
                this.onPrimaryItemChangedListener.OnPrimaryItemChanged(this.rowHolder);
        }

        // The base adapter still has to run so it can set menu visibility and the user-visible
        // hint on the current fragment.
        super.setPrimaryItem(container, position, object);
    }

    //</editor-fold>
    //<editor-fold desc="RowHolder : Fragment">

    /**
     * Row holder.
     */
    public static class RowHolder extends Fragment {
        //<editor-fold desc="Constants">

        private static final String SECTION_ROW = "section_row";

        //</editor-fold>
        //<editor-fold desc="Public Properties">

        public Row getRow() {
            // Reads from the arguments set in create, which stay with the fragment when it is
            // recreated.
            return getArguments().getParcelable(SECTION_ROW);
        }

        //</editor-fold>
        //<editor-fold desc="Public">

        public static RowHolder create(Row row) {
            RowHolder fragment = new RowHolder();
            Bundle args = new Bundle();
            args.putParcelable(SECTION_ROW, row);
            // Arguments are attached before the fragment is added, which is what getRow relies on.
            fragment.setArguments(args);
            return fragment;
        }

        //</editor-fold>
        //<editor-fold desc="Override: Fragment">

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.act_description_item, container, false);

            // Write formatted text to label
            final TextView tv = rootView.findViewById(R.id.section_label);
            tv.setText(getRow().getFullTextFormatted());

            // Setup text padding bottom
            tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(),
                    AppMgr.getPreferenceBool("pref_description_fab_hide") ?
                            AppMgr.getDimenInt(R.dimen.text_margin) : AppMgr.getDimenInt(R.dimen.text_margin_fab)
            );

            return rootView;
        }

        //</editor-fold>
    }

    //</editor-fold>
}
