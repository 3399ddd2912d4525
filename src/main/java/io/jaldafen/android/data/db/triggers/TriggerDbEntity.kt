/*
 * Plain mutable record holding a trigger's id, numeric kind, URL and comparison string.
 */
package io.jaldafen.android.data.db.triggers

data class TriggerDbEntity(
        var id: String,
        var kind: Int,
        var url: String,
        var comparison: String
)
