package io.jaldafen.android.data.db.popup;

import io.reactivex.Flowable;
import java.util.List;

public interface PopUpDao {
    void insert(PopUpDbEntity popUp);
    /** Emits the table now and after each change. */
    Flowable<List<PopUpDbEntity>> getAllPopUps();
    void deleteById(String id);
}
