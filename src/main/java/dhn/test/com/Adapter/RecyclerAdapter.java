/*
 * Displays a list of image paths, each as a title and a Glide thumbnail inside a frame a quarter
 * of the screen tall. The constructor checks which activity hosts it, and that choice drives
 * clicks. In a FramesActivity, a click counts a frame use and runs the host's ad step, then
 * returns the path as the activity result and closes. In a StickerActivity, a click runs the ad
 * step, then opens StickerEditActivity with the sticker path and image_path. In any other
 * activity, clicks do nothing.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.DashActivity;
import dhn.test.com.photosuit.FramesActivity;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.StickerActivity;
import dhn.test.com.photosuit.StickerEditActivity;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerAdapter";

    /**
     * Set only when the host is a StickerActivity; at most one of these two host fields is
     * non-null.
     */
    StickerActivity stickerActivity;
    FramesActivity framesActivity;
    /**
     * Passed on to StickerEditActivity under the key Constant.image_path; unused on the frames
     * path.
     */
    public final String image_path;

    Activity mcontex;
    /**
     * Stored by reference, so changes the caller makes to this list show up here without a notify
     * call.
     */
    private List<String> moviesList;


    public RecyclerAdapter(Activity context, List<String> moviesList, String image_path) {

        // A host that is neither type leaves both fields null, so thumbnails still show but clicks
        // do nothing.
        if (context instanceof StickerActivity) {
            stickerActivity = ((StickerActivity) context);
        } else if (context instanceof FramesActivity) {
            framesActivity = ((FramesActivity) context);
        }

        this.mcontex = context;
        this.moviesList = moviesList;
        this.image_path = image_path;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_recycler, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Shows the spinner for true and removes it from the layout for false.
     */
    public void progressStatus01(final boolean visibility, final AVLoadingIndicatorView progresBar01) {
        if (visibility) progresBar01.setVisibility(View.VISIBLE);
        else progresBar01.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The title is the raw path string.
        holder.title.setText(moviesList.get(position));

        // Uses the whole display height from system metrics; for example, 1920 px tall gives
        // frames 480 px tall. requestLayout applies the new height to a row that may already be
        // laid out.
        holder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
        holder.frmImage01.requestLayout();

        // Adds a 5 px inset around frame thumbnails only; sticker thumbnails fill the frame.
        if (framesActivity != null) {
            holder.ivthumb.setPadding(5, 5, 5, 5);
        }


        Glide.with(mcontex)
                .load(moviesList.get(position))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the error as usual; the spinner stays
                        // visible after a failed load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The spinner is hidden only on a successful load; returning false lets
                        // Glide still set the drawable on ivthumb.
                        progressStatus01(false, holder.progressBar01);
                        return false;
                    }
                })
                .into(holder.ivthumb);

        // Only the frame is clickable, not the title.
        holder.frmImage01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (framesActivity != null) {
                        final Intent intent = new Intent(mcontex, DashActivity.class);
                        intent.putExtra("image_uri", moviesList.get(position));
                        Debug.e(TAG, "&&&&&&&&&&&&&&&& onClick: ");
                        // The counter goes up on every click, before the ad step runs.
                        Constant.isFrameApplyRecent++;
                        framesActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                // The result is set and the activity finished only after the ad
                                // is dismissed.
                                mcontex.setResult(Activity.RESULT_OK, intent);
                                mcontex.finish();
                            }
                        });
                    } else if (stickerActivity != null) {
                        final Intent intent = new Intent(mcontex, StickerEditActivity.class);
                        intent.putExtra("sticker_path", moviesList.get(position));
                        intent.putExtra(Constant.image_path, RecyclerAdapter.this.image_path);
                        stickerActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                // Opens the editor with request code 555, then closes the sticker
                                // picker.
                                mcontex.startActivityForResult(intent, 555);
                                mcontex.finish();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any failure in the click handling is logged and the click has no further
                    // effect.
                    Debug.PrintException(e);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    /**
     * Holds the title, thumbnail, its frame and the loading spinner of one row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView ivthumb;
        FrameLayout frmImage01;
        AVLoadingIndicatorView progressBar01;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvname);
            ivthumb = view.findViewById(R.id.image01);
            frmImage01 = itemView.findViewById(R.id.frmImage01);
            progressBar01 = itemView.findViewById(R.id.progressBar01);
        }
    }
}
