/*
 * Holds the settings needed to start crash reporting: application, server URL, access key, login
 * user, alias, description and report-config file name, with defaults for the URL and the file
 * name. canInit checks these in a fixed order; it throws for a missing required value and returns
 * false when initialization should be skipped. Whenever the package lookup succeeds, the access
 * key is taken from the app's manifest meta-data rather than from the stored field.
 */
package app.config;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.acra.ACRA;
import org.acra.util.ReportUtils;

public class StacklyConfig {

	public static final String TAG = "StacklyConfig";

	public Application application;
	public String serverUrl;
	public String accessKey;
	public String loginUser;
	public String alias;
	public String description;
	public String reportConfigFile;
	/**
	 * When true, canInit returns false after its validation checks, so initialization is skipped.
	 */
	public boolean bypassInit;

	/**
	 * Order matters: the throwing checks run before the bypass and already-initialised checks, so
	 * a missing key or login user throws even with bypassInit set. A null alias is filled from the
	 * Android ID as a side effect, so a later getAlias returns that ID. Returns true only when
	 * every check passes and ACRA is not yet initialised.
	 */
	public boolean canInit() {
		if (application == null) {
			// application is checked first because loadAccessKey dereferences it.
			throw new RuntimeException("Stackly#init please install application before init Stackly.");
		}
		String accessKey = loadAccessKey();
		if (accessKey == null) {
			throw new RuntimeException("Stackly#init initialise failed, please set appKey before init Stackly.");
		}
		if (getLoginUser() == null) {
			throw new RuntimeException("Terminal is not login yet, just ignore init Stackly.");
		}
		if (alias == null) {
			String androidId = ReportUtils.getAndroidId(application);
			if (androidId != null) {
				alias = androidId;
			} else {
				throw new RuntimeException("Stackly#init initialise failed, please set alias before init Stackly.");
			}
		}
		if (bypassInit) {
			Log.w(TAG, "bypassInit set to [true], ignore initialize Stackly.");
			return false;
		}
		if (ACRA.isInitialised()) {
			Log.w(TAG, "Stackly[ACRA] is already initialised, just ignore init Stackly.");
			return false;
		}
		return true;
	}

	public String getServerUrl() {
		String url = serverUrl;
		if (url == null) {
			// This default is used whenever no URL is set; setting null restores it.
			url = "https://crash-server.example";
		}
		return url;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String loadAccessKey() {
		try {
			// Throws NullPointerException if application is null, so setApplication must be called
			// first.
			ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			// Whenever the package lookup succeeds, this overwrites accessKey with the manifest
			// meta-data value (null when the key or the meta-data is missing), replacing anything
			// passed to setAccessKey. If the lookup fails, the previous value is returned.
			Object key = bundle == null ? null : bundle.get("Stackly_Access_Key");
			accessKey = key == null ? null : String.valueOf(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public String getReportConfigFile() {
		String fileName = reportConfigFile;
		if (fileName == null) {
			// This default name is used when none is set. AcraInitializer passes the result to
			// ACRA as the shared-preference name.
			fileName = "error-report.cfg";
		}
		return fileName;
	}

	public void setReportConfigFile(String reportConfigFile) {
		this.reportConfigFile = reportConfigFile;
	}

	public boolean isBypassInit() {
		return bypassInit;
	}

	public void setBypassInit(boolean bypassInit) {
		this.bypassInit = bypassInit;
	}
}
