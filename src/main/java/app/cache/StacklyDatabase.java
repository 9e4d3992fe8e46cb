/*
 * Room database over the startup, crash-report and event tables, kept as one lazily built shared
 * instance in the file stackly.db; Converters lets map columns be stored as text.
 */
package app.cache;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.cache.dao.StartupInfoDao;
import app.cache.entity.CrashReportEntity;
import app.cache.entity.EventInfoEntity;
import app.cache.entity.StartupInfoEntity;

/**
 * The SDK's database, one per process.
 */
@Database(entities = {StartupInfoEntity.class, CrashReportEntity.class, EventInfoEntity.class},
        version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class StacklyDatabase extends RoomDatabase {

    public static final String NAME = "stackly.db";

    public static volatile StacklyDatabase instance;

    public static StacklyDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (StacklyDatabase.class) {
                if (instance == null) {
                    // The application context is passed, so the database does not keep the
                    // caller's activity or service alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StacklyDatabase.class, NAME)
                            .build();
                }
            }
        }
        return instance;
    }

    public StartupInfoDao startupInfoDao() {
        return new StartupInfoDao(this);
    }
}
