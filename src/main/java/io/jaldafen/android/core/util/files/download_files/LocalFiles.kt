package io.jaldafen.android.core.util.files.download_files

import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse

/** Points each attachment already downloaded (table SavedFile) at its local copy; gives the same response. */
fun replaceFilesLocalUrl(response: MessagesResponse): MessagesResponse? {
    val db = DatabaseHolder.getInstance().database
    response.data?.forEach { message ->
        message.attachments?.forEach { attachment ->
            db.query("SELECT localUri FROM SavedFile WHERE url = ?", arrayOf<Any?>(attachment.url)).use {
                if (it.moveToFirst()) attachment.url = it.getString(0)
            }
        }
    }
    return response
}
