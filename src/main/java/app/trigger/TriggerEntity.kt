/*
 * Immutable record of one trigger, pairing a URL with a numeric kind and a TriggerComparison.
 */
package app.trigger

internal data class TriggerEntity(val id:String,
                                  val kind:Int,
                                  val url: String,
                                  val comparison:TriggerComparison)
