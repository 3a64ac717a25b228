package main;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.global.sdk.GMSDK;

/**
 * The game's application class: sets up the SDK's application-wide parts before any activity.
 */
public class GameApplication extends Application implements Configuration.Provider {

	@Override
	public void onCreate() {
		super.onCreate();
		GMSDK.initApplication(this);
		// No library manifest is merged, so WorkManager (push data messages) is started here; a
		// WorkManager already started in this process is kept.
		WorkManager.getInstance(this);
	}

	// The app runs in its package's process (WorkManager only runs work in the default process).
	@Override
	public Configuration getWorkManagerConfiguration() {
		// The package name is the default process name unless the manifest names another process.
		return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
	}
}
