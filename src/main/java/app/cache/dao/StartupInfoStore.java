/*
 * Storage contract for startup records, covering inserts, a full clear, a full read and the
 * earliest and latest start times.
 */
package app.cache.dao;

import app.cache.entity.StartupInfoEntity;

import java.util.List;

/**
 * Access to TB_STARTUP_INFO.
 */
public interface StartupInfoStore {

    void insertStartup(StartupInfoEntity info);

    void deleteAll();

    List<StartupInfoEntity> getAllStartups();

    Long getFirstStartTime();

    Long getLatestStartTime();
}
