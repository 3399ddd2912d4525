package io.jaldafen.android.lib.network.responses.messages;

/** The "meta_data" of a message: the user's vote. */
public class MessageMetaData {
    private Integer vote;

    public Integer getVote() { return vote; }
    public void setVote(int vote) { this.vote = vote; }
}
