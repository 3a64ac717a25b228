/*
 * Shows the VIP support channel and opens it. onCreateView picks a label and an icon from
 * substrings of the configured VIP page string, tested in the order facebook, twitter, cafe,
 * discord, zalo; the first match wins. onClick reads the same string again. Facebook, Twitter and
 * Cafe values are opened as links, and Twitter and Cafe fall back to a site home page when no app
 * can handle the link. Any other value is copied to the clipboard and a hint toast is shown.
 */
package com.global.sdk.ui.kf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.ui.BaseFragment;
import com.gm88.gmutils.ToastHelper;

public class CustomerVipFragment extends BaseFragment implements View.OnClickListener {

	private View mBack;
	private LinearLayout vip_LL;
	private TextView vip_TV;
	private ImageView vip_IV;
	private RelativeLayout onlineCustomer_RL;
	private Button onlineCustomer_BT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gm_vip_service, null, false);

		mBack = view.findViewById(R.id.gm_vip_back);
		vip_LL=view.findViewById(R.id.gm_vip_layout);
		vip_TV=view.findViewById(R.id.gm_vip_channel);
		vip_IV=view.findViewById(R.id.gm_vip_image);
		onlineCustomer_RL=view.findViewById(R.id.rl_gm_cs_online_customer);
		onlineCustomer_BT=view.findViewById(R.id.bt_gm_cs_online_customer);
		if(Config.getInstance().isOnlineCustomerOpen()){
			onlineCustomer_RL.setVisibility(View.VISIBLE);
		}

		// A setting without customer data leaves the channel's layout default.
		if(Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null && Config.getInstance().getSetting().getCustomer().getVip_customer_page()!= null){
			String customer_page = Config.getInstance().getSetting().getCustomer().getVip_customer_page();
			boolean is_Facebook = customer_page.contains("facebook");
			boolean is_Tweet = customer_page.contains("twitter");
			boolean is_Korea = customer_page.contains("cafe");
			boolean is_discord = customer_page.contains("discord");
			boolean is_zalo = customer_page.contains("zalo");
			if (is_Facebook) {
				vip_TV.setText("Facebook");
				vip_IV.setImageResource(R.drawable.ic_login_facebook);
			} else if (is_Tweet) {
				vip_TV.setText("Twitter");
				vip_IV.setImageResource(R.drawable.ic_login_twitter);

			} else if (is_Korea) {
				vip_TV.setText("Cafe");
				vip_IV.setImageResource(R.drawable.gm_vip_cafe);
			}else if (is_discord) {
				vip_TV.setText("Discord");
				vip_IV.setImageResource(R.drawable.gm_vip_discord);
			}else if (is_zalo) {
				vip_TV.setText("Zalo");
				vip_IV.setImageResource(R.drawable.gm_vip_zalo);
			}
		}
		// The channel row is clickable even when no setting matched; onClick then checks the
		// config again.
		vip_LL.setOnClickListener(this);
		mBack.setOnClickListener(this);
		onlineCustomer_BT.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-if; each one compares the clicked view's id with
		// its own view's id.
		if (v.getId() == mBack.getId()) {
			onBackPressed();
		}
		if(v.getId()==vip_LL.getId()){
			if(Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null && Config.getInstance().getSetting().getCustomer().getVip_customer_page()!= null){
			String customer_page=Config.getInstance().getSetting().getCustomer().getVip_customer_page();
			// Only three of the five channels are tested here; discord, zalo and anything else
			// fall through to the copy branch.
			boolean is_Facebook = customer_page.contains("facebook");
			boolean is_Tweet = customer_page.contains("twitter");
			boolean is_Korea = customer_page.contains("cafe");
			// Facebook links start from the fragment with no fallback page.
			if (is_Facebook){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Config.getInstance().getSetting().getCustomer().getVip_customer_page()));
				startActivity(intent);
			}else if(is_Tweet){
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(Config.getInstance().getSetting().getCustomer().getVip_customer_page());
					intent.setData(content_url);
					// Twitter and Cafe links start through the SDK's activity; if no app handles
					// the link, ActivityNotFoundException is caught and a fixed home page is
					// opened instead.
					GMSDK.getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("https://twitter.com/");
						intent.setData(content_url);
						GMSDK.getActivity().startActivity(intent);
					} catch (Exception e1) {
						// If the fallback also fails, the error is only printed and the user sees
						// nothing.
						e1.printStackTrace();
					}
				}
			}else if(is_Korea){
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(Config.getInstance().getSetting().getCustomer().getVip_customer_page());
					intent.setData(content_url);
					GMSDK.getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("https://cafe.naver.com/");
						intent.setData(content_url);
						GMSDK.getActivity().startActivity(intent);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}else {
				// The value is treated as text to copy, not as a link to open.
				String customerPage=Config.getInstance().getSetting().getCustomer().getVip_customer_page();
				// The prefix is stripped, so "discord_abc" becomes "abc". replace removes every
				// occurrence of the prefix, not just the leading one.
				if(customerPage.startsWith("discord")){
					customerPage=customerPage.replace("discord_","");
				}
				if(customerPage.startsWith("zalo")){
					customerPage=customerPage.replace("zalo_","");
				}
				// Copies the text first, then shows the localized gm_vip_hint toast.
				GMSDK.doSetPasteboard(customerPage);
				ToastHelper.toast(GMSDK.getActivity(), getResources().getString(R.string.gm_vip_hint));
			}
			}
		}
		// Live support logs its event and then opens the SDK's live-support screen.
		if(v.getId() == onlineCustomer_BT.getId()){
			AfFbEvent.doEvent("CS_online",null,null,null);
			GMSDK.showOnlineCustomer();
		}
	}

}
