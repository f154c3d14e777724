/*
 * Pages through categories, one page per entry. Each page shows a three-column grid of image
 * paths, backed by a new RecyclerAdapter that shares image_path. The category names give the page
 * titles. imageList and txt_Category_List are read by the same index, so addAll must supply lists
 * of equal length in the same order. A category named exactly "More" gets an image instead of a
 * grid. getItemPosition reports every page as gone, so each notifyDataSetChanged rebuilds all the
 * pages.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dhn.test.com.photosuit.FramesActivity;
import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.StickerActivity;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "ViewPager";
    private ViewPagerAdapter.OnItemClickListener onItemClickListener;
    Activity ctx;
    public static int curPos = 0;
    ArrayList<ArrayList<String>> imageList = new ArrayList<>();
    ArrayList<String> txt_Category_List = new ArrayList<>();
    public String image_path;
    /**
     * Holds only the adapter of the most recently built page; each new page overwrites it.
     */
    RecyclerAdapter recyclerAdapter;
    FramesActivity framesActivity;
    StickerActivity stickerActivity;

    public static int isRefresh = 0;

    public ViewPagerAdapter(Activity context, String image_path) {
        this.ctx = context;
        this.image_path = image_path;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    public void setOnItemClickListener(ViewPagerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies both lists into this adapter's own lists, so later changes to the arguments do not
     * affect the pages.
     */
    public void addAll(ArrayList<ArrayList<String>> allImageList, ArrayList<String> txt_Category_List) {
        imageList.clear();
        this.txt_Category_List.clear();

        imageList.addAll(allImageList);
        this.txt_Category_List.addAll(txt_Category_List);
        notifyDataSetChanged();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getCount follows imageList, so a title list shorter than imageList throws here for the
        // later pages.
        return txt_Category_List.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflaterView = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View item_view = inflaterView.inflate(R.layout.row_item_viewpager,
                container, false);

        RecyclerView recyclerView = item_view.findViewById(R.id.recycler_view);
        ImageView tv1 = item_view.findViewById(R.id.tv1);
        LinearLayout layout = item_view.findViewById(R.id.adLayout);

        // The match is exact and case-sensitive; such a page gets no adapter.
        if (txt_Category_List.get(position).equals("More")) {
            tv1.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerAdapter = new RecyclerAdapter(ctx, imageList.get(position), image_path);

            // Three columns; for example, 7 paths fill 3 rows, the last holding one item.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ctx, 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerAdapter);
        }
        // The tag is "View" plus the page index, for example "View2".
        item_view.setTag("View" + position);

        container.addView(item_view);
        return item_view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each data change, so pages
        // reflect the latest lists.
        return POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
