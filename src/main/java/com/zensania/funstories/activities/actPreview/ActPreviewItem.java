/*
 * Shows a category's rows as a RecyclerView feed, with an ad inserted at fixed intervals when ads
 * are enabled. Adapter positions are split into ad slots and row slots by the same modulo rule in
 * isAdmobPosition, which drives getItemViewType, getItemCount and the position-to-row mapping in
 * cleanPosition. Row holders are filled from ScopeSvc.scope through refresh and handle their own
 * clicks: opening the detail screen behind an interstitial, copying, sharing and toggling
 * favorites. Ad holders load their banner once, when they are created.
 */
package com.zensania.funstories.activities.actPreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.ActPreferences;
import com.zensania.funstories.activities.actDescription.ActDescription;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Scope;
import com.zensania.funstories.model.data.Row;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.model.logic.InterstitialAdHelper;
import com.zensania.funstories.model.logic.VoteMarketMgr;
import com.zensania.funstories.services.ScopeSvc;

public class ActPreviewItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_NORMAL = 1;
    public static final int VIEW_TYPE_ADMOB = 2;
    /**
     * Looked up once in the constructor by type id, so rowsCount and typeId reflect that shared
     * Category object.
     */
    private Category category;
    /**
     * Anchor for the favorites snackbars shown by the holders.
     */
    private View rootView;
    private Context context;

    public ActPreviewItem(Context context, View rootView, int categoryTypeId) {
        this.context = context;
        this.rootView = rootView;
        this.category = ScopeSvc.scope.getCategory(categoryTypeId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View itemView = inflater.inflate(R.layout.act_preview_item, parent, false);
                holder = new ViewHolder(context, itemView);
                break;
            case VIEW_TYPE_ADMOB:
                View adItemView = inflater.inflate(R.layout.act_preview_item_ad, parent, false);
                holder = new ViewHolderAd(context, adItemView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_NORMAL:
                ((ViewHolder) holder).refresh(ScopeSvc.scope.getRow(category.typeId, cleanPosition(position)));
                break;
            case VIEW_TYPE_ADMOB:
                // Nothing to bind here, because ViewHolderAd loads its ad in its constructor.
                break;
        }

    }

    // Ad slot interval depends on the configured feed item size
    private int getAdmobPosition() {
        switch (ActPreferences.getFeedItemSize()) {
            case 1:
                return 14;
            case 3:
                return 12;
            case 5:
                return 10;
            case Integer.MAX_VALUE:
                return 8;
        }

        // Any other feed size, including an unknown one, falls back to the densest interval.
        return 8;
    }

    // Converts an adapter position into a row index by skipping ad slots
    private int cleanPosition(int dirtyPosition) {
        int admobCount = 0;
        // Runs in linear time on every bind, counting ad slots strictly before the position; with
        // interval 14 and position 30, slots 13 and 27 count, giving row 28.
        for (int i = 0; i < dirtyPosition; i++) {
            if (isAdmobPosition(i)) {
                admobCount++;
            }
        }

        return dirtyPosition - admobCount;
    }

    private boolean isAdmobPosition(int position) {
        // Slots are zero-based, so with interval 14 the ads sit at positions 13, 27, 41 and so on;
        // when ads are disabled no position is an ad.
        return AppMgr.admobEnabled() && (position + 1) % getAdmobPosition() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isAdmobPosition(position) ? VIEW_TYPE_ADMOB : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        int size = category.rowsCount;
        int admobs = 0;
        if (AppMgr.admobEnabled()) {
            // Every Nth position is an ad, so each ad follows N - 1 rows. For 30 rows and
            // interval 14 this gives 30 / 13 = 2, so there are 32 items, with ads at 13 and 27.
            admobs = category.rowsCount / (getAdmobPosition() - 1);
        }
        return size + admobs;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Context context;
        private final View itemView;
        private final ImageButton btnFavorites;
        private final ImageButton btnClipboard;
        private final ImageButton btnShare;
        private final TextView lblIndex;
        private final TextView lblName;
        private final TextView lblDescription;
        private final ImageView imgChevron;
        private final RelativeLayout actionPanel;
        /**
         * Set by refresh, and read later by onClick to know which row was tapped.
         */
        private Row row;

        /**
         * Every button and the whole item share this holder as click listener, and onClick tells
         * them apart by view identity and id.
         */
        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            btnFavorites = itemView.findViewById(R.id.btn_favorites);
            btnFavorites.setOnClickListener(this);
            btnClipboard = itemView.findViewById(R.id.btn_clipboard);
            btnClipboard.setOnClickListener(this);
            btnShare = itemView.findViewById(R.id.btn_share);
            btnShare.setOnClickListener(this);
            lblIndex = itemView.findViewById(R.id.lbl_index);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblDescription = itemView.findViewById(R.id.lbl_description);
            imgChevron = itemView.findViewById(R.id.img_chevron);
            actionPanel = itemView.findViewById(R.id.action_panel);
        }

        public void refresh(Row data) {
            this.row = data;
            // Row numbers are zero-based, so num 0 is shown as #1.
            lblIndex.setText("#" + (row.num + 1));
            lblName.setText(ScopeSvc.scope.getCategory(row.typeId).name);
            int feedItemSize = ActPreferences.getFeedItemSize();
            boolean actionPanelShow = AppMgr.getPreferenceBool("pref_feed_action_panel_show");

            lblDescription.setMaxLines(feedItemSize);
            // Ellipsis is dropped when the feed is unbounded (Integer.MAX_VALUE lines), or for
            // one-line items whose row has a header.
            lblDescription.setEllipsize((feedItemSize == 1 && row.hasHeader()) || feedItemSize == Integer.MAX_VALUE ? null : TextUtils.TruncateAt.END);
            // The text limit grows with the line count, for example 3 lines give 150 characters;
            // the unbounded setting passes -1 instead of multiplying.
            lblDescription.setText(data.getFullTextFormatted(feedItemSize == Integer.MAX_VALUE ? -1 : feedItemSize * 50, Layout.Alignment.ALIGN_NORMAL));

            // The chevron and the action panel are never both shown; an unbounded feed also hides
            // the chevron.
            imgChevron.setVisibility(feedItemSize == Integer.MAX_VALUE || actionPanelShow ? View.GONE : View.VISIBLE);
            actionPanel.setVisibility(actionPanelShow ? View.VISIBLE : View.GONE);

            refreshFavoritesState(btnFavorites, row.isFavorite);

            // Each time row 40, 80, 120 and so on is bound, the vote prompt is shown; row 0 is
            // excluded.
            if (row.num % 40 == 0 && row.num > 0) {
                VoteMarketMgr.show(context);
            }
        }

        @Override
        public void onClick(View view) {

            if (view == itemView) {
                // The detail screen is started only from the ad helper's callback, after the
                // interstitial step has finished.
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        context.startActivity(new Intent(AppMgr.getCurrentContext(), ActDescription.class)
                                .putExtra(ActDescription.VALUE_ROW, row)
                                .putExtra(ActDescription.VALUE_CATEGORY_TYPEID, category.typeId)
                        );
                    }
                });
            } else {
                switch (view.getId()) {
                    case R.id.btn_clipboard:
                        AppMgr.copyToClipboard(row.description);
                        break;
                    case R.id.btn_share:
                        AppMgr.shareText(row.description);
                        break;
                    case R.id.btn_favorites:
                        refreshFavorites(view, row);
                        // Rebinds every visible item so favorite icons and, in the favorites
                        // category, the row list reflect the change.
                        ActPreviewItem.this.notifyDataSetChanged();

                        break;
                }
            }
        }

        /**
         * Removing a favorite is persisted through ScopeSvc.scope, and in the favorites category
         * it also changes the list itself.
         */
        private void refreshFavorites(View view, Row row) {
            if (row.isFavorite) {
                row.setFavorite(false);
                ScopeSvc.scope.setFavorite(row.id, false);
                Snackbar.make(rootView, R.string.favorites_removed, Snackbar.LENGTH_SHORT).show();
                if (category.isFavorites()) {
                    ActPreviewItem.this.notifyDataSetChanged();
                    // When no favorites remain, the hosting screen is closed; this cast requires
                    // the adapter's context to be an Activity.
                    if (category.rowsCount <= 0) {
                        ((Activity) context).finish();
                    } else {
                        // Otherwise the favorites read session is restarted so row indexes match
                        // the shortened list.
                        ScopeSvc.scope.startReadSession(Category.TYPEID_FAVORITES, Scope.READER_APPLICATION);
                    }
                }
            } else {
                row.setFavorite(true);
                ScopeSvc.scope.setFavorite(row.id, true);
                Snackbar.make(rootView, R.string.favorites_added, Snackbar.LENGTH_SHORT).show();
            }
            refreshFavoritesState((ImageButton) view, !row.isFavorite);
        }

        private void refreshFavoritesState(ImageButton button, boolean isFavorite) {
            button.setImageResource(isFavorite ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
        }
    }

    class ViewHolderAd extends RecyclerView.ViewHolder {

        private final View itemView;
        private final AdView adView;
        private Context context;

        public ViewHolderAd(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;

            adView = itemView.findViewById(R.id.ad_view);
            // Requested once per holder; a recycled ad holder keeps the ad it already loaded.
            adView.loadAd(new AdRequest.Builder().build());

        }
    }

}
