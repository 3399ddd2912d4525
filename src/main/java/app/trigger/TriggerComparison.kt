/*
 * Lists the five comparison kinds a trigger can use, Uncnown among them.
 */
package app.trigger

enum class TriggerComparison { Eq, Contains, Neq, NotContains, Uncnown }
