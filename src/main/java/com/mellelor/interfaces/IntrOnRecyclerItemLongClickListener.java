/*
 * Reports a long press on a list row, with its position and item.
 */
package com.mellelor.interfaces;

import android.view.View;

public interface IntrOnRecyclerItemLongClickListener {
    void onItemLongClick(View view, int position, Object item);
}
