/*
 * Gson target of replyFile. data.id is the message the upload became, and data.attachment holds
 * the stored file. After a failed upload only meta is filled.
 */
package io.jaldafen.android.lib.network.responses.messages;

import io.jaldafen.android.lib.network.responses.base.Meta;

/** The message id and attachment an uploaded file became. */
public class ReplyFileResponse {
    private Meta meta;
    private Data data;

    public Meta getMeta() { return meta; }
    public void setMeta(Meta meta) { this.meta = meta; }
    public Data getData() { return data; }

    public static class Data {
        private String id;
        private Attachment attachment;

        public String getId() { return id; }
        public Attachment getAttachment() { return attachment; }
    }
}
