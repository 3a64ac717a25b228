/*
 * onCreateView finds the views, reads the category id and title from the arguments and shows the
 * online-support bar when Config enables it. onActivityCreated creates the adapter and requests
 * that category's questions with the id, filling the adapter when the reply arrives, and sends row
 * taps to ProblemDetailFragment. QuestionAdapter is a static, package-visible class, so
 * SearchProblemsFragment reuses it for its results.
 */
package com.global.sdk.ui.kf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.ui.BaseFragment;

import java.util.List;

/**
 * Questions of one FAQ category. Arguments: "type" (category id) and "title" (category text).
 * Tapping a question opens ProblemDetailFragment with the question under "mTypeListBean".
 */
public class CommonProblemSecondFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = CommonProblemSecondFragment.class.getSimpleName();
    private TextView tvBack;
    private TextView tvTitle;
    private ListView mListView;
    private RelativeLayout onlineCustomer_RL;
    private Button onlineCustomer_BT;

    private String typeId;
    private QuestionAdapter mQuestionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and without attaching; the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.gm_kf_problem_second, null, false);

        tvBack = view.findViewById(R.id.gm_common_problems_back);
        tvTitle = view.findViewById(R.id.tv_problem_second_title);
        mListView = view.findViewById(R.id.lv_problem_second);
        onlineCustomer_RL = view.findViewById(R.id.rl_gm_cs_online_customer);
        onlineCustomer_BT = view.findViewById(R.id.bt_gm_cs_online_customer);
        // The bar is only made visible here; when the option is off it keeps the visibility set in
        // the layout.
        if (Config.getInstance().isOnlineCustomerOpen()) {
            onlineCustomer_RL.setVisibility(View.VISIBLE);
        }
        tvBack.setOnClickListener(this);
        onlineCustomer_BT.setOnClickListener(this);

        // redirectFragment(fragment, bundle) sets the arguments after the commit, before this
        // view is created.
        Bundle arguments = getArguments();
        // Without arguments typeId stays null and is still passed to the request, and the title
        // keeps the layout's text.
        if (arguments != null) {
            typeId = arguments.getString("type");
            tvTitle.setText(arguments.getString("title"));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // baseActivity comes from BaseFragment and is only used here to obtain a LayoutInflater.
        mQuestionAdapter = new QuestionAdapter(baseActivity);
        mListView.setAdapter(mQuestionAdapter);

        // Until the reply arrives the list is empty because getCount returns 0; a null reply or a
        // null question list leaves the list as it was.
        GmHttpManager.getQuestionCommentSecond(typeId, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object data) {
                CommonProblemsSecondInfo info = (CommonProblemsSecondInfo) data;
                if (info != null && info.getQuestionList() != null) {
                    mQuestionAdapter.setDataList(info.getQuestionList());
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is taken from the adapter, so it is the one shown in the tapped row.
                CommonProblemsSecondInfo.QuestionListBean item = (CommonProblemsSecondInfo.QuestionListBean) parent.getAdapter().getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mTypeListBean", item);
                    redirectFragment(new ProblemDetailFragment(), bundle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and the support button share this listener, so the clicked view's id decides the
        // action.
        if (v.getId() == tvBack.getId()) {
            onBackPressed();
        } else if (v.getId() == onlineCustomer_BT.getId()) {
            // Logs a CS_online event before the online support screen is opened.
            AfFbEvent.doEvent("CS_online", null, null, null);
            GMSDK.showOnlineCustomer();
        }
    }

    /**
     * One row per question, showing its text.
     */
    static class QuestionAdapter extends BaseAdapter {
        /**
         * Null until setDataList is called; getCount treats null as 0 rows, so getItem and getView
         * are never asked for a row before data exists.
         */
        private List<CommonProblemsSecondInfo.QuestionListBean> dataList;
        private LayoutInflater inflater;

        QuestionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setDataList(List<CommonProblemsSecondInfo.QuestionListBean> dataList) {
            // The caller's list itself is kept, and notifyDataSetChanged makes the ListView ask
            // for its rows again.
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the beans are only used by position here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused instead of inflating a new one, and the text is set on
            // every call because a recycled row still holds the text of the question it showed
            // before.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gm_problem_item, parent, false);
            }
            TextView tvName = convertView.findViewById(R.id.tv_gm_problem_item_name);
            tvName.setText(dataList.get(position).getContent());
            return convertView;
        }
    }
}
