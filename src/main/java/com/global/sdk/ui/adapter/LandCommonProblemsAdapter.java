/*
 * Backs a landscape FAQ ListView with FaqListBean entries and handles row taps itself. getView
 * binds each title and attaches a listener that passes that row's bean to openDetail. openDetail
 * packs the title, content and question id into arguments and pushes a LandProblemDetailFragment
 * into the host's container with a back-stack entry. The constructor's Context is cast to
 * BaseActivity there, so it must be one.
 */
package com.global.sdk.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.global.sdk.R;
import com.global.sdk.landui.LandProblemDetailFragment;
import com.global.sdk.model.QuestionTotalInfo;
import com.global.sdk.ui.BaseActivity;

import java.util.List;

/**
 * FAQ list (landscape). LandCommonProblemsFragment sets no item listener, so each row opens its
 * own LandProblemDetailFragment (arguments "title", "detail", "id") in content_guaimao.
 */
public class LandCommonProblemsAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionTotalInfo.FaqListBean> dataList;
    private LayoutInflater inflater;

    public LandCommonProblemsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataList(List<QuestionTotalInfo.FaqListBean> dataList) {
        // Keeps the caller's list by reference; the list shows zero rows until this is called.
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tvName;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so no row is asked for before setDataList is called.
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: findViewById runs only when a row is first inflated, and recycled rows
        // read their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gm_problem_item, parent, false);
            holder.tvName = convertView.findViewById(R.id.tv_gm_problem_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QuestionTotalInfo.FaqListBean item = dataList.get(position);
        holder.tvName.setText(item.getTitle());
        // The listener is set again on every bind because recycled rows move between positions; a
        // listener set only at inflation would open the bean of whatever position the row first
        // showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(item);
            }
        });
        return convertView;
    }

    /**
     * Same move as BaseFragment.redirectFragment: hide the fragment on top of content_guaimao, add
     * the detail over it and push a back-stack entry, so Back returns to the list.
     */
    private void openDetail(QuestionTotalInfo.FaqListBean item) {
        Bundle bundle = new Bundle();
        bundle.putString("title", item.getTitle());
        // The bean's content is stored under the key "detail", not "content".
        bundle.putString("detail", item.getContent());
        bundle.putString("id", item.getQuestionId());
        LandProblemDetailFragment fragment = new LandProblemDetailFragment();
        fragment.setArguments(bundle);

        // Throws ClassCastException if the adapter was built with a Context that is not a
        // BaseActivity, such as the application context.
        FragmentManager fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding rather than removing keeps the list fragment and its view alive, so popping the
        // back stack simply shows it again.
        Fragment current = fragmentManager.findFragmentById(R.id.content_guaimao);
        // Null when the container is still empty; the detail is then just added.
        if (current != null) {
            fragmentTransaction.hide(current);
        }
        fragmentTransaction.add(R.id.content_guaimao, fragment);
        fragmentTransaction.addToBackStack(null);
        // Allows state loss, like BaseActivity.initFragment, so a tap that arrives after the state
        // is saved does not throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
