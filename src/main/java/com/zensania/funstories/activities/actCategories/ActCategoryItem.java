/*
 * Adapter that shows one row per Category from a list supplied by ActCategories. Each row shows
 * the category name and its read and total row counts. A tap shows an interstitial, then starts a
 * read session for that category and opens ActPreview.
 */
package com.zensania.funstories.activities.actCategories;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensania.funstories.R;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Scope;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.model.logic.InterstitialAdHelper;
import com.zensania.funstories.services.ScopeSvc;

import java.util.ArrayList;

public class ActCategoryItem extends RecyclerView.Adapter<ActCategoryItem.ViewHolder>
{
    /**
     * Used as given: positions index this list directly, so its order is the display order.
     */
    private ArrayList<Category> dataProvider;
    private int layoutResourceId;

    public ActCategoryItem(Context context, ArrayList<Category> dataProvider, int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        this.dataProvider = dataProvider;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(layoutResourceId,viewGroup,false);
        // The inflating context goes to the holder, which later uses it to start ActPreview.
        return new ViewHolder(context,view);
    }

    @Override
    public void onBindViewHolder(ActCategoryItem.ViewHolder viewHolder, int position) {
        viewHolder.refresh(getItem(position));
    }

    @Override
    public int getItemCount() {
        return dataProvider.size();
    }

    public Category getItem(int position)
    {
        return dataProvider.get(position);
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final View rootView;
        private final TextView labelHeader;
        private final TextView labelDescription;
        /**
         * Set at bind time, so a click always acts on the category last bound to this holder.
         */
        private int categoryTypeId;
        private Context context;

        public ViewHolder(Context context, View itemView)
        {
            super(itemView);
            this.context = context;
            rootView = itemView;
            rootView.setOnClickListener(this);
            labelHeader = itemView.findViewById(R.id.lbl_name);
            labelDescription = itemView.findViewById(R.id.lbl_description);
        }

        public void refresh(Category data)
        {
            categoryTypeId = data.typeId;
            labelHeader.setText(AppMgr.getString(R.string.categoryItem_header)+" - "+data.name);
            // The subtitle format receives the read count first, then the total, e.g. 3 and 10.
            labelDescription.setText(String.format(AppMgr.getString(context,R.string.act_categories_item_subtitle),data.readedRowsCount,data.rowsCount));
        }

        @Override
        public void onClick(View view)
        {
            // The read session starts and ActPreview opens only after the ad helper calls
            // onPostShow.
            InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                @Override
                public void onPostShow() {
                    ScopeSvc.scope.startReadSession(categoryTypeId,Scope.READER_APPLICATION);
                    context.startActivity(new Intent(AppMgr.getCurrentContext(),ActPreview.class)
                            .putExtra(ActPreview.VALUE_CATEGORY,categoryTypeId));
                }
            });
        }
    }
}
