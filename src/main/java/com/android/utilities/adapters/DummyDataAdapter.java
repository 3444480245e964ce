/*
 * Feeds a RecyclerView with a list of strings, one per row, each row inflated from a layout whose
 * root view must be a TextView. The list either holds a given number of copies of one string
 * resource or is the caller's own list, which the adapter keeps and reads directly.
 */
package com.android.utilities.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.utilities.Application;
import com.android.utilities.R;

import java.util.ArrayList;

public class DummyDataAdapter extends RecyclerView.Adapter<DummyDataAdapter.DummyDataViewHolder> {

    public ArrayList<String> data = new ArrayList<>();

    /**
     * Adds the same resource string once per item, so 3 gives three identical rows; zero or a
     * negative count leaves the list empty.
     */
    public DummyDataAdapter(int items) {
        for(int i = 0; i < items; i ++){
            data.add(Application.getString(R.string.lorem_ipsum));
        }
    }

    public DummyDataAdapter(ArrayList<String> data){
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DummyDataViewHolder holder, int position) {
        holder.text.setText(data.get(position));
    }

    @NonNull
    @Override
    public DummyDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DummyDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_android_utilities_dummy_element, parent, false));
    }

    class DummyDataViewHolder extends RecyclerView.ViewHolder{

        public TextView text;

        public DummyDataViewHolder(View view) {
            super(view);
            text = (TextView) view;
        }
    }
}
