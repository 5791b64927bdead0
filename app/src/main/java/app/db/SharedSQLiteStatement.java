/*
 * Caches one compiled SQL statement per subclass query and lends it to one caller at a time. The
 * caller brackets each use with acquire() and release().
 */
package app.db;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
    private final androidx.room.RoomDatabase mDatabase;
    /**
     * True while the cached statement is lent out.
     */
    private final AtomicBoolean mLock = new AtomicBoolean(false);
    private volatile androidx.sqlite.db.SupportSQLiteStatement mStmt;

    public SharedSQLiteStatement(androidx.room.RoomDatabase database) {
        mDatabase = database;
    }

    public void assertNotOnMainThread() {
        mDatabase.assertNotMainThread();
    }

    public abstract String createQuery();

    public androidx.sqlite.db.SupportSQLiteStatement acquire() {
        assertNotOnMainThread();
        // compareAndSet wins for only one caller at a time. A second caller gets a freshly
        // compiled statement instead of waiting.
        return getStatement(mLock.compareAndSet(false, true));
    }

    public final androidx.sqlite.db.SupportSQLiteStatement createNewStatement() {
        String query = createQuery();
        return mDatabase.compileStatement(query);
    }

    // Reuses the cached statement only when the lock was free; otherwise compiles a fresh one
    public final androidx.sqlite.db.SupportSQLiteStatement getStatement(boolean canUseCached) {
        androidx.sqlite.db.SupportSQLiteStatement statement;
        if (canUseCached) {
            if (mStmt == null) {
                mStmt = createNewStatement();

            }
            statement = mStmt;
        } else {
            statement = createNewStatement();
        }
        return statement;
    }

    public void release(androidx.sqlite.db.SupportSQLiteStatement statement) {
        // Only the cached statement frees the lock. A fresh statement from a contended acquire
        // leaves the lock as it is.
        if (statement == mStmt) {
            mLock.set(false);
        }
    }

}
