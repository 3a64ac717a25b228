/*
 * Base Unity activity that creates the Unity player, then reads an operation value through
 * NativeLuncherManifestManager and sets up Umeng analytics with automatic page collection.
 */
package main;

import android.os.Bundle;
import android.util.Log;

import bridgeClass.NativeLuncherManifestManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayerActivity;

public class GameActivityBase extends UnityPlayerActivity {
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The operation value is logged and then passed as the channel argument of
		// UMConfigure.init, so analytics data is grouped under it.
		String operation = NativeLuncherManifestManager.Get("operation", "test");
		Log.i("GameActivityBase", "operation: " + operation);

		UMConfigure.init(this, "YOUR_UMENG_APP_KEY", operation, UMConfigure.DEVICE_TYPE_PHONE, "");
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}
}
