package app.routing

import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.bot.ChooseRoutingBotData
import io.jaldafen.android.lib.network.responses.bot.ChooseRoutingBotResponse
import io.reactivex.Observable

// Each item of the source requests a routing bot; any error yields an empty ChooseRoutingBotData.
fun Observable<*>.chooseRoutingBot(conversationId: String): Observable<ChooseRoutingBotData> = Observable.defer {
    // The "last_conversation" marker is sent to the service as an empty id.
    val cId = if (conversationId == "last_conversation") "" else conversationId
    flatMap {
        // take(1) keeps one response per source item; after an error the stream completes.
        SdkCore.getService()
            .carrotLib
            .chooseRoutingBot(cId)
            .map { response: ChooseRoutingBotResponse -> response.data }
            .take(1)
    }.onErrorReturn { ChooseRoutingBotData() }
}
