/*
 * Room entity for TB_STARTUP_INFO: one row per recorded start-up, with an alias, a start time and
 * the version name and code. StartupInfoDao binds and reads these fields column by column.
 */
package app.cache.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 记录启动信息的Entity
 */
@Entity(tableName = "TB_STARTUP_INFO")
public class StartupInfoEntity {

	/**
	 * An id of 0 means the row is not stored yet: the DAO's insert maps 0 to NULL so the database
	 * picks the ID.
	 */
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "ID")
	public long id;
	@ColumnInfo(name = "ALIAS")
	@NonNull
	public String alias;
	@ColumnInfo(name = "START_TIME")
	@NonNull
	public Long startTime;
	@ColumnInfo(name = "VERSION_NAME")
	@NonNull
	public String versionName;
	@ColumnInfo(name = "VERSION_CODE")
	@NonNull
	public Long versionCode;

	@NonNull
	public String getAlias() {
		return alias;
	}

	public void setAlias(@NonNull String alias) {
		this.alias = alias;
	}

	@NonNull
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(@NonNull Long startTime) {
		this.startTime = startTime;
	}

	@NonNull
	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(@NonNull String versionName) {
		this.versionName = versionName;
	}

	@NonNull
	public Long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(@NonNull Long versionCode) {
		this.versionCode = versionCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Only the four data fields are printed; id is left out.
		return "StartupInfoEntity{" +
				"alias='" + alias + '\'' +
				", startTime=" + startTime +
				", versionName='" + versionName + '\'' +
				", versionCode=" + versionCode +
				'}';
	}
}
