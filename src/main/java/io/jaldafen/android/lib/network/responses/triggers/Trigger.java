package io.jaldafen.android.lib.network.responses.triggers;

/** A screen trigger: fires when the screen name (url) matches by the comparison. */
public class Trigger {
    private String id;
    private int kind;
    private String url;
    private String comparison;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getComparison() { return comparison; }
    public void setComparison(String comparison) { this.comparison = comparison; }
}
