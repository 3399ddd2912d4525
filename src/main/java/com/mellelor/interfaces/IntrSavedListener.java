package com.mellelor.interfaces;

/** An inline editor's life: opened, saved (its product copy holds the new values), closed. */
public interface IntrSavedListener {
    void onSaved();

    void onEditStarted();

    void onEditFinished();
}
