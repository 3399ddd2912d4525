package app.draft

import app.token.PreferenceStore
import io.jaldafen.android.lib.cqa

fun saveDraft(draft : String, conversationId:String){
    // Saving an empty draft acts like clearDraft: getDraft then returns null.
    PreferenceStore.putString(cqa.getLibComponents().getContext(), "draft_message_for_$conversationId", draft)
}
