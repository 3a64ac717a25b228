/*
 * Shows one question with its answer and collects a positive or negative rating. The question
 * object arrives serialized in the arguments under "mTypeListBean", is read in onCreateView, and
 * is rendered in onActivityCreated once the views exist. Either rating hides both rating icons and
 * sends the rating to the server. A negative rating also reveals a link to the configured Facebook
 * page. Without a question, the text views keep their layout content and no rating is sent.
 */
package com.global.sdk.ui.kf;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.global.sdk.ui.adapter.CommonProblemsAdapter;

public class ProblemDetailFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = ProblemDetailFragment.class.getSimpleName();
	private ImageView ivCommonProblemsBack, ivQproblemEvaluation1, ivQproblemEvaluation2;
	private TextView tvRemarkProblemBottom, ivQproblemGoFsPpage, tv_detail_problem, tvProblemQ, tvProblemA;
	private CommonProblemsSecondInfo.QuestionListBean mQuestion;
	private String detailId ;
	private CommonProblemsAdapter mCommonProblemsAdapter;
	private RelativeLayout onlineCustomer_RL;
	private Button onlineCustomer_BT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gm_problem_detail, null, false);

		ivCommonProblemsBack = view.findViewById(R.id.gm_common_problems_back);
		ivQproblemEvaluation1 = view.findViewById(R.id.iv_q_problem_evaluation1);
		ivQproblemEvaluation2 = view.findViewById(R.id.iv_q_problem_evaluation2);
		tvRemarkProblemBottom = view.findViewById(R.id.tv_remark_problem_bottom);
		ivQproblemGoFsPpage = view.findViewById(R.id.iv_q_problem_go_fs_page);
		tv_detail_problem = view.findViewById(R.id.tv_detail_problem);
		tvProblemQ = view.findViewById(R.id.tv_problem_q);
		tvProblemA = view.findViewById(R.id.tv_problem_a);
		onlineCustomer_RL = view.findViewById(R.id.rl_gm_cs_online_customer);
		onlineCustomer_BT = view.findViewById(R.id.bt_gm_cs_online_customer);
		// As on the other service screens, the live-support row is only made visible, never
		// hidden.
		if (Config.getInstance().isOnlineCustomerOpen()) {
			onlineCustomer_RL.setVisibility(View.VISIBLE);
		}
		onlineCustomer_BT.setOnClickListener(this);
		ivCommonProblemsBack.setOnClickListener(this);
		ivQproblemEvaluation1.setOnClickListener(this);
		ivQproblemGoFsPpage.setOnClickListener(this);
		ivQproblemEvaluation2.setOnClickListener(this);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// The arguments are read here, before onActivityCreated, so mQuestion is already set
			// when the text is filled.
			mQuestion = (CommonProblemsSecondInfo.QuestionListBean) arguments.getSerializable("mTypeListBean");
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mQuestion != null) {
			tvProblemQ.setText("Q:".concat(mQuestion.getContent()));
			SpannableStringBuilder builder = new SpannableStringBuilder();
			SpannableString answerPrefix = new SpannableString("A:");
			// The "A:" prefix gets a line of its own and keeps the view's text size; the reply
			// starts on the next line.
			builder.append(answerPrefix).append("\n");
			SpannableString answerText = new SpannableString(mQuestion.getReply());
			// The size is 12 with the dip flag true, so the reply renders at 12
			// density-independent pixels whatever the view's size is.
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
			// The span covers the whole reply; EXCLUSIVE_INCLUSIVE would also extend it over text
			// inserted at its end.
			answerText.setSpan(sizeSpan, 0, answerText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.append(answerText);
			tvProblemA.setText(builder);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ivCommonProblemsBack.getId()) {
			onBackPressed();
		} else if (v.getId() == ivQproblemEvaluation1.getId()) {
			//点赞
			ivQproblemEvaluation1.setVisibility(View.GONE);
			ivQproblemEvaluation2.setVisibility(View.GONE);
			// The positive icon sends "1" and the negative one sends "2". Both icons are hidden
			// first, so within this view the question cannot be rated twice.
			requestComment("1");
			tvRemarkProblemBottom.setText(baseActivity.getString(R.string.gm_answer_good));
		} else if (v.getId() == ivQproblemEvaluation2.getId()) {
			ivQproblemEvaluation1.setVisibility(View.GONE);
			ivQproblemEvaluation2.setVisibility(View.GONE);
			// Only a negative rating reveals the link to the Facebook page.
			ivQproblemGoFsPpage.setVisibility(View.VISIBLE);
			tvRemarkProblemBottom.setText(baseActivity.getString(R.string.gm_answer_bad));
			requestComment("2");
			//点砸
		} else if (v.getId() == ivQproblemGoFsPpage.getId()) {
			if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null) {
				// Does nothing when the setting or its customer part is missing.
				GMSDK.doOpenURL(false, Config.getInstance().getSetting().getCustomer().getFacebook_page());
			}
		}else	if (v.getId() == onlineCustomer_BT.getId()) {
			AfFbEvent.doEvent("CS_online",null,null,null);
			GMSDK.showOnlineCustomer();
		}
	}

	/**
	 * Sends the rating for the current question's id, and sends nothing when no question was
	 * passed. The success callback only defers to the base callback, so the result is never shown
	 * to the user.
	 */
	private void requestComment(String value) {
		if (mQuestion != null) {
			GmHttpManager.requestComment(mQuestion.getQuestionId(), value, new HttpRequestCallback() {
				@Override
				public void onSuccess(final String resultJson) {
					super.onSuccess(resultJson);
				}

			});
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
