/*
 * Hosts the customer-service flow, starting with the landscape or portrait service menu as the
 * config's landscape flag selects.
 */
package com.global.sdk.ui.kf;

import android.os.Bundle;

import com.global.sdk.base.Config;
import com.global.sdk.landui.LandCustomerServerFragment;
import com.global.sdk.ui.BaseActivity;

public class KeFuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Config.getInstance().getLandscape()){
			initFragment(new LandCustomerServerFragment());
			
		}else{

			initFragment(new CustomerServerFragment());
			
		}
	}
}
