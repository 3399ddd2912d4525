/*
 * Immutable record of one pop-up message, holding its raw JSON body, an expiration time and a
 * background color.
 */
package app.popup

internal data class PopUpMessageEntity(val id:String,
                                       val sourceBodyJson:String,
                                       val expirationTime:Long,
                                       val backgroundColor:String)
