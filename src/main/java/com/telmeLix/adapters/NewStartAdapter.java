/*
 * RecyclerView adapter over a list of (drawable name, tag) pairs. Each row inflates item_new_start
 * and looks its drawable up by name at bind time. A tap passes the pair's tag to the single
 * listener given to setMyListener. The list is held by reference, so the item count always follows
 * its current size.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.R;

import java.util.ArrayList;

/**
 * The start screen's feature buttons: one button a pair (drawable name, tag); a tap reports the
 * pair's tag to the listener.
 */
public class NewStartAdapter extends RecyclerView.Adapter<NewStartAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Pair<String, Integer>> elementsInfo;
    private NewStartAdapterListener myListener;

    public interface NewStartAdapterListener {
        public void onClick(int tag);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView optionButton;

        public ViewHolder(View itemView) {
            super(itemView);
            optionButton = (ImageView) itemView.findViewById(R.id.optionButton);
        }
    }

    /**
     * numberOfEnabled is the count of enabled features, the size of the list.
     */
    public NewStartAdapter(Context context, int numberOfEnabled, ArrayList<Pair<String, Integer>> elementsInfo) {
        mContext = context;
        // numberOfEnabled is not stored; the list alone decides the count.
        this.elementsInfo = elementsInfo;
    }

    public void setMyListener(NewStartAdapterListener myListener) {
        // This must be called before the first tap, because the click handler calls the listener
        // with no null check.
        this.myListener = myListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_new_start, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Pair<String, Integer> element = elementsInfo.get(position);
        // getIdentifier returns 0 when no drawable has that name.
        holder.optionButton.setImageResource(mContext.getResources().getIdentifier(element.first, "drawable", mContext.getPackageName()));
        // A new listener is made on every bind and captures this position's pair, so recycled rows
        // report their current tag.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myListener.onClick(element.second);
            }
        });
    }

    @Override
    public int getItemCount() {
        return elementsInfo.size();
    }
}
