/*
 * Vertical, top-to-bottom LinearLayoutManager; its only constructor passes just the context to the
 * framework default.
 */
package com.zensania.common.base.widgets.recyclerView.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout.
 */
public class LinearLayoutMgr extends LinearLayoutManager
{
    public LinearLayoutMgr(Context context)
    {
        super(context);
    }
}
