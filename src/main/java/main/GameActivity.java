/*
 * Hosts the Unity game as its Android activity and connects it to GMSDK. Startup registers a
 * callback that turns GMSDK result messages into GumeProxy calls. Each lifecycle and result event
 * goes to the base class first and is then forwarded to GMSDK. onCreate completes all GMSDK setup
 * through onCreateTH before the ads manager receives the activity.
 */
package main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import bridgeClass.GumeProxy;

import com.global.sdk.GMSDK;
import com.global.sdk.manager.GMCallback;

import legend.bmt.legendmenu.StaticActivity;

import net.thdl.THAdsManager;

public class GameActivity extends GameActivityBase {

	public static GameActivity	instance = null;

	/**
	 * Runs StaticActivity.Start before the base onCreate, which creates the Unity player and
	 * analytics. It registers the GMSDK callback before initMainActivity, so any message sent
	 * during initialization already has a handler.
	 */
	public void onCreateTH(Bundle savedInstanceState){
		StaticActivity.Start(this);
		super.onCreate(savedInstanceState);
		GMSDK.setCallBack(new GMCallback() {
			@Override
			public void onCallBack(Message message) {
				// Each message.what code chooses one GumeProxy call, and unlisted codes are
				// ignored. Init reports the strings "True" or "Fail". The other results pass 1 for
				// success, -1 for failure and 0 for a third outcome; for example, code 201 gives
				// PaymentResult(0) and code 602 gives QueryBindResult(0).
				switch (message.what) {
					// init
					case 100: {
						GumeProxy.SetSDKInitComplete("True");
						break;
					}
					case 101: {
						GumeProxy.SetSDKInitComplete("Fail");
						break;
					}
					// login
					case 110: {
						// The login cases pass the whole Message on, while every other case passes
						// only an int or a string.
						GumeProxy.LoginSuccess(message);
						break;
					}
					case 112: {
						GumeProxy.LoginFail(message);
						break;
					}
					// logout
					case 115: {
						GumeProxy.LogoutResult(1);
						break;
					}
					case 116: {
						GumeProxy.LogoutResult(-1);
						break;
					}
					// buy
					case 200: {
						GumeProxy.PaymentResult(1);
						break;
					}
					case 201: {
						GumeProxy.PaymentResult(0);
						break;
					}
					case 202: {
						GumeProxy.PaymentResult(-1);
						break;
					}
					case 501: {
						GumeProxy.ShareResult(1);
						break;
					}
					case 502: {
						GumeProxy.ShareResult(-1);
						break;
					}
					case 503: {
						GumeProxy.ShareResult(0);
						break;
					}
					case 701: {
						GumeProxy.ShowBindResult(1);
						break;
					}
					case 702: {
						GumeProxy.ShowBindResult(-1);
						break;
					}
					case 601:{
						GumeProxy.QueryBindResult(1);
						break;
					}
					case 602:{
						GumeProxy.QueryBindResult(0);
						break;
					}
					case 603:{
						GumeProxy.QueryBindResult(-1);
						break;
					}
				}
			}
		});
		GMSDK.initMainActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Every lifecycle override calls super before forwarding to GMSDK, so the Unity activity
		// handles the event first.
		super.onDestroy();
		GMSDK.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GMSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GMSDK.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GMSDK.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GMSDK.onResume(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * override point
	 */
	public void onCreate(Bundle savedInstanceState){
		// All GMSDK and analytics setup has finished before THAdsManager.a receives the activity.
		onCreateTH(savedInstanceState);

//		广告初始化
		THAdsManager.a(this);
	}
	/**
	 * override point
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, after the base onStart, passing the string "reward".
		THAdsManager.b("reward");
	}
}
