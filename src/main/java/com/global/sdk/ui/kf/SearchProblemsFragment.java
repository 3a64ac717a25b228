/*
 * onCreateView wires the back key, the search button, the keyboard search action and the support
 * bar, and onActivityCreated sets up the shared adapter before it starts loadQuestions.
 * loadQuestions requests the category list and then one question request per category. Each reply
 * adds unseen questions to allQuestions and re-runs the search when a keyword is set, so results
 * grow as the categories arrive. doSearch stores the trimmed keyword, and showResults filters
 * allQuestions into a new list and toggles the empty text.
 */
package com.global.sdk.ui.kf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * FAQ keyword search. The questions of every category are loaded once (categories, then each
 * category's questions) and searched locally; a result opens ProblemDetailFragment.
 */
public class SearchProblemsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SearchProblemsFragment.class.getSimpleName();
    private TextView tvBack;
    private EditText etKeyword;
    private TextView tvSearch;
    private TextView tvEmpty;
    private ListView mListView;
    private RelativeLayout onlineCustomer_RL;
    private Button onlineCustomer_BT;

    /**
     * Reused from CommonProblemSecondFragment, so result rows look the same and row taps yield a
     * QuestionListBean.
     */
    private CommonProblemSecondFragment.QuestionAdapter mQuestionAdapter;
    // All questions loaded so far, each once (by questionId)
    private final List<CommonProblemsSecondInfo.QuestionListBean> allQuestions = new ArrayList<>();
    /**
     * Holds the question ids as strings; add returns false for an id already seen, which keeps a
     * question listed in two categories from being added twice.
     */
    private final Set<String> questionIds = new HashSet<>();
    // Last keyword searched; results are refreshed with it while categories keep arriving
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_kf_search_problem, null, false);

        tvBack = view.findViewById(R.id.gm_common_problems_back);
        etKeyword = view.findViewById(R.id.et_search_problems_keyword);
        tvSearch = view.findViewById(R.id.tv_search_problems_go);
        tvEmpty = view.findViewById(R.id.tv_search_problems_empty);
        mListView = view.findViewById(R.id.lv_search_problems);
        onlineCustomer_RL = view.findViewById(R.id.rl_gm_cs_online_customer);
        onlineCustomer_BT = view.findViewById(R.id.bt_gm_cs_online_customer);
        if (Config.getInstance().isOnlineCustomerOpen()) {
            onlineCustomer_RL.setVisibility(View.VISIBLE);
        }
        tvBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        onlineCustomer_BT.setOnClickListener(this);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true; any other
                // action returns false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mQuestionAdapter = new CommonProblemSecondFragment.QuestionAdapter(baseActivity);
        mListView.setAdapter(mQuestionAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonProblemsSecondInfo.QuestionListBean item = (CommonProblemsSecondInfo.QuestionListBean) parent.getAdapter().getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mTypeListBean", item);
                    redirectFragment(new ProblemDetailFragment(), bundle);
                }
            }
        });

        // Loading starts only once the adapter exists, because the reply callbacks can call
        // showResults, which uses mQuestionAdapter.
        loadQuestions();
    }

    /**
     * Categories first (as CommonProblemsFragment loads them), then the questions of each one.
     */
    private void loadQuestions() {
        GmHttpManager.getQuestionComment(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object data) {
                CommonProblemsInfo commonProblemsInfo = (CommonProblemsInfo) data;
                // With a null reply or type list nothing is loaded, so every search shows no
                // results.
                if (commonProblemsInfo == null || commonProblemsInfo.getTypeList() == null) {
                    return;
                }
                for (CommonProblemsInfo.TypeListBean type : commonProblemsInfo.getTypeList()) {
                    // All category requests are started in this loop without waiting for each
                    // other, so the order of allQuestions follows the order in which the replies
                    // are handled.
                    GmHttpManager.getQuestionCommentSecond(type.getTypeId(), new HttpRequestCallback() {
                        @Override
                        public void onSuccessObj(Object data) {
                            CommonProblemsSecondInfo info = (CommonProblemsSecondInfo) data;
                            if (info == null || info.getQuestionList() == null) {
                                return;
                            }
                            for (CommonProblemsSecondInfo.QuestionListBean question : info.getQuestionList()) {
                                // Example: if question id 17 comes from categories A and B, the
                                // first add returns true and it is stored, and the second returns
                                // false and it is skipped.
                                if (questionIds.add(String.valueOf(question.getQuestionId()))) {
                                    allQuestions.add(question);
                                }
                            }
                            // Before the first search the keyword is empty, so replies only fill
                            // allQuestions and leave the list alone.
                            if (!TextUtils.isEmpty(keyword)) {
                                showResults();
                            }
                        }
                    });
                }
            }
        });
    }

    private void doSearch() {
        // Trimming makes "  refund " search for "refund", and a keyword of only spaces becomes
        // empty.
        keyword = etKeyword.getText().toString().trim();
        showResults();
    }

    /**
     * A question matches when its text or its answer contains the keyword, ignoring case.
     */
    private void showResults() {
        List<CommonProblemsSecondInfo.QuestionListBean> results = new ArrayList<>();
        // An empty keyword gives an empty result list and hides the empty text, which clears any
        // earlier results.
        if (!TextUtils.isEmpty(keyword)) {
            // Lower-casing with Locale.ROOT on both sides keeps the matching independent of the
            // device's language settings.
            String key = keyword.toLowerCase(Locale.ROOT);
            for (CommonProblemsSecondInfo.QuestionListBean question : allQuestions) {
                // Example: the keyword "Pay" becomes "pay" and matches a question whose text is
                // "How to PAY"; a null text or answer counts as no match.
                if (contains(question.getContent(), key) || contains(question.getReply(), key)) {
                    results.add(question);
                }
            }
        }
        // A new list is built on each call, so questions added later only appear when showResults
        // runs again.
        mQuestionAdapter.setDataList(results);
        // The empty text needs both a keyword and no matches; a search made before loading
        // finishes can show it until later replies bring matches and hide it.
        tvEmpty.setVisibility(!TextUtils.isEmpty(keyword) && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvBack.getId()) {
            onBackPressed();
        } else if (v.getId() == tvSearch.getId()) {
            doSearch();
        } else if (v.getId() == onlineCustomer_BT.getId()) {
            AfFbEvent.doEvent("CS_online", null, null, null);
            GMSDK.showOnlineCustomer();
        }
    }
}
