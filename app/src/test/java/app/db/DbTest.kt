/*
 * Builds a one-table Room database by hand and tests three helpers on it: SharedSQLiteStatement
 * reusing one statement, LiveDataRegistry recomputing when a watched table changes, and
 * CopyOpenHelperFactory opening a copy of a database file.
 */
package app.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A database of one table, as Room's generated NotesDb_Impl would be (no annotation processor here). */
abstract class NotesDb : RoomDatabase()

/**
 * Room's builders load the class named after NotesDb with _Impl added, so this name must stay as
 * it is.
 */
class NotesDb_Impl : NotesDb() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE note (text TEXT)")
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // Setting mDatabase and starting the invalidation tracker on every open is
                        // what lets the tracker see writes to note.
                        mDatabase = db
                        internalInitInvalidationTracker(db)
                    }
                }).build())

    override fun createInvalidationTracker() = InvalidationTracker(this, "note")
    override fun clearAllTables() {}
}

@RunWith(RobolectricTestRunner::class)
class DbTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun count(db: RoomDatabase) = db.query("SELECT COUNT(*) FROM note", null).use { it.moveToFirst(); it.getLong(0) }

    @Test
    fun theSharedStatementIsReusedOnceReleasedAndNotWhileHeld() {
        val db = Room.inMemoryDatabaseBuilder(context, NotesDb::class.java).allowMainThreadQueries().build()
        val insert = object : SharedSQLiteStatement(db) {
            override fun createQuery() = "INSERT INTO note (text) VALUES (?)"
        }
        val first = insert.acquire()
        first.bindString(1, "a")
        first.executeInsert()
        // A held statement is not shared, so a second acquire gets a new one, which the test
        // closes itself.
        val whileHeld = insert.acquire()
        assertNotSame(first, whileHeld)
        whileHeld.close()
        // Once first is released, the same statement comes back and is rebound for the second
        // insert.
        insert.release(first)
        val again = insert.acquire()
        assertSame(first, again)
        again.bindString(1, "b")
        again.executeInsert()
        insert.release(again)
        assertEquals(2L, count(db))
        again.close()
        db.close()
    }

    @Test
    fun aRegistryLiveDataRecomputesWhenItsTableChanges() {
        val db = Room.inMemoryDatabaseBuilder(context, NotesDb::class.java).allowMainThreadQueries().build()
        val counts = ArrayList<Long>()
        // observeForever makes the LiveData active, so it computes the count at once and again
        // after each change to note.
        LiveDataRegistry(db).createLiveData(arrayOf("note"), false) { count(db) }.observeForever { counts.add(it) }
        waitFor { counts == listOf(0L) }
        // The insert is committed when the transaction ends. The tracker then sees that note
        // changed, and the count is recomputed to 1.
        db.runInTransaction {
            db.compileStatement("INSERT INTO note (text) VALUES (?)").apply { bindString(1, "new") }.use { it.executeInsert() }
        }
        waitFor { counts == listOf(0L, 1L) }
        db.close()
    }

    @Test
    fun theCopyFactoryOpensACopyOfAPrepackagedDatabase() {
        val source = context.getDatabasePath("prepackaged.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(source, null).use {
            it.execSQL("CREATE TABLE note (text TEXT)")
            it.execSQL("INSERT INTO note (text) VALUES (?)", arrayOf("shipped"))
            // Version 1 matches the helper's callback version. Opening the copy therefore runs
            // neither onCreate, whose CREATE TABLE would fail on the existing table, nor
            // onUpgrade.
            it.version = 1
        }
        val db = Room.databaseBuilder(context, NotesDb::class.java, "copied.db").allowMainThreadQueries()
            .openHelperFactory(CopyOpenHelperFactory(null, source, FrameworkSQLiteOpenHelperFactory())).build()
        // One row means the shipped row came through the copy.
        assertEquals(1L, count(db))
        assertTrue(context.getDatabasePath("copied.db").exists())
        db.close()
    }
}
