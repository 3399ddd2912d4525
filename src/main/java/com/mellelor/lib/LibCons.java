package com.mellelor.lib;

import android.os.Bundle;

public class LibCons {
    /** Process-wide hand-off for results too big for an Intent. */
    public static final Transfer DATA_TRANSFER = new Transfer();

    public static class Transfer {
        public final Bundle bundle = new Bundle();
    }

    /** Splits a search query into words. */
    public static final java.util.regex.Pattern WORD_SPLITTER = java.util.regex.Pattern.compile("[\\s+]");
}
