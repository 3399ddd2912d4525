/*
 * Gson model of one file attached to a message: its url and its MIME type, read from mime_type.
 */
package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

public class Attachment {
    private String url;
    @SerializedName("mime_type")
    private String mimeType;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
}
