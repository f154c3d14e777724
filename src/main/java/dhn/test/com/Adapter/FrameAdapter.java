/*
 * Binds FrameModel entries to tiles that show the drawable named by each entry's Frame, plus a
 * marker while isSelected is set. Nothing in this class handles taps.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dhn.test.android.Objetcs.FrameModel;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

/**
 * Row of frame tiles (drawables named by FrameModel.Frame) for the frame panel.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Myholder> {
    private ArrayList<FrameModel> data = new ArrayList<FrameModel>();
    private Activity mContext;

    public FrameAdapter(Activity activity) {
        this.mContext = activity;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(Myholder holder, int position) {
        // Unlike EffectAdapter there is no try/catch, so a failure while looking up or setting the
        // image goes out of the bind.
        holder.image.setImageResource(mContext.getResources().getIdentifier(data.get(position).Frame, "drawable", mContext.getPackageName()));
        holder.iv_selected.setVisibility(data.get(position).isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // row_item_frames is the same row layout that WorkAdapter inflates.
        return new Myholder(LayoutInflater.from(mContext).inflate(R.layout.row_item_frames, parent, false));
    }

    class Myholder extends RecyclerView.ViewHolder {
        ImageView image, iv_selected;

        public Myholder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_main_gallery);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }
    }
}
