/*
 * Shows one help question, with its title, answer and id taken from the fragment arguments
 * "title", "detail" and "id", and lets the user rate it. onCreateView binds the views, reads the
 * arguments and shrinks the rating labels for some languages. onClick routes every tap by
 * comparing view ids. A rating hides the comment bar, shows the matching thanks panel and sends a
 * score with the stored questionId through requestComment. Other taps go back, open the configured
 * fan page, or open online customer support.
 */
package com.global.sdk.landui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.BaseFragment;

public class LandProblemDetailFragment extends BaseFragment implements
        View.OnClickListener{
    private static final String TAG = LandProblemDetailFragment.class
            .getSimpleName();

    private TextView title_TV;
    private TextView content_TV;
    private TextView useless_TV;
    private TextView helpful_TV;
    private TextView fanPage_TV;

    private RelativeLayout back_RL;
    private LinearLayout useless_RL;
    private LinearLayout helpful_RL;
    private RelativeLayout onlineCustomer_RL;
    private LinearLayout comment_LL;
    private LinearLayout helpfulFeedBack_LL;
    private LinearLayout uselessFeedBack_LL;
    /**
     * Taken from the "id" argument. It stays null when the fragment has no arguments, and
     * requestComment then passes null on as the question id.
     */
    private String questionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against container;
        // the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.gm_common_problem_detail, null,
                false);

        title_TV = (TextView) view.findViewById(R.id.tv_problem_title);
        content_TV = (TextView) view.findViewById(R.id.tv_problem_content);
        back_RL = (RelativeLayout) view.findViewById(R.id.gm_common_problems_back);
        helpful_RL = (LinearLayout) view.findViewById(R.id.rl_helpful);
        useless_RL = (LinearLayout) view.findViewById(R.id.rl_useless);
        onlineCustomer_RL = (RelativeLayout) view.findViewById(R.id.rl_gm_cs_online_customer);
        comment_LL = (LinearLayout) view.findViewById(R.id.ll_comment);
        helpful_TV = (TextView) view.findViewById(R.id.helpful_tv);
        useless_TV = (TextView) view.findViewById(R.id.useless_tv);
        fanPage_TV = (TextView) view.findViewById(R.id.tv_go_fans_page);
        helpfulFeedBack_LL = (LinearLayout) view.findViewById(R.id.ll_helpful);
        uselessFeedBack_LL = (LinearLayout) view.findViewById(R.id.ll_useless);

        // The online support row is made visible only when the config enables it; otherwise it
        // keeps the layout's default visibility, though its click listener is still set below.
        if (Config.getInstance().isOnlineCustomerOpen()) {
            onlineCustomer_RL.setVisibility(View.VISIBLE);
        }
        onlineCustomer_RL.setOnClickListener(this);
        back_RL.setOnClickListener(this);
        helpful_RL.setOnClickListener(this);
        useless_RL.setOnClickListener(this);
        fanPage_TV.setOnClickListener(this);

        // Without arguments, the title and content keep whatever text the layout gives them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title_TV.setText(bundle.getString("title"));
            content_TV.setText(bundle.getString("detail"));
            questionId = bundle.getString("id");
        }

        // Language codes starting with "vi", "ko" or "th" get 12sp rating labels. For example,
        // "ko-KR" matches the second test. Every other language keeps the layout's text size.
        if (GmHttpManager.getLang().startsWith("vi") || GmHttpManager.getLang().startsWith("ko") || GmHttpManager.getLang().startsWith("th")) {
            useless_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            helpful_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Taps are told apart by view id, so each listened view needs a distinct id in the layout.
        // A view whose id matches none of the five branches is ignored.
        if (v.getId() == back_RL.getId()) {
            dofinish();
        } else if (v.getId() == helpful_RL.getId()) {
            comment_LL.setVisibility(View.GONE);
            helpfulFeedBack_LL.setVisibility(View.VISIBLE);
            // The helpful branch sends score "1". The panels swap before the request, so the
            // thanks panel shows regardless of the server's answer.
            requestComment("1");
        } else if (v.getId() == useless_RL.getId()) {
            // The useless branch sends score "2". Here the request goes out before the panels
            // swap, the reverse of the helpful branch, with the same visible result.
            requestComment("2");
            comment_LL.setVisibility(View.GONE);
            uselessFeedBack_LL.setVisibility(View.VISIBLE);
        } else if (v.getId() == fanPage_TV.getId()) {
            // Both the setting and its customer block are checked, so when either is null the
            // fan-page tap does nothing.
            if (Config.getInstance().getSetting() != null
                    && Config.getInstance().getSetting().getCustomer() != null) {
                GMSDK.doOpenURL(false, Config.getInstance().getSetting()
                        .getCustomer().getFacebook_page());
            }
        } else if (v.getId() == onlineCustomer_RL.getId()) {
            // The analytics event is logged before support opens, with no extra parameters.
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


    /**
     * Sends the rating for questionId; no fail handler is overridden, so a failed request gives no
     * feedback here.
     */
    private void requestComment(String score) {
        GmHttpManager.requestComment(questionId, score, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }
        });
    }

}
