package app.draft

import app.token.PreferenceStore
import io.jaldafen.android.lib.cqa

fun clearDraft(conversationId: String) {
    // Stores an empty string, which getDraft then reports as null.
    PreferenceStore.putString(cqa.getLibComponents().getContext(), "draft_message_for_$conversationId", "")
}
