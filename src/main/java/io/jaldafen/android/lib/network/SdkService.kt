package io.jaldafen.android.lib.network

import app.conversations.UserStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import io.jaldafen.android.data.network.ErrorDeserializer
import io.jaldafen.android.data.network.ErrorResponse
import io.jaldafen.android.lib.network.deserializers.GetTriggersDeserializer
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.triggers.TriggersResponse
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's connection to the chat server at baseUrl. Every request names the current user (header
 * X-User-Id). A failed call comes back as an answer holding only its meta (status, error), because
 * the callers read failures from meta.error / status rather than from the stream's error.
 */
class SdkService(baseUrl: String) {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(TriggersResponse::class.java, GetTriggersDeserializer())
        .registerTypeAdapter(ErrorResponse::class.java, ErrorDeserializer())
        // Each message keeps the raw JSON the server sent in sourceJsonData
        .registerTypeAdapter(MessageData::class.java, JsonDeserializer { json, _, _ ->
            Gson().fromJson(json, MessageData::class.java).apply { sourceJsonData = JSONObject(json.toString()) }
        })
        .create()

    @Volatile
    private var userId: String? = null

    val carrotLib: CarrotLib = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { send(it) }.build())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(CarrotLib::class.java)

    init {
        UserStore.getOrCreate().getUserStream().subscribe { userId = it.id }
    }

    private fun send(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        userId?.let { request.header("X-User-Id", it) }
        val response = chain.proceed(request.build())
        if (response.isSuccessful) return response
        val error = gson.fromJson(response.body!!.string(), ErrorResponse::class.java)
        val body = "{\"meta\":" + gson.toJson(error) + "}"
        return response.newBuilder().code(200).body(body.toResponseBody("application/json".toMediaType())).build()
    }
}
