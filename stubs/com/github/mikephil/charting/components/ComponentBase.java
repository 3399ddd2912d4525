// Small stand-in for the MPAndroidChart chart library (no registry here serves it): only what the app calls, under the library's names.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }
}
