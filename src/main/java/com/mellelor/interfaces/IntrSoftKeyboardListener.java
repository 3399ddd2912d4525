package com.mellelor.interfaces;

/** An inline editor tells the screen it closed, so the screen can hide the soft keyboard. */
public interface IntrSoftKeyboardListener {
    void onDialogClosed();

    void onDialogHidden();
}
