package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ViewPagerAdapter;

/**
 * Shows the sticker packs stored under RootDirPath + "stickers/" as tabs, one per NN_name folder,
 * in name order. A tap on a sticker (RecyclerAdapter) opens StickerEditActivity with the sticker
 * and the photo path this screen was given. Unlike FramesActivity there is no download tab.
 */
public class StickerActivity extends LocalBaseActivity {

    private static final String TAG = "StickerActivity";
    private String Rootfolder = "stickers/";
    private String image_path;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;

    /** One list of "file://" sticker paths per tab, in the order of txt_Category_List. */
    ArrayList<ArrayList<String>> catList = new ArrayList<>();
    private ArrayList<String> txt_Category_List = new ArrayList<>();
    ArrayList<String> directoryName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        Intent intent = getIntent();
        if (intent.hasExtra(Constant.image_path)) {
            image_path = intent.getStringExtra(Constant.image_path);
        }
        Debug.e(TAG, "onCreate: image_path - " + image_path);

        viewPager = findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter(this, image_path);
        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        getfile(new File(Constant.RootDirPath + Rootfolder));
        setTextforCategory();
        adapter.addAll(catList, txt_Category_List);

        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Fills directoryName and catList: one entry per folder whose name has a non-empty part after
     * "_" and which holds at least one ".data" sticker, both in name order. "thumb.data" files are
     * pack thumbnails, as in FramesActivity, and are not listed.
     */
    private void getfile(File dir) {
        directoryName.clear();
        catList.clear();
        File[] folders = dir.listFiles();
        if (folders == null) {
            Debug.e(TAG, "getfile: no sticker folder at " + dir);
            return;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            String name = folder.getName();
            if (!folder.isDirectory() || name.indexOf("_") < 0 || name.endsWith("_")) {
                continue;
            }
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            ArrayList<String> stickers = new ArrayList<>();
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".data") && !file.getName().endsWith("thumb.data")) {
                    stickers.add("file://" + file.getAbsolutePath());
                }
            }
            if (!stickers.isEmpty()) {
                directoryName.add(name);
                catList.add(stickers);
            }
        }
        Debug.e(TAG, "getfile: folders " + directoryName.size());
    }

    /** Tab titles as FramesActivity makes them: "01_shapes" gives "Shapes". */
    private void setTextforCategory() {
        txt_Category_List.clear();
        for (String name : directoryName) {
            String txt = name.substring(name.indexOf("_") + 1);
            txt = txt.substring(0, 1).toUpperCase() + txt.substring(1);
            txt_Category_List.add(txt);
            Debug.e(TAG, "setTextforCategory: text:::" + txt);
        }
    }
}
