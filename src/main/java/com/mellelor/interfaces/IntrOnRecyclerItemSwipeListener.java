/*
 * Reports a swiped list row, with its swipe direction and item.
 */
package com.mellelor.interfaces;

import android.view.View;

public interface IntrOnRecyclerItemSwipeListener {
    void onItemSwipe(View view, int direction, Object item);
}
