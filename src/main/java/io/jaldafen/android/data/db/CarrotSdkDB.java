/*
 * Room database of the SDK with nine abstract DAO getters that Room implements. Callers obtain it
 * from DatabaseHolder.database and work through these DAOs or through raw queries.
 */
package io.jaldafen.android.data.db;

import androidx.room.RoomDatabase;
import io.jaldafen.android.data.db.files.SavedFileDao;
import io.jaldafen.android.data.db.messages.ClosedMessageDao;
import io.jaldafen.android.data.db.messages.ExpirationMessageDao;
import io.jaldafen.android.data.db.messages.FailSendingMessageDao;
import io.jaldafen.android.data.db.messages.ReadMessageDao;
import io.jaldafen.android.data.db.messages.SendingMessageToBroadcastReceiverDao;
import io.jaldafen.android.data.db.messages.ShowedPushDao;
import io.jaldafen.android.data.db.popup.PopUpDao;
import io.jaldafen.android.data.db.triggers.TriggerDao;

/** The SDK database (version 23); Room builds CarrotSdkDB_Impl. */
public abstract class CarrotSdkDB extends RoomDatabase {
    public abstract ReadMessageDao readMessageDao();
    public abstract SendingMessageToBroadcastReceiverDao sendingMessageToBroadcastReceiverDao();
    /**
     * The SavedFile table behind this DAO is also read directly with SQL by replaceFilesLocalUrl,
     * which looks up localUri by url. Renaming those columns breaks that query.
     */
    public abstract SavedFileDao savedFileDao();
    public abstract ClosedMessageDao closedMessageDao();
    public abstract ExpirationMessageDao expirationMessageDao();
    public abstract FailSendingMessageDao failSendingMessageDao();
    public abstract ShowedPushDao showedPushDao();
    public abstract PopUpDao popUpDao();
    public abstract TriggerDao triggerDao();
}
