/*
 * A callback that receives the changed filter list whenever the filters change.
 */
package com.mellelor.interfaces;

import java.util.ArrayList;

public interface IntrFilters {
    void onFilterChanged(ArrayList filters);
}
