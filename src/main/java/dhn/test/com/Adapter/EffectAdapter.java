/*
 * Binds FilterModel entries to tiles in a RecyclerView. Each tile looks up a drawable by the
 * entry's Filter name and shows a marker while isSelected is set; a tap passes the tile's position
 * to the listener. addAll copies the entries into the adapter's own list, so later changes to the
 * caller's list do not reach it. Changes to the FilterModel objects themselves do show, once a
 * notify call rebinds the tiles.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dhn.test.android.Objetcs.FilterModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

/**
 * Row of filter tiles. Each one is the drawable named by FilterModel.Filter; the selected one shows
 * its marker. Taps report the position.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Myholder> {
    /**
     * Read when a tile is bound, so a listener set later reaches a tile only when that tile is
     * bound again.
     */
    public OnItemClickListener onItemClickListener;
    private ArrayList<FilterModel> data = new ArrayList<FilterModel>();
    private Activity mContext;

    public EffectAdapter(Activity activity) {
        this.mContext = activity;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces the whole list.
     */
    public void addAll(ArrayList<FilterModel> filters) {
        data.clear();
        data.addAll(filters);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Myholder holder, int position) {
        try {
            // The drawable is found by name on every bind, so Filter must match a drawable name in
            // this package.
            holder.image.setImageResource(mContext.getResources().getIdentifier(data.get(position).Filter, "drawable", mContext.getPackageName()));
            holder.iv_selected.setVisibility(data.get(position).isSelected ? View.VISIBLE : View.GONE);
            // The listener and position are captured at bind time; a tile bound before a list
            // change keeps its old position until it is bound again.
            holder.bind(position, onItemClickListener);
        } catch (Exception e) {
            // Any exception while binding is logged and the tile is left as far as it got.
            Debug.PrintException(e);
        }
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(mContext).inflate(R.layout.row_item_shape, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class Myholder extends RecyclerView.ViewHolder {
        ImageView image, iv_selected;
        FrameLayout frame;

        public Myholder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frame);
            image = itemView.findViewById(R.id.iv_main_gallery);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }

        public void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a tap does nothing.
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
