/*
 * Clears a conversation's draft by storing an empty string, which getDraft reads as no draft.
 */
package app.draft

import app.token.PreferenceStore
import io.jaldafen.android.core.main.SdkCore

fun clearDraft(conversationId: String) {
    PreferenceStore.putString(SdkCore.getLibComponent().getContext(), "draft_message_for_$conversationId", "")
}
