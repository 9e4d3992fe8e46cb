/*
 * Checks how app starts are written to the startup table. A plain init stores one row carrying the
 * alias and the version from setUpApp. With the custom strategy, nothing is stored until
 * handleStartInfo is called. With start analysis disabled, nothing is stored at all. The DAO's own
 * query and constraint rules are checked directly. SDK calls and every database access go through
 * offMain, so each insert is done before the next assertion reads the table.
 */
package com.pax.vas.stackly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import app.cache.StacklyDatabase;
import app.cache.dao.StartupInfoDao;
import app.cache.entity.StartupInfoEntity;

import com.pax.vas.stackly.reporter.Stackly;

import java.util.List;

import org.junit.Test;

public class StartAnalysisTest extends StacklyTestBase {

    private List<StartupInfoEntity> startups() throws Exception {
        return offMain(() -> dao().getAllStartups());
    }

    /**
     * StacklyDatabase.instance is reset to null in setUpApp before each test.
     */
    private StartupInfoDao dao() {
        return StacklyDatabase.getInstance(app).startupInfoDao();
    }

    /**
     * A null time is accepted here so that daoRules can check the table's constraint.
     */
    private static StartupInfoEntity start(Long time) {
        StartupInfoEntity info = new StartupInfoEntity();
        info.setAlias("alias-1");
        info.setStartTime(time);
        info.setVersionName("1.2.3");
        info.setVersionCode(7L);
        return info;
    }

    @Test
    public void initRecordsOneStart() throws Exception {
        // The stored start time is taken when the row is inserted during init, so it can only be
        // at or after this value.
        long before = System.currentTimeMillis();
        // Running init off the main looper makes the start insert happen before offMain returns.
        offMain(() -> {
            stackly().init();
            return null;
        });
        List<StartupInfoEntity> startups = startups();
        assertEquals(1, startups.size());
        StartupInfoEntity info = startups.get(0);
        assertEquals("alias-1", info.getAlias());
        assertEquals("1.2.3", info.getVersionName());
        // The value 7 comes from the package info set up in setUpApp.
        assertEquals(Long.valueOf(7), info.getVersionCode());
        assertTrue(info.getStartTime() >= before);
    }

    @Test
    public void customStrategyRecordsOnlyWhenTheAppAsks() throws Exception {
        offMain(() -> {
            stackly().customStartAnalysisStrategy(true).init();
            return null;
        });
        assertEquals(0, startups().size());
        offMain(() -> {
            Stackly.handleStartInfo();
            return null;
        });
        assertEquals(1, startups().size());
    }

    @Test
    public void disabledAnalysisRecordsNothing() throws Exception {
        offMain(() -> {
            stackly().disableStartAnalysis(true).init();
            // Switching the custom strategy on after init and then calling handleStartInfo still
            // stores nothing while analysis is disabled.
            Stackly.getInstance().customStartAnalysisStrategy(true);
            Stackly.handleStartInfo();
            return null;
        });
        assertEquals(0, startups().size());
    }

    @Test
    public void daoRules() throws Exception {
        offMain(() -> {
            StartupInfoDao dao = dao();
            // On an empty table, both queries give null rather than zero.
            assertNull(dao.getLatestStartTime());
            assertNull(dao.getFirstStartTime());
            dao.insertStartup(start(100L));
            dao.insertStartup(start(300L));
            dao.insertStartup(start(200L));
            // Rows were inserted with times 100, 300 and 200. The result is 200, the time of the
            // last insert, not the largest time, 300.
            assertEquals(Long.valueOf(200), dao.getLatestStartTime());
            try {
                // The start time column rejects null, and the failed insert leaves the three
                // earlier rows in place.
                dao.insertStartup(start(null));
                fail("a start without a time was stored");
            } catch (SQLiteConstraintException expected) {
                assertEquals(3, dao.getAllStartups().size());
            }
            // deleteAll keeps one row: the start at 100, which was both the first inserted and the
            // earliest time.
            dao.deleteAll();
            List<StartupInfoEntity> left = dao.getAllStartups();
            assertEquals(1, left.size());
            assertEquals(Long.valueOf(100), left.get(0).getStartTime());
            return null;
        });
    }
}
