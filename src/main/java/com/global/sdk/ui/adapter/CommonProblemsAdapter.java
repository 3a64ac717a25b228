/*
 * Backs a ListView of FAQ categories from a list handed in through setDataList. getView reuses
 * recycled rows through a ViewHolder kept in each row's tag and shows each bean's content text.
 * The adapter sets no click listeners, so row taps are left to the list's owner.
 */
package com.global.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.model.CommonProblemsInfo;

import java.util.List;

/**
 * FAQ category list (portrait). Each row shows the category text; getItem returns the
 * CommonProblemsInfo.TypeListBean that CommonProblemsFragment casts in its click handler.
 */
public class CommonProblemsAdapter extends BaseAdapter {

    private Context context;
    private List<CommonProblemsInfo.TypeListBean> dataList;
    private LayoutInflater inflater;

    public CommonProblemsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataList(List<CommonProblemsInfo.TypeListBean> dataList) {
        // Kept by reference; the list shows nothing until this is called.
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tvName;
    }

    @Override
    public int getCount() {
        // With no list yet there are zero rows, so the ListView asks for no row and no item before
        // setDataList is called.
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
        // Ids are just positions, so they do not stay the same when a new list is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder is stored in the tag; a recycled row reuses that
        // holder, so findViewById runs only once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gm_problem_item, parent, false);
            holder.tvName = convertView.findViewById(R.id.tv_gm_problem_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(dataList.get(position).getContent());
        return convertView;
    }
}
