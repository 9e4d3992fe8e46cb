/*
 * Room entity for TB_EVENT_INFO: one row per recorded event, holding its id, its time and a
 * string-to-string parameter map, plus accessors and a toString.
 */
package app.cache.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Map;

/**
 * 记录事件信息的Entity
 */
@Entity(tableName = "TB_EVENT_INFO", primaryKeys = {"EVENT_ID", "EVENT_TIME"})
public class EventInfoEntity {

	// The primary key is the pair EVENT_ID and EVENT_TIME. Two events with the same id are
	// separate rows only if their times differ; the same id at the same time clashes on insert.
	@NonNull
	@ColumnInfo(name = "EVENT_ID")
	public String eventId;
	@NonNull
	@ColumnInfo(name = "EVENT_TIME")
	public long eventTime;
	// Unlike the key fields, param carries no @NonNull and may be null.
	@ColumnInfo(name = "PARAM")
	public Map<String, String> param;

	@NonNull
	public String getEventId() {
		return eventId;
	}

	public void setEventId(@NonNull String eventId) {
		this.eventId = eventId;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public Map<String, String> getParam() {
		return param;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}


	@Override
	public String toString() {
		return "EventInfoEntity{" +
				"eventId='" + eventId + '\'' +
				", eventTime=" + eventTime +
				", param=" + param +
				'}';
	}
}
