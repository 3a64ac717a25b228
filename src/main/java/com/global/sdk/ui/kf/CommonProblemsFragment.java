/*
 * Shows the top-level list of help topics and lets the user drill into one. onCreateView inflates
 * the layout and wires the back icon, the search label and the live-support button; the
 * live-support row is shown only when the config enables it. onActivityCreated then attaches an
 * empty adapter, asks the server for the topic list and fills the adapter when the answer arrives.
 * Tapping a topic opens CommonProblemSecondFragment with that topic's id and text as arguments.
 */
package com.global.sdk.ui.kf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.CommonProblemsInfo;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.ui.adapter.CommonProblemsAdapter;

public class CommonProblemsFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = CommonProblemsFragment.class.getSimpleName();
	private ImageView ivCommonProblemsBack;
	private TextView tvSearchProblems;
	private ListView mListView;
	private RelativeLayout onlineCustomer_RL;
	private Button onlineCustomer_BT;

	private CommonProblemsAdapter mCommonProblemsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root and attachToRoot false, so the view is not attached here; the
		// fragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.gm_kf_common_problem, null, false);

		ivCommonProblemsBack = view.findViewById(R.id.gm_common_problems_back);
		tvSearchProblems = view.findViewById(R.id.tv_search_problems);
		mListView = view.findViewById(R.id.lv_common_problems);
		onlineCustomer_RL = view.findViewById(R.id.rl_gm_cs_online_customer);
		onlineCustomer_BT = view.findViewById(R.id.bt_gm_cs_online_customer);
		// The row is only ever made visible here, never hidden, so with the flag off it keeps its
		// layout's default visibility.
		if(Config.getInstance().isOnlineCustomerOpen()){
			onlineCustomer_RL.setVisibility(View.VISIBLE);
		}
		ivCommonProblemsBack.setOnClickListener(this);
		tvSearchProblems.setOnClickListener(this);
		onlineCustomer_BT.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is attached before the request goes out, so the list has an adapter even if
		// the response never comes or has no type list.
		mCommonProblemsAdapter = new CommonProblemsAdapter(baseActivity);
		mListView.setAdapter(mCommonProblemsAdapter);

		GmHttpManager.getQuestionComment(new HttpRequestCallback() {
			@Override
			public void onSuccessObj(Object data) {
				CommonProblemsInfo commonProblemsInfo = (CommonProblemsInfo) data;
				// A null response or a null type list leaves the adapter untouched.
				if (commonProblemsInfo != null && commonProblemsInfo.getTypeList() != null) {
					mCommonProblemsAdapter.setDataList(commonProblemsInfo.getTypeList());
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read back through the adapter, so this cast depends on the adapter
				// holding TypeListBean items.
				CommonProblemsInfo.TypeListBean item = (CommonProblemsInfo.TypeListBean) parent.getAdapter().getItem(position);
				if (item != null) {
					Bundle bundle = new Bundle();
					// The topic id and the topic text become the second-level screen's arguments,
					// passed along with the fragment.
					bundle.putString("type", item.getTypeId());
					bundle.putString("title", item.getContent());
					CommonProblemSecondFragment commonProblemFragment = new CommonProblemSecondFragment();
					redirectFragment(commonProblemFragment, bundle);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view id against the three views that registered this fragment as
		// their listener.
		if (v.getId() == ivCommonProblemsBack.getId()) {
			onBackPressed();
		} else if (v.getId() == tvSearchProblems.getId()) {
			SearchProblemsFragment fragment = new SearchProblemsFragment();
			redirectFragment(fragment);
		}else	if(v.getId() == onlineCustomer_BT.getId()){
			// The live-support event is logged before the support screen opens.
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
}
