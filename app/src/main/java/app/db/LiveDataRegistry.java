package app.db;

import androidx.lifecycle.LiveData;
import androidx.room.RoomTrackingLiveData;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

public class LiveDataRegistry {
    private final RoomDatabase mDatabase;
    /**
     * Keyed by identity, so distinct LiveData objects are kept apart even if equals says they
     * match. Adding the same object again keeps one entry.
     */
    public final Set<LiveData> mLiveDataSet = Collections.newSetFromMap(new IdentityHashMap<>());

    public LiveDataRegistry(RoomDatabase database) {
        mDatabase = database;
    }

    public <T> LiveData<T> createLiveData(String[] tableNames, boolean inTransaction, Callable<T> computeFunction) {
        // This registry is handed over as the container of the new LiveData.
        return new RoomTrackingLiveData<T>(mDatabase, this, inTransaction, computeFunction, tableNames);
    }

    public void addLiveData(LiveData liveData) {
        mLiveDataSet.add(liveData);
    }

    public void removeLiveData(LiveData liveData) {
        mLiveDataSet.remove(liveData);
    }
}
