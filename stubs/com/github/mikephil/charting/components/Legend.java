// Small stand-in for the MPAndroidChart chart library (no registry here serves it): only what the app calls, under the library's names.
package com.github.mikephil.charting.components;

/** The chart's legend; the stand-in draws none. */
public class Legend extends ComponentBase {
}
