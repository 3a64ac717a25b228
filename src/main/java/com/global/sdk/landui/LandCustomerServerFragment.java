/*
 * Landscape support menu: it builds the entry rows, then lets each tap open a page, a mail app, a
 * URL or the online chat. The VIP row starts hidden and is revealed only after an asynchronous
 * balance request reports a high enough VIP level. The online chat row depends on a Config flag,
 * and the email label and Facebook URL come from the customer settings in Config, read again on
 * every use. setFrom must be called before the user taps, because the analytics event names are
 * chosen from fromPage at click time.
 */
package com.global.sdk.landui;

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

/**
 * Landscape support entry page: email, Facebook page, FAQ, VIP service and optional online chat.
 * fromPage only picks which analytics event name is sent.
 */
public class LandCustomerServerFragment extends BaseFragment implements View.OnClickListener {

    private View mBack;
    private LinearLayout mEmail, mVip, mFacebookPage, mCommonProblemsPage;
    private TextView mEmail_add;
    private RelativeLayout onlineCustomer_RL;
    private Button onlineCustomer_BT;
    /**
     * Starts empty, so until setFrom is called no fromPage-dependent event matches and those taps
     * send no event.
     */
    private String fromPage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_customerserver, null, false);
        mEmail = (LinearLayout) view.findViewById(R.id.gm_cs_email);
        mEmail_add = (TextView) view.findViewById(R.id.gm_cs_emailaddress);
        mVip = (LinearLayout) view.findViewById(R.id.gm_cs_vip_service);
        mBack = view.findViewById(R.id.gm_cs_back);
        mFacebookPage = (LinearLayout) view.findViewById(R.id.gm_cs_facebook);
        mCommonProblemsPage = (LinearLayout) view.findViewById(R.id.gm_cs_common_problems);
        onlineCustomer_RL = (RelativeLayout) view.findViewById(R.id.rl_gm_cs_online_customer);
        onlineCustomer_BT = (Button) view.findViewById(R.id.bt_gm_cs_online_customer);

        // VIP entry only from VIP level 3.
        GmHttpManager.getAccountPlatBalance(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object data) {
                super.onSuccessObj(data);
                AccountPlatBalanceInfo info = (AccountPlatBalanceInfo) data;
                if (info != null) {
                    // The level arrives as text and is compared as a number: "2" leaves the row
                    // hidden, "3" or "5" shows it. Nothing here ever hides it again.
                    if (Integer.parseInt(info.getVipLevel()) >= 3) {
                        mVip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The online chat row shows only when the Config flag is on, and its button listener is
        // still set either way.
        if (Config.getInstance().isOnlineCustomerOpen()) {
            onlineCustomer_RL.setVisibility(View.VISIBLE);
        }
        mFacebookPage.setOnClickListener(this);
        mCommonProblemsPage.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVip.setOnClickListener(this);
        onlineCustomer_BT.setOnClickListener(this);
        // The label is the localized prefix followed by the configured address. Without customer
        // settings only the prefix is shown.
        if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null) {
            mEmail_add.setText(GMSDK.getActivity().getResources().getText(R.string.gm_cs_emailadd) + Config.getInstance().getSetting().getCustomer().getEmail());
        } else {
            mEmail_add.setText(GMSDK.getActivity().getResources().getText(R.string.gm_cs_emailadd));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps are told apart by comparing view ids, so each of these views needs a distinct id in
        // the layout.
        if (v.getId() == mFacebookPage.getId()) {
            // The URL opens only when customer settings exist, but the analytics event below is
            // still sent without them.
            if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null) {
                GMSDK.doOpenURL(false, Config.getInstance().getSetting().getCustomer().getFacebook_page());
            }
            if (fromPage.equals("FromRegister")) {
                AfFbEvent.doEvent("CS_viewregister_facebookpage", null, null, null);
            } else if (fromPage.equals("FromLogin")) {
                AfFbEvent.doEvent("CS_viewAccount_facebookpage", null, null, null);
            } else if (fromPage.equals("FromBind")) {
                AfFbEvent.doEvent("CS_viewBind_facebookpage", null, null, null);
            }
        } else if (v.getId() == mEmail.getId()) {
            if (fromPage.equals("FromRegister")) {
                AfFbEvent.doEvent("CS_viewregister_email", null, null, null);
            } else if (fromPage.equals("FromLogin")) {
                AfFbEvent.doEvent("CS_viewAccount_email", null, null, null);
            } else if (fromPage.equals("FromBind")) {
                AfFbEvent.doEvent("CS_viewBind_email", null, null, null);
            }
            if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null) {
                // The same address goes in the mailto URI and as CC. Subject and body are empty,
                // and a chooser with a localized title lets the user pick the mail app.
                Uri uri = Uri.parse("mailto:" + Config.getInstance().getSetting().getCustomer().getEmail());
                String[] email = {Config.getInstance().getSetting().getCustomer().getEmail()};
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, GMSDK.getActivity().getResources().getString(R.string.gm_cs_email_choose)));
            }
        } else if (v.getId() == mBack.getId()) {
            // The page is left first, then the close event matching fromPage is sent with its
            // three platform-specific names.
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
        } else if (v.getId() == mCommonProblemsPage.getId()) {
            // Without loaded settings the FAQ tap does nothing.
            if (Config.getInstance().getSetting() != null) {
                redirectFragment(new LandCommonProblemsFragment());
            }
        } else if (v.getId() == mVip.getId()) {
            // The landscape VIP page is its own activity.
            startActivity(new Intent(baseActivity, LandVipActivity.class));
        } else if (v.getId() == onlineCustomer_BT.getId()) {
            // This event is sent whatever fromPage is.
            AfFbEvent.doEvent("CS_online", null, null, null);
            GMSDK.showOnlineCustomer();
        }
    }

    /**
     * "FromRegister", "FromLogin", "FromBind" or "FromPassword"; only picks the event names.
     */
    public void setFrom(String from) {
        // Only "FromRegister", "FromLogin" and "FromBind" match branches in onClick; any other
        // value, such as "FromPassword", sends none of those events.
        fromPage = from;
    }
}
