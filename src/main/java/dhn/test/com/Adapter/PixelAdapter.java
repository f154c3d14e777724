/*
 * Shows a list of PixelModel items, loading each item's Pixel value into a thumbnail with Glide
 * and showing a selection marker when the item's isSelected flag is set. addAll replaces the whole
 * list and refreshes the view. Each bound row's click forwards its position to the listener that
 * was set when the row was bound, so setOnItemClickListener should be called before rows are
 * bound.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.Objetcs.PixelModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class PixelAdapter extends RecyclerView.Adapter<PixelAdapter.Myholder> {
    public static int row_index = 1;
    public OnItemClickListener onItemClickListener;
    private String TAG = getClass().getSimpleName();
    private ArrayList<PixelModel> data = new ArrayList<PixelModel>();
    private Activity mContext;
    private LayoutInflater infalter;

    public PixelAdapter(Activity activity) {
        this.mContext = activity;

        infalter = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a model that moves in the list gets a different id.
        return position;
    }

    @Override
    public int getItemCount() {
        Debug.e(TAG, "getItemCount: " + data.size());
        return data.size();
    }

    public void addAll(ArrayList<PixelModel> files) {
        Debug.e(TAG, "addAll: pixel adapter----" + files.size());
        try {
            // Both caches are cleared before the data swap; if clearing throws, the catch below
            // leaves the old data and skips the refresh.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            // Clearing first means the adapter keeps exactly the elements of files, with no
            // leftovers from an earlier call.
            data.clear();
            data.addAll(files);
            notifyDataSetChanged();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    public void onBindViewHolder(Myholder holder, final int position) {
        try {
            // Blanks a recycled row so it does not show the previous item's picture while Glide
            // loads the new one.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            Debug.e(TAG, "getView: ------" + data.get(position).Pixel);
            Debug.e(TAG, "getView: *****" + data.get(position).Pixel);

            Glide.with(mContext)
                    .load(data.get(position).Pixel)
                    .into(holder.image);

            // Both branches are needed because holders are reused; without the GONE branch a
            // marker from an earlier row would stay visible.
            if (data.get(position).isSelected) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }
            // The position and the current listener are captured now, so a listener set later only
            // reaches rows bound after that.
            holder.bind(position, onItemClickListener);
        } catch (Exception e) {
            // Any failure, such as a position past the end of data, is logged and the row is left
            // as it is.
            Debug.PrintException(e);
        }
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_frames, null);
        return new Myholder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the thumbnail and selection-marker views of one row, so they are looked up once per
     * row view.
     */
    class Myholder extends RecyclerView.ViewHolder {
        ImageView image, iv_selected;

        public Myholder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_main_gallery);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }

        /**
         * Each bind replaces the row's click listener, so a recycled row reports only its newest
         * position.
         */
        public void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no listener set, clicks are ignored.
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
