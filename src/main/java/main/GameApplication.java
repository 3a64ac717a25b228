package main;

import android.app.Application;

import com.global.sdk.GMSDK;

/**
 * The game's application class: sets up the SDK's application-wide parts before any activity.
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GMSDK.initApplication(this);
	}
}
