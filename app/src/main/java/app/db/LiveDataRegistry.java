/*
 * Wraps a RoomDatabase so that callers can build table-observing LiveData through its invalidation
 * tracker. It also keeps its own set of LiveData objects, which callers add to and remove from
 * themselves.
 */
package app.db;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

public class LiveDataRegistry {
    private final RoomDatabase mDatabase;
    /**
     * Keyed by identity, not equals, so two distinct LiveData that compare equal are both kept,
     * and removal only drops the exact instance added. The set is not synchronized.
     */
    public final Set<LiveData> mLiveDataSet = Collections.newSetFromMap(new IdentityHashMap<>());

    public LiveDataRegistry(RoomDatabase database) {
        mDatabase = database;
    }

    public <T> LiveData<T> createLiveData(String[] tableNames, boolean inTransaction, Callable<T> computeFunction) {
        // RoomTrackingLiveData takes only Room's own container, so the database's container holds
        // the new LiveData while it is active.
        return mDatabase.getInvalidationTracker().createLiveData(tableNames, inTransaction, computeFunction);
    }

    public void addLiveData(LiveData liveData) {
        mLiveDataSet.add(liveData);
    }

    public void removeLiveData(LiveData liveData) {
        mLiveDataSet.remove(liveData);
    }
}
