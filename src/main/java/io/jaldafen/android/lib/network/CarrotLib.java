/*
 * Describes the chat server's REST calls as a Retrofit interface, and SdkService builds the
 * working instance. Each call returns an RxJava Observable that makes the request on subscription.
 * A failed HTTP call reaches the caller as a normal item: SdkService's interceptor rewrites it to
 * 200 with only meta filled. Callers must therefore check meta's status and error rather than wait
 * for onError. The default methods turn a File into multipart parts and hand it to the matching
 * annotated overload, so they need no Retrofit annotations of their own.
 */
package io.jaldafen.android.lib.network;

import com.google.gson.JsonObject;
import io.jaldafen.android.lib.models.UserConversations;
import io.jaldafen.android.lib.models.UserProperty;
import io.jaldafen.android.lib.network.responses.base.NetworkResponse;
import io.jaldafen.android.lib.network.responses.bot.ChooseRoutingBotResponse;
import io.jaldafen.android.lib.network.responses.conversation.ConversationResponse;
import io.jaldafen.android.lib.network.responses.conversation.StartConversationResponse;
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse;
import io.jaldafen.android.lib.network.responses.messages.ReplyFileResponse;
import io.jaldafen.android.lib.network.responses.messages.ReplyResponse;
import io.jaldafen.android.lib.network.responses.triggers.TriggersResponse;
import io.reactivex.Observable;
import java.io.File;
import java.util.List;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The chat server's REST calls (Retrofit); the File forms upload the file as the multipart part "file". */
public interface CarrotLib {
    /**
     * Starts a conversation whose first message is text, sent form-encoded under the field body.
     */
    @FormUrlEncoded
    @POST("users/{user}/conversations")
    Observable<StartConversationResponse> startConversation(@Path("user") String userId, @Field("body") String message);

    /**
     * Uses the same endpoint as the text form, but the first message is the file, uploaded through
     * the multipart overload below.
     */
    default Observable<StartConversationResponse> startConversation(String userId, File file) {
        return startConversation(userId, filePart(file));
    }

    @Multipart
    @POST("users/{user}/conversations")
    Observable<StartConversationResponse> startConversation(@Path("user") String userId, @Part MultipartBody.Part file);

    /**
     * Returns a single conversation by its id.
     */
    @GET("conversations/{id}")
    Observable<ConversationResponse> getConversation(@Path("id") String conversationId);

    /**
     * Fetches the first page of conversations. A later page comes from the overload below, given
     * the previous page's meta.nextAfter as after.
     */
    @GET("users/{user}/conversations")
    Observable<UserConversations> getConversations(@Path("user") String userId);

    @GET("users/{user}/conversations")
    Observable<UserConversations> getConversations(@Path("user") String userId, @Query("after") String after);

    /**
     * Marks the conversation's messages as read on the server.
     */
    @POST("conversations/{id}/read")
    Observable<NetworkResponse> markRead(@Path("id") String conversationId);

    /** An empty id stands for the user's last conversation. */
    @FormUrlEncoded
    @POST("routing_bot")
    Observable<ChooseRoutingBotResponse> chooseRoutingBot(@Field("conversation_id") String conversationId);

    /**
     * Posts the given JSON object unchanged to one message.
     */
    @POST("conversation_parts/{id}")
    Observable<NetworkResponse> conversationParts(@Path("id") String messageId, @Body JsonObject body);

    /**
     * The property is sent as a JSON body built by Gson from its key and value fields.
     */
    @POST("users/{user}/properties")
    Observable<NetworkResponse> setProperty(@Path("user") String userId, @Body UserProperty property);

    /**
     * Reports the user's presence together with the screen now shown, as form fields.
     */
    @FormUrlEncoded
    @POST("presence")
    Observable<NetworkResponse> setPresenceCurrentScreen(@Field("presence") String presence, @Field("screen") String screenName);

    /**
     * Sends the trigger ids as a JSON array in the request body.
     */
    @POST("triggers")
    Observable<NetworkResponse> sendTrigger(@Body List<String> triggerIds);

    @GET("triggers")
    Observable<TriggersResponse> getTriggers();

    /**
     * Returns all messages of a conversation in one answer.
     */
    @GET("conversations/{id}/messages")
    Observable<MessagesResponse> getMessages(@Path("id") String conversationId);

    /**
     * A null fromUserId yields a null part, which Retrofit leaves out, so the server then gets
     * only file and created.
     */
    default Observable<ReplyFileResponse> replyFile(String conversationId, File file, String fromUserId, String created) {
        return replyFile(conversationId, filePart(file),
                fromUserId == null ? null : MultipartBody.Part.createFormData("from_user_id", fromUserId),
                MultipartBody.Part.createFormData("created", created));
    }

    @Multipart
    @POST("conversations/{id}/files")
    Observable<ReplyFileResponse> replyFile(@Path("id") String conversationId, @Part MultipartBody.Part file,
                                            @Part MultipartBody.Part fromUserId, @Part MultipartBody.Part created);

    /**
     * Sends fromUser as the form text true or false.
     */
    @FormUrlEncoded
    @POST("conversations/{id}/messages")
    Observable<ReplyResponse> reply(@Path("id") String conversationId, @Field("body") String body,
                                    @Field("from_user") boolean fromUser, @Field("reply_type") String replyType);

    /**
     * Names the part file and gives it the file's own name. With a null media type, no
     * Content-Type is set on the part.
     */
    static MultipartBody.Part filePart(File file) {
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file, null));
    }
}
