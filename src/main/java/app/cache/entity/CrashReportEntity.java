/*
 * Room entity for the TB_CRASH_REPORT table: one crash report per row, with its hash, a count and
 * the report text, plus accessors and a toString for logging.
 */
package app.cache.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "TB_CRASH_REPORT")
public class CrashReportEntity {

	/**
	 * With autoGenerate, an id of 0 on insert lets the database assign the key.
	 */
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "ID")
	public long id;
	@NonNull
	@ColumnInfo(name = "HASH")
	public String hash;// stackTrace的哈希值
	@NonNull
	@ColumnInfo(name = "COUNT")
	public long count;
	@NonNull
	@ColumnInfo(name = "REPORT")
	public String report;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@NonNull
	public String getHash() {
		return hash;
	}

	public void setHash(@NonNull String hash) {
		this.hash = hash;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	@NonNull
	public String getReport() {
		return report;
	}

	public void setReport(@NonNull String report) {
		this.report = report;
	}

	@Override
	public String toString() {
		// The printed labels differ from the field names: hash prints as stacktraceHash and report
		// as reportContent.
		return "CrashReportEntity{" +
				"id=" + id +
				", stacktraceHash='" + hash + '\'' +
				", count=" + count +
				", reportContent='" + report + '\'' +
				'}';
	}
}
