/*
 * Adapts a list of GameInfo records to grid cells, each showing the game's name and an icon that
 * Glide loads from its image URL. A tap on an icon is reported to a listener as the game's id. The
 * list is used as given, so the count and positions follow it directly.
 */
package com.example.littleGame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.littleGame.model.GameInfo;
import com.calsanex.txmxyy.R;

import java.lang.ref.WeakReference;
import java.util.List;

class GridViewItemAdapter extends BaseAdapter {
    private List<GameInfo> mList;
    private WeakReference<Context> mContextReference;

    public GridViewItemAdapter(List<GameInfo> list, Context context){
        this.mList = list;
        mContextReference = new WeakReference<Context>(context);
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
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh cell is inflated on every call and the recycled view argument is not reused;
        // attachToRoot false lets the grid add the cell itself.
        View v = LayoutInflater.from(mContextReference.get()).inflate(R.layout.juzhen_item, viewGroup, false);
        ImageView image = v.findViewById(R.id.itme_icon);
        TextView text = v.findViewById(R.id.text1);
        final GameInfo data =(GameInfo) getItem(i);
        showImage(data.getImgurl(), image);
        text.setText(data.getName());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener with no null check, so setOnJuzhenItemOnClickListener must be
                // called before any icon can be tapped.
                mListener.itemClick(data.getId());
            }
        });

        return v;
    }

    private void showImage(String url, ImageView image) {
        Glide.with(mContextReference.get()).load(url).into(image);
    }


    interface JuzhenItemOnclickListener {
        void itemClick(String gameid);
    }

    private JuzhenItemOnclickListener mListener;

    public void setOnJuzhenItemOnClickListener(JuzhenItemOnclickListener mListener) {
        this.mListener = mListener;
    }

}
