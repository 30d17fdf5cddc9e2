package com.toshiba.adapter;

import android.content.Context;

/**
 * Stand-in for the com.toshiba.adapter library (not served by the registry): RecyclerView's own
 * divider between rows.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
