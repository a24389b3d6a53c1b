package com.selnelor.dtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.R;

import java.util.ArrayList;

/**
 * Drop-down list adapter: one row per string, shown in R.layout.myspinner_dropdown_items.
 */
public class QamSpinnerAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<String> mList;

    public QamSpinnerAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myspinner_dropdown_items, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.myspinner_text);
        text.setText(mList.get(position));
        return convertView;
    }
}
