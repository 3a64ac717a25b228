/*
 * Shows the landscape FAQ screen. onActivityCreated attaches an empty LandCommonProblemsAdapter
 * and requests the question data, then fills the adapter with the FAQ list when it arrives. The
 * header offers back navigation and an online-support button, shown only when Config reports
 * online support as open, which logs an event and opens the online support view.
 */
package com.global.sdk.landui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.QuestionTotalInfo;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.ui.adapter.LandCommonProblemsAdapter;

public class LandCommonProblemsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LandCommonProblemsFragment.class.getSimpleName();

    private ListView lvCommonProblems;
    private LandCommonProblemsAdapter mCommonProblemsAdapter;
    private RelativeLayout back_RL;

    private RelativeLayout onlineCustomer_RL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gm_kf_common_problem, null, false);
        back_RL = (RelativeLayout) rootView.findViewById(R.id.gm_common_problems_back);
        lvCommonProblems = (ListView) rootView.findViewById(R.id.lv_common_problems);
        onlineCustomer_RL = (RelativeLayout) rootView.findViewById(R.id.rl_gm_cs_online_customer);
        // The row is only ever switched to visible here, so when support is closed it keeps the
        // visibility set in the layout.
        if(Config.getInstance().isOnlineCustomerOpen()){
            onlineCustomer_RL.setVisibility(View.VISIBLE);
        }
        back_RL.setOnClickListener(this);
        onlineCustomer_RL.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCommonProblemsAdapter = new LandCommonProblemsAdapter(baseActivity);
        lvCommonProblems.setAdapter(mCommonProblemsAdapter);
        // Only onSuccessObj is overridden, so a failed request leaves the list empty. A null
        // result or a null FAQ list also leaves the adapter unchanged.
        GmHttpManager.getQuestionTotal(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object data) {
                QuestionTotalInfo questionTotalInfo = (QuestionTotalInfo) data;
                if (questionTotalInfo != null) {
                    if (questionTotalInfo.getFaqList() != null) {
                        mCommonProblemsAdapter.setDataList(questionTotalInfo.getFaqList());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with the two layouts registered in onCreateView.
        if (v.getId() == back_RL.getId()) {
            onBackPressed();
        } else if(v.getId() == onlineCustomer_RL.getId()){
            // Uses the four-argument doEvent, with only the "CS_online" name set, before opening
            // the support view.
            AfFbEvent.doEvent("CS_online", null, null, null);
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
}
