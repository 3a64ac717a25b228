/*
 * Builds the customer-service menu: email, Facebook page, common problems, VIP service and
 * optional live support. onCreateView sends a request for the account's VIP level, and its
 * callback reveals the VIP entry at level 3 or above. It also fills the email label from the
 * config setting. setFrom records which screen opened the menu. onClick uses that value to choose
 * the analytics event for the Facebook, email and close actions; any other value logs no event for
 * them.
 */
package com.global.sdk.ui.kf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.ui.BaseFragment;

public class CustomerServerFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = CustomerServerFragment.class.getSimpleName();

	private View mBack;
	private LinearLayout mEmail, mVip, mFacebookPage, mCommonProblemsPage;
	private TextView mEmail_add;
	private RelativeLayout onlineCustomer_RL;
	private Button onlineCustomer_BT;
	/**
	 * Empty until setFrom is called, so by default no source-specific event is logged; it has to
	 * stay non-null because onClick calls equals on it.
	 */
	private String fromPage="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gm_login_customerserver, null, false);
		mEmail = view.findViewById(R.id.gm_cs_email);
		mEmail_add = view.findViewById(R.id.gm_cs_emailaddress);
		mVip = view.findViewById(R.id.gm_cs_vip_service);
		mBack = view.findViewById(R.id.gm_cs_back);
		mFacebookPage=view.findViewById(R.id.gm_cs_facebook);
		mCommonProblemsPage=view.findViewById(R.id.gm_cs_common_problems);
		onlineCustomer_RL=view.findViewById(R.id.rl_gm_cs_online_customer);
		onlineCustomer_BT=view.findViewById(R.id.bt_gm_cs_online_customer);

		// The request is sent each time the view is created. The VIP row is only ever made visible
		// in the callback, never hidden, so otherwise it keeps its layout default.
		GmHttpManager.getAccountPlatBalance(new HttpRequestCallback() {
			@Override
			public void onSuccessObj(Object data) {
				super.onSuccessObj(data);
				AccountPlatBalanceInfo info = (AccountPlatBalanceInfo) data;
				if (info != null) {
					// The VIP level arrives as a string and is parsed. For example, "3" or "5"
					// shows the row and "2" does not; a non-numeric string makes parseInt throw
					// NumberFormatException.
					if (Integer.parseInt(info.getVipLevel()) >= 3) {
						mVip.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		if(Config.getInstance().isOnlineCustomerOpen()){
			onlineCustomer_RL.setVisibility(View.VISIBLE);
		}
		mFacebookPage.setOnClickListener(this);
		mCommonProblemsPage.setOnClickListener(this);
		mEmail.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mVip.setOnClickListener(this);
		onlineCustomer_BT.setOnClickListener(this);
		if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null) {
			// The label is the localized prefix followed by the configured address; without
			// customer settings only the prefix is shown.
			mEmail_add.setText(GMSDK.getActivity().getResources().getText(R.string.gm_cs_emailadd) + Config.getInstance().getSetting().getCustomer().getEmail());

		} else {
			mEmail_add.setText(GMSDK.getActivity().getResources().getText(R.string.gm_cs_emailadd));

		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mFacebookPage.getId()) {
			if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer()!=null) {
				// The page opens only when customer settings exist, but the event below is logged
				// either way.
				GMSDK.doOpenURL(false,Config.getInstance().getSetting().getCustomer().getFacebook_page() );
			}
			if(fromPage.equals("FromRegister")){
				AfFbEvent.doEvent("CS_viewregister_facebookpage",null, null,null);
			}else if(fromPage.equals("FromLogin")){
				AfFbEvent.doEvent("CS_viewAccount_facebookpage",null, null,null);
			}else if(fromPage.equals("FromBind")){
				AfFbEvent.doEvent("CS_viewBind_facebookpage",null, null,null);
			}
		} else if (v.getId() == mEmail.getId()) {
			if(fromPage.equals("FromRegister")){
				AfFbEvent.doEvent("CS_viewregister_email",null, null,null);
			}else if(fromPage.equals("FromLogin")){
				AfFbEvent.doEvent("CS_viewAccount_email",null, null,null);
			}else if(fromPage.equals("FromBind")){
				AfFbEvent.doEvent("CS_viewBind_email",null, null,null);
			}
			if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer()!=null) {
				// A mailto Uri with ACTION_SENDTO limits the chooser to apps that handle email;
				// the same address also goes into the CC extra, and the subject and body are
				// empty.
				Uri uri = Uri.parse("mailto:" + Config.getInstance().getSetting().getCustomer().getEmail());
				String[] email = {Config.getInstance().getSetting().getCustomer().getEmail()};
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_CC, email);
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				// Launches a chooser titled with the localized gm_cs_email_choose string rather
				// than opening a default mail app directly.
				startActivity(Intent.createChooser(intent, GMSDK.getActivity().getResources().getString(R.string.gm_cs_email_choose)));
			}
		} else if (v.getId() == mBack.getId()) {
			// The page is popped first and the close event is logged afterwards; the three checks
			// are separate ifs, and each compares fromPage with a different literal.
			onBackPressed();
			if (fromPage.equals("FromLogin")) {
				AfFbEvent.doEvent("fb_CS_viewAccount_close", "af_CS_viewAccount_close", "fire_CS_viewAccount_close", null, null, null);
			}
			if (fromPage.equals("FromBind")) {
				AfFbEvent.doEvent("fb_CS_viewBind_close", "af_CS_viewBind_close", "fire_CS_viewBind_close", null, null, null);
			}
			if (fromPage.equals("FromRegister")) {
				AfFbEvent.doEvent("fb_CS_viewregister_close", "af_CS_viewregister_close", "fire_CS_viewregister_close", null, null, null);
			}
		}else if(v.getId()== mCommonProblemsPage.getId()){
			// This entry opens only when a setting object exists, while the VIP and live-support
			// entries have no such check.
			if (Config.getInstance().getSetting() != null) {
				CommonProblemsFragment commonProblemFragment = new CommonProblemsFragment();
				redirectFragment(commonProblemFragment);
			}
		}else if (v.getId() == mVip.getId()) {

			// The VIP entry can only be tapped once the level callback has made it visible.
			redirectFragment(new CustomerVipFragment());
		}else	if(v.getId() == onlineCustomer_BT.getId()){
			AfFbEvent.doEvent("CS_online",null,null,null);
			GMSDK.showOnlineCustomer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * onClick compares the stored value with "FromRegister", "FromLogin" and "FromBind".
	 */
	public void setFrom(String from){
		fromPage=from;
	}

}
