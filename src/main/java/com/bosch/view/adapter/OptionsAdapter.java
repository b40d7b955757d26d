package com.bosch.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.model.settings.MenuOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of menu options, each an icon above its name. A tap reports the adapter and the position.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {

    private Context mContext;
    private List<MenuOption> mOptions = new ArrayList<>();
    private ItemClickListener mClickListener;

    public interface ItemClickListener {
        void onItemClick(OptionsAdapter adapter, View view, int position);
    }

    public OptionsAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list shows no options.
     */
    public void setOptions(List<MenuOption> options) {
        mOptions = options != null ? options : new ArrayList<MenuOption>();
        notifyDataSetChanged();
    }

    public MenuOption getOption(int position) {
        return mOptions.get(position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        return new OptionViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        MenuOption option = mOptions.get(position);
        holder.mName.setText(option.getName());
        holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, option.getPicResId(), 0, 0);
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mName;

        OptionViewHolder(TextView itemView) {
            super(itemView);
            mName = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(OptionsAdapter.this, view, getAdapterPosition());
            }
        }
    }
}
