/*
 * Builds Room open helpers that prefill the database from a bundled asset path or from a file
 * before first open. Each create() call wraps the helper from the wrapped factory in a
 * SQLiteCopyOpenHelper, so the copy step runs in front of the normal open path.
 */
package app.db;

import androidx.room.SQLiteCopyOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;

public class CopyOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final String mCopyFromAssetPath;
    private final File mCopyFromFile;
    private final SupportSQLiteOpenHelper.Factory mDelegate;

    public CopyOpenHelperFactory(String copyFromAssetPath, File copyFromFile, SupportSQLiteOpenHelper.Factory supportSQLiteOpenHelperFactory) {
        mCopyFromAssetPath = copyFromAssetPath;
        mCopyFromFile = copyFromFile;
        mDelegate = supportSQLiteOpenHelperFactory;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // The schema version comes from the configuration's callback, so a copied file is checked
        // against the version Room expects; the fourth argument is left null.
        return new SQLiteCopyOpenHelper(configuration.context,
                mCopyFromAssetPath,
                mCopyFromFile,
                null,
                configuration.callback.version,
                mDelegate.create(configuration));
    }
}
