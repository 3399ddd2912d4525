package com.mellelor.interfaces;

import android.view.View;

/** A list row was used; code is the adapter's action code (1 tap, 0 menu/cancel, -1 swiped/deleted). */
public interface IntrOnRecyclerItemClickListener {
    void onItemClick(View view, int code, Object item);
}
