/*
 * Feeds a list of security questions to a spinner. getCount and getItem read the list held in
 * data. getView inflates item_question_spinner or reuses the recycled row, sets the question text
 * and makes the divider visible again. setData swaps the whole list and calls notifyDataSetChanged
 * so the spinner redraws from the new list.
 */
package com.minelin.wahu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelin.wahu.R;
import com.minelin.wahu.bean.SecurityQuestionBean;

import java.util.List;

/**
 * The questions of one security question spinner, each with a divider below.
 */
public class QuestionSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private List<SecurityQuestionBean.DataBean> data;

    /**
     * The list is held as given and must not be null, since getCount calls size() on it.
     */
    public QuestionSpinnerAdapter(Context context, List<SecurityQuestionBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<SecurityQuestionBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SecurityQuestionBean.DataBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_question_spinner, parent, false);
        ((TextView) view.findViewById(R.id.item_security_question_tv)).setText(getItem(position).getQuestion());
        // The screen hides the divider of the selected item; a reused view shows it again.
        view.findViewById(R.id.item_security_question_v).setVisibility(View.VISIBLE);
        return view;
    }
}
