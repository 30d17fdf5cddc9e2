package com.toshiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.toshiba.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.toshiba.adapter library (not served by the registry): a RecyclerView
 * adapter over a list, whose subclass names each row's layout and binds it.
 */
public abstract class MyRecycleViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    private List<T> list = new ArrayList<>();

    public MyRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public abstract int getItemLayout(int position);

    public abstract void onItemInflate(int position, T item, BaseViewHolder holder, View itemView);

    @Override
    public int getItemViewType(int position) {
        return getItemLayout(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onItemInflate(position, list.get(position), holder, holder.itemView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
