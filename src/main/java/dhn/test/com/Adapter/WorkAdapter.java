/*
 * Shows the saved works in a grid, loading each FrameData's sdcardPath file with Glide. Each
 * image's height is set to a third of the screen width. addAll appends to the current list, so
 * passing the same works twice lists them twice.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dhn.test.android.Objetcs.FrameData;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the saved works: one square cell per picture.
 */
public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.Myholder> {
    private ArrayList<FrameData> data = new ArrayList<FrameData>();
    private Activity mContext;

    public WorkAdapter(Activity activity) {
        this.mContext = activity;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends to the list.
     */
    public void addAll(ArrayList<FrameData> works) {
        data.addAll(works);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Myholder holder, int position) {
        // In a grid of three columns across the full width this makes the cells square: a 1080 px
        // wide screen gives 360 px. The new height applies from the next layout pass.
        holder.image.getLayoutParams().height = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        // Glide ties the load to the activity's lifecycle and replaces any earlier load on a
        // recycled image view.
        Glide.with(mContext).load(new File(data.get(position).sdcardPath)).into(holder.image);
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(mContext).inflate(R.layout.row_item_frames, parent, false));
    }

    class Myholder extends RecyclerView.ViewHolder {
        ImageView image;

        public Myholder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_main_gallery);
            // The shared row layout's selection marker is hidden once per holder, and nothing here
            // shows it again.
            itemView.findViewById(R.id.iv_selected).setVisibility(View.GONE);
        }
    }
}
