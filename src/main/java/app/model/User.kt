/*
 * Holds the user id that loadConversations sends when fetching conversation pages.
 */
package app.model

data class User(val id: String)
