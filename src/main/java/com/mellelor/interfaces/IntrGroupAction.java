package com.mellelor.interfaces;

/** A list with multi-selection driven by the host's action mode (menu ids ab_delete, ab_more). */
public interface IntrGroupAction {
    boolean onGroupAction(int actionId);

    void selectAll();

    int getSelectedCount();

    void onSelectionStart(Object item);

    /** true: selection mode ends. */
    void onSelectionModeChanged(boolean toActiveState);
}
