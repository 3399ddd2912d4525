/*
 * Maps stored trigger rows into TriggerEntity models, keeps only rows of kind 7, and turns their
 * comparison text into a TriggerComparison. The Flowable from TriggerDbStore is mapped without
 * buffering, so each new list the store emits produces a new filtered list.
 */
package app.trigger2

import app.trigger.TriggerComparison
import app.trigger.TriggerDbStore
import app.trigger.TriggerEntity
import io.jaldafen.android.data.db.triggers.TriggerDbEntity
import io.reactivex.Flowable

internal class TriggerMapper {

    fun getTriggers(): Flowable<List<TriggerEntity>> {

        return TriggerDbStore.getInstance()
            .observeTriggers()
            .map { list ->
                toTriggerModels(list)
            }
    }

    private fun toTriggerModels(
        list: List<TriggerDbEntity>
    ): List<TriggerEntity> {

        return list
            .filter { it.kind == 7 }
            .map { entity ->
                TriggerEntity(
                    entity.id,
                    entity.kind,
                    entity.url,
                    entity.comparison.lowercase().toTriggerComparison()
                )
            }
    }

    private fun String.toTriggerComparison(): TriggerComparison {

        // The caller lowercases the text first, so matching ignores case; any unrecognized string,
        // such as "starts_with", maps to Uncnown.
        return when (this) {

            "eq" ->
                TriggerComparison.Eq

            "contains" ->
                TriggerComparison.Contains

            "neq" ->
                TriggerComparison.Neq

            "not_contains" ->
                TriggerComparison.NotContains

            else ->
                TriggerComparison.Uncnown
        }
    }
}
