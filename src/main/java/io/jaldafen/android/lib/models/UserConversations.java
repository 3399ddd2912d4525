package io.jaldafen.android.lib.models;

import com.google.gson.annotations.SerializedName;
import io.jaldafen.android.lib.network.responses.base.Meta;
import io.jaldafen.android.lib.network.responses.conversation.DataConversation;
import java.util.List;

/** A page of the user's conversations; meta.nextAfter is the cursor of the next page. */
public class UserConversations {
    private Meta meta;
    @SerializedName("data")
    private List<DataConversation> conversations;

    public Meta getMeta() { return meta; }
    public List<DataConversation> getConversations() { return conversations; }
}
