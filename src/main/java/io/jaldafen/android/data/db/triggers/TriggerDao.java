package io.jaldafen.android.data.db.triggers;

import io.reactivex.Flowable;
import java.util.List;

public interface TriggerDao {
    /** Replaces rows with the same id. */
    void insertAll(List<TriggerDbEntity> triggers);
    /** Emits the table now and after each change. */
    Flowable<List<TriggerDbEntity>> getAllTriggers();
}
