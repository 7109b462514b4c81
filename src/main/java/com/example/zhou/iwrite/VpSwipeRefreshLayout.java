/*
 * Behaves as SwipeRefreshLayout; its single constructor passes context and attributes through, the
 * form a layout inflater calls.
 */
package com.example.zhou.iwrite;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh layout of the list screens.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
