package com.mellelor.interfaces;

/** Presses on a row: its edit button (onViewClick) or a button inside it, by id (onButtonClick). */
public interface IntrButtonClickListener {
    void onButtonClick(int id);

    void onViewClick();
}
