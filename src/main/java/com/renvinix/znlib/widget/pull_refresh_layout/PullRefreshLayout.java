/*
 * A thin SwipeRefreshLayout subclass that adds only the code and XML constructors and its own
 * listener type. Screens can depend on this package's names while the behaviour stays the support
 * library's.
 */
package com.renvinix.znlib.widget.pull_refresh_layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container (setColorSchemeColors, setOnRefreshListener, isRefreshing,
 * setRefreshing come from SwipeRefreshLayout).
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    /** Called when the user pulls the content down. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
