/*
 * Saves a conversation's draft under the same per-conversation preference key that getDraft and
 * clearDraft use.
 */
package app.draft

import app.token.PreferenceStore
import io.jaldafen.android.core.main.SdkCore

fun saveDraft(draft : String, conversationId:String){
    PreferenceStore.putString(SdkCore.getLibComponent().getContext(), "draft_message_for_$conversationId", draft)
}
