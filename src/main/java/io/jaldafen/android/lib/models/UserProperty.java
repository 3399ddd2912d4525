package io.jaldafen.android.lib.models;

/** One property of the user, sent as {"key","value"}. */
public class UserProperty {
    private final String key;
    private final String value;

    public UserProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
