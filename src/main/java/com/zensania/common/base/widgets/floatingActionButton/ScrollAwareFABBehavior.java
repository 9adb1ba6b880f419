package com.zensania.common.base.widgets.floatingActionButton;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * While enabled, hides the button when the content scrolls down and shows it when it scrolls up.
 * Disabled, it leaves the button alone.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
    private boolean enabled = true;

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int axes, int type)
    {
        return enabled && axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
    {
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
            // INVISIBLE rather than GONE, so the coordinator still passes the scrolls that show it.
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE)
            child.show();
    }
}
