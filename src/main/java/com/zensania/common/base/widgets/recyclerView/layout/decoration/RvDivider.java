package com.zensania.common.base.widgets.recyclerView.layout.decoration;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public class RvDivider extends DividerItemDecoration
{
    public RvDivider(Context context)
    {
        super(context, VERTICAL);
    }
}
