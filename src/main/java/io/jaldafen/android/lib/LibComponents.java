package io.jaldafen.android.lib;

import android.content.Context;

/** What the SDK was set up with: the application context. */
public class LibComponents {
    private final Context context;

    public LibComponents(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
