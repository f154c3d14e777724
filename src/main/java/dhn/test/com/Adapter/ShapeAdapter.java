/*
 * Shows a list of ShapeModel items, each drawn from a drawable resource in the app's own package
 * whose name is the item's Shape string. A marker shows when the item's isSelected flag is set.
 * addAll replaces the whole list and refreshes the view. Each bound row's click forwards its
 * position to the listener that was set when the row was bound.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.Objetcs.ShapeModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.Myholder> {
    private int selected;
    public OnItemClickListener onItemClickListener;
    private String TAG;
    public static int row_index = 1;
    private ArrayList<ShapeModel> data;
    private Activity mContext;
    private LayoutInflater infalter;

    public ShapeAdapter(Activity activity) {
        TAG = this.getClass().getSimpleName() ;
        this.data = new ArrayList<ShapeModel>();
        this.mContext = activity;
        infalter = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if items shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addAll(ArrayList<ShapeModel> file) {
        Log.e(TAG, "addAll: pixel adapter");
        try {
            // If clearing either cache throws, the catch below leaves the old list in place and
            // skips the refresh.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            // Clearing first means the adapter holds exactly the elements of file, with no
            // leftovers.
            data.clear();
            data.addAll(file);
            notifyDataSetChanged();
        } catch (Exception e) {
            Debug.PrintException(e);

        }
    }

    @Override
    public void onBindViewHolder(final Myholder holder, final int position) {
        try {
            // Blanks a recycled row before its new shape is set.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // getIdentifier returns 0 when no drawable has that name, and id 0 leaves the image
            // empty, the same as the reset above.
            holder.image.setImageResource(mContext.getResources().getIdentifier(data.get(position).Shape,"drawable", mContext.getPackageName()));

            // Both branches are needed because holders are reused; without GONE a recycled row
            // keeps an earlier marker.
            if (data.get(position).isSelected) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }
            // The position and the current listener are captured now; a listener set later only
            // reaches rows bound after that.
            holder.bind(position, onItemClickListener);
        }catch (Exception e){
            // Any failure, such as a position past the end of data, is logged and the row is left
            // as it is.
            Debug.PrintException(e);
        }
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_shape, null);
        return new Myholder(view);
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
            // Shapes are scaled down to fit the view and never cropped or enlarged.
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }

        /**
         * Each bind replaces the click listener, so a recycled row reports only its newest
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
