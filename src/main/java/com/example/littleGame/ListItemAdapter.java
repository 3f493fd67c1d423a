/*
 * Shows each string of a list as a row with a label and a button. Clicking a row's button passes
 * that row's string to the listener set through setOnInnerItemOnClickListener.
 */
package com.example.littleGame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calsanex.txmxyy.R;

import java.util.List;

class ListItemAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;
    private InnerItemOnclickListener mListener;

    public ListItemAdapter(List<String> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    public void setList(List<String> mList) {
        // This does not call notifyDataSetChanged, so the caller must call it for the list to
        // refresh.
        this.mList = mList;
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
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Each call inflates a fresh row and does not reuse convertView.
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        TextView textView = view.findViewById(R.id.text1);
        final String textstr = mList.get(position);
        textView.setText(textstr);
        Button button1 = view.findViewById(R.id.btn);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the rows exist.
                if(mListener != null) {
                    mListener.itemClick(textstr);
                }
            }
        });
        return view;
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }

    interface InnerItemOnclickListener{
        void itemClick(String v);
    }
}
