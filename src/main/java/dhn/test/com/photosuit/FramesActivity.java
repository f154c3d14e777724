/*
 * Shows downloaded frame images grouped by category in a tabbed ViewPager and offers a download of
 * more frames. onCreate walks the frames folder once with getfile, which fills directoryName and
 * fileList. It then picks out each folder's images with getImageOfCategory into catList, and
 * setTextforCategory turns folder names into tab titles. CheckDownloandBUtton counts subfolders,
 * and CheckForNextDownloadLink compares that count with per-link counts stored in preferences to
 * choose pos, the link offered next, and whether a download tab stays. Selecting the "More" tab
 * fetches the remote size, and DownloadSticker downloads, stores the new folder count under pos
 * and recreates the activity.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ViewPagerAdapter;
import dhn.test.com.async.DownloadFramesFromServerAsync;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FramesActivity extends LocalBaseActivity {

    private static final String TAG = "StickerActivity";
    private String Rootfolder = "frames/";
    /**
     * Number of immediate subfolders of the frames folder. CheckForNextDownloadLink compares it
     * with the counts stored in preferences.
     */
    int DirectorySize;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private File rootPathDirectory;
    private String rootPath;
    private String image_path;
    /**
     * Index into ChangeConstants.FRAME_COUNT and FRAME_ZIP_SIZE for the link whose download is
     * offered. CheckForNextDownloadLink sets it; DownloadSticker and RetrieveFeedTask read it.
     */
    private int pos = 0;
    ViewPagerAdapter adapter;
    DownloadFramesFromServerAsync downloadStickerFronServerAsync;
    /**
     * One image list per tab, in the order the adapter receives them together with
     * txt_Category_List.
     */
    ArrayList<ArrayList<String>> catList;
    RetrieveFeedTask retrieveFeedTask;
    private TextView tvfilesize;
    /**
     * When 1, RetrieveFeedTask opens the download dialog with the fetched size. Otherwise it only
     * compares that size with the stored one.
     */
    int flagMB = 0;

    ArrayList<String> txt_Category_list_thumb = new ArrayList<>();
    private ArrayList<String> txt_Category_List = new ArrayList<>();
    /**
     * Replaced in onCreate by getfile's return value, so it becomes the same list object as
     * fileList.
     */
    private ArrayList<String> allImageList = new ArrayList<>();
    private ArrayList<File> fileListsticker = new ArrayList<>();
    /**
     * Scratch list that getDirectorySize clears and refills on each call.
     */
    private ArrayList<String> TempDirList = new ArrayList<>();
    /**
     * getfile only appends to these three lists, so each call adds to what earlier calls
     * collected.
     */
    ArrayList<String> directoryName = new ArrayList<>();
    ArrayList<String> fileList = new ArrayList<>();
    ArrayList<String> thumbList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        catList = new ArrayList<ArrayList<String>>();
        Intent intent = getIntent();
        // The extra is optional. Without it image_path stays null when passed to the adapter.
        if (intent.hasExtra(Constant.image_path)) {
            image_path = intent.getStringExtra(Constant.image_path);
        }
        Utils.initImageLoader(getApplicationContext());
        viewPager = findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter(this, image_path);
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        rootPath = Constant.RootDirPath + Rootfolder;
        Debug.e(TAG, "onCreate: rootpath - " + rootPath);
        rootPathDirectory = new File(rootPath);
        // Fills directoryName in sorted, depth-first order and returns fileList itself, which
        // holds every ".data" file that is not a thumbnail.
        allImageList = getfile(rootPathDirectory);
        Utils.initImageLoader(getActivity());
        {
            for (int i = 0; i < directoryName.size(); i++) {
                ArrayList<String> categray = new ArrayList<>();
                // Copied into a new list because getImageOfCategory returns a shared list that it
                // clears on every call. A path matches every folder that appears in it as a whole
                // path segment.
                categray.addAll(getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(i)));
                catList.add(categray);
            }

            // Titles come only from folder names containing "_", so there can be fewer titles than
            // catList entries.
            setTextforCategory();

            //if more is not at last postion add it
            if (txt_Category_List.size() != 0 && !txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
                txt_Category_List.add("More");
                // The image list for this tab is the first folder's, and it is the shared buffer
                // itself rather than a copy, so any later getImageOfCategory call changes it. A
                // non-empty title list means at least one folder name exists, so get(0) does not
                // fail here.
                catList.add(getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(0)));
            }
            setupViewPager(viewPager);
            // Runs after the first adapter update. It may drop the "More" tab again and sets pos.
            CheckDownloandBUtton();
            adapter.setOnItemClickListener(new ViewPagerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int item) {
                    Debug.e(TAG, "onItemClick: " + item);
                }
            });

            viewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.e(TAG, "onClick: ");
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    Debug.e(TAG, "onPageSelected: " + i);
                    // Static field, so the adapter sees the current page without holding a
                    // reference to this listener.
                    ViewPagerAdapter.curPos = i;
                    if (txt_Category_List.get(i).equals("More")) {
                        // Finds the page by the tag "View" plus its position. Nothing happens if
                        // that page's view has not been created yet.
                        if (viewPager.findViewWithTag("View" + i) != null) {
                            processAd();
                            rotateAd();
                            View view = viewPager.findViewWithTag("View" + i);
                            final ImageView tv1 = view.findViewById(R.id.tv1);
                            final LinearLayout lnmoreDownload = view.findViewById(R.id.lnmoreDownload);
                            // Kept in a field because RetrieveFeedTask.onPostExecute writes the
                            // fetched size into this view.
                            tvfilesize = view.findViewById(R.id.tvfilesize);
                            TextView txt_msg = view.findViewById(R.id.txt_msg);
                            txt_msg.setText(getResources().getString(R.string.download_frames_msg));
                            TextView more_down_click_msg = view.findViewById(R.id.more_down_click_msg);
                            more_down_click_msg.setText(getResources().getString(R.string.click_for_down_frames));
                            lnmoreDownload.setVisibility(View.VISIBLE);
                            Debug.e(TAG, "onPageSelected: ------- ");

                            // The size is fetched only when online. The tap handler below is
                            // attached either way, because DownloadSticker checks the connection
                            // itself.
                            if (Utils.isInternetConnected(getActivity())){
                                retrieveFeedTask = new RetrieveFeedTask();
                                retrieveFeedTask.execute();
                            }

                            tv1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DownloadSticker();

                                }
                            });
                        }

                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Recounts the subfolders from the root path and starts the link walk at index 0.
     */
    private void CheckDownloandBUtton() {
        rootPath = Constant.RootDirPath + Rootfolder;
        File StickerAlllist = new File(rootPath);
        fileListsticker.clear();
        DirectorySize = getDirectorySize(StickerAlllist);
        CheckForNextDownloadLink(0);

    }

    /**
     * Looks at no more than the first 50 folder names. Each name containing "_" becomes the text
     * after its first "_" with the first letter upper-cased, so "01_love" gives "Love".
     */
    private void setTextforCategory() {
        txt_Category_List.clear();
        for (int i = 0; i < 50; i++) {
            if (directoryName.size() > i) {
                if (directoryName.get(i).contains("_")) {
                    String txt = directoryName.get(i).substring(directoryName.get(i).indexOf("_") + 1);
                    txt = txt.substring(0, 1).toUpperCase() + txt.substring(1);
                    txt_Category_List.add(txt);
                    Debug.e(TAG, "setTextforCategory: text:::" + txt);
                }
            }
        }
        Debug.e("StickerActivity", "setTextforCategory: ------" + txt_Category_List.size());
    }

    private void CheckForNextDownloadLink(int i) {
        // Past the last link, every link counts as downloaded. The last tab is removed if it is
        // "More", and noMoreDown is set to true.
        if (i >= ChangeConstants.FRAME_COUNT.length) {
            if (txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
                // remove with an int removes by position, while the title list's remove with a
                // string removes the first equal title.
                catList.remove(txt_Category_List.size() - 1);
                txt_Category_List.remove("More");
                setupViewPager(viewPager);
            }
            Utils.setPref(getActivity(), "noMoreDown", true);
        } else {
            // Reset at every in-range step of the walk, so the flag stays false unless the walk
            // runs off the end.
            Utils.setPref(getActivity(), "noMoreDown", false);
        }
        if (i < ChangeConstants.FRAME_COUNT.length) {
            Debug.e(TAG, "Link Number ==>> " + i);
            Debug.e(TAG, "FileCount==>" + i + " - " + Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0));
            // The folder count reaches the count stored for this link, so the link is treated as
            // done and the walk moves on. Requiring a non-zero value sends never-downloaded links
            // to the final else.
            if (DirectorySize >= Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0) && Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0) != 0) {
                Debug.e(TAG, "--==stickerSizeINN==--" + DirectorySize);
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0));
                if (txt_Category_List.get(txt_Category_List.size() - 1).equals("more"))
                    txt_Category_List.remove("more");
                CheckForNextDownloadLink(i + 1);
            } else if (DirectorySize < Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0)) {
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0));
                Debug.e(TAG, "--==stickerSizeOUT=<<<=--" + DirectorySize);
                // A count at or below half the stored value plus one resets every stored count and
                // sends the user back to link 0. For a stored 10, half plus one is 6: a count of 6
                // resets, while 7 sets pos to this link and keeps walking.
                if (DirectorySize <= Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0)/2 + 1) {
                    if (txt_Category_List.size() != 0 && !txt_Category_List.get(txt_Category_List.size() - 1).equals("more")) {
                        txt_Category_List.add("more");
                    }
                    pos = 0;
                    for (int j = 0; j < ChangeConstants.FRAME_COUNT.length; j++) {
                        Utils.setPref(getActivity(), ChangeConstants.FRAME_COUNT[j], 0);
                    }
                } else {
                    if (txt_Category_List.get(txt_Category_List.size() - 1).equals("more"))
                        txt_Category_List.remove("more");
                    pos = i;
                    CheckForNextDownloadLink(i + 1);
                }

            } else {
                // Reached when the stored count is 0, because the folder count can never be below
                // 0. This link is the one to offer.
                pos = i;
                Debug.e(TAG, "--==stickerSizeOUT==--" + DirectorySize);
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.FRAME_COUNT[i], 0));
                if (txt_Category_List.size() != 0 && !txt_Category_List.get(txt_Category_List.size() - 1).equals("more"))
                    txt_Category_List.add("more");
            }
            Debug.e(TAG, "CheckForNextDownloadLink: " + txt_Category_List.size() + " " + catList.size());
            adapter.addAll(catList, txt_Category_List);
        }
    }

    /**
     * Counts only the immediate subdirectories, not files and not deeper levels. It returns 0 when
     * the folder is missing, because listFiles then returns null.
     */
    public int getDirectorySize(File dir) {
        TempDirList.clear();
        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    TempDirList.add(listFiles[i].getName());
                }
            }
        }
        return TempDirList.size();
    }

    /**
     * Pushes both lists again and notifies the adapter, so the tabs follow any change made to
     * catList or txt_Category_List.
     */
    private void setupViewPager(ViewPager viewPager) {
        Debug.e("StickerActivity", "setupViewPager: ----"  + catList.size() + " " + txt_Category_List.size());
        adapter.addAll(catList, txt_Category_List);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<String> getfile(File dir) {
        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            Arrays.sort(listFile);
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    directoryName.add(listFile[i].getName());
                    getfile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("thumb.data")) {
                            thumbList.add("file://" + listFile[i].getAbsolutePath());
                            Collections.sort(thumbList, new Comparator<String>() {

                                public int compare(String obj1, String obj2) {
                                    return obj1.compareToIgnoreCase(obj2);
                                }
                            });
                        } else {
                            fileList.add("file://" + listFile[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
        Debug.e(TAG, "getfile: file List : " + fileList.size());
        return fileList;
    }

    /**
     * Returns the txt_Category_list_thumb field, which is cleared at the start of each call.
     * Callers that keep the result must copy it first. count does not affect the result.
     */
    public ArrayList<String> getImageOfCategory(String[] args, String folder) {
        txt_Category_list_thumb.clear();
        int count = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].contains("/" + folder + "/")) {
                Debug.e(TAG, "content :: " + args[i]);
                txt_Category_list_thumb.add(args[i]);
                Debug.e(TAG, "count :" + count);
                count++;
            }
        }
        return txt_Category_list_thumb;
    }

    /**
     * Rounds through the exact binary value of the float with half-even rounding. For example,
     * 0.125 is exact in binary, so two decimals give 0.12, not 0.13.
     */
    public static float Redondear(float pNumero, int pCantidadDecimales) {
        BigDecimal value = new BigDecimal(pNumero);
        return value.setScale(pCantidadDecimales, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * An empty size hides the MB line. The dialog is shown only while the activity is not
     * finishing. "Now" dismisses it and starts DownloadSticker, while close and "later" only
     * dismiss.
     */
    private void DownloadStickDialog(String fileSizeInMB) {
        final Dialog dialogspinner = new Dialog(getActivity(), R.style.DialogTheme);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialogspinner.getWindow();
            dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download_sticker, null);
            TextView tv_title = view.findViewById(R.id.tvTitleText);
            tv_title.setText(R.string.frames);
            tv_title.setTypeface(Utils.getBold(getActivity()));
            final ImageView iv_close_dialog = view.findViewById(R.id.iv_close_dialog);
            TextView txt_now = view.findViewById(R.id.txt_now);
            TextView txt_later = view.findViewById(R.id.txt_later);
            TextView txt_msg = view.findViewById(R.id.txt_msg);
            txt_msg.setText(R.string.download_frames_msg);
            TextView txt_msg_mb = view.findViewById(R.id.txt_msg_mb);
            // If the asset font fails to load, the error is printed and the button keeps its
            // default typeface.
            try {
                txt_now.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Medium.ttf"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileSizeInMB.isEmpty()) {
                txt_msg_mb.setVisibility(View.GONE);
            } else {
                txt_msg_mb.setText(getString(R.string.download_sub_mb_msg) + " " + fileSizeInMB + " MB");
            }
            dialogspinner.setContentView(view);
            if (!getActivity().isFinishing())
                dialogspinner.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                }
            });
            txt_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                    DownloadSticker();

                }
            });

            txt_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                }
            });
        }

    }

    /**
     * Offline, it shows the no-connection dialog. Online, the completion callback is what records
     * progress. Storing the new subfolder count under FRAME_COUNT[pos] is what lets
     * CheckForNextDownloadLink treat that link as done after recreate rebuilds the tabs.
     */
    private void DownloadSticker() {

        if (Utils.isInternetConnected(getActivity())) {
            Debug.e(TAG, "DownloadSticker:------------------ " + pos);
            downloadStickerFronServerAsync = new DownloadFramesFromServerAsync(getActivity(), true, new DownloadFramesFromServerAsync.OnTaskStateListner() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskRunning() {

                }

                @Override
                public void onTaskCompleted() {
                    rootPath = Constant.RootDirPath + Rootfolder;
                    File stickerAlllist = new File(rootPath);
                    fileListsticker.clear();
                    try {
                        File file = new File(Constant.RootDirPath + Rootfolder+"https://files.example/data/uploads/resources/other_frames.zip");
                        // Removes the file at this path under the frames folder before the folders
                        // are recounted.
                        file.delete();
                        int DirectorySize = getDirectorySize(stickerAlllist);
                        Debug.e(TAG, "--==stickerSizeAfterDownload==--" + DirectorySize);
                        Utils.setPref(getActivity(), ChangeConstants.FRAME_COUNT[pos], DirectorySize);
                        // Recreating reruns onCreate, so the folder walk, tabs and link check
                        // start again with the new files.
                        getActivity().recreate();
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                    } catch (Exception e) {
                        Debug.e(TAG, "onTaskCompleted: ---" + e.getMessage());
                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onTaskFail() {

                }
            });
            downloadStickerFronServerAsync.execute();
        } else {
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Asks the server for the size of the frame archive at ChangeConstants.getFrameZipUrl(), shows
     * it in tvfilesize, and shows progress from onPreExecute until onPostExecute.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.white));
        }

        protected Float doInBackground(Void... urls) {
            URL url = null;
            try {
                url = new URL(ChangeConstants.getFrameZipUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            URLConnection conexion = null;

            try {
                conexion = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                conexion.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getContentLength reports -1 when the server sends no length. The value is returned
            // as a Float in bytes.
            float fileSizeInBytes = conexion.getContentLength();
            ((HttpURLConnection) conexion).disconnect();
            return fileSizeInBytes;
        }

        protected void onPostExecute(Float feed) {
            // Bytes are divided by 1024 twice and rounded to two decimals. For example, 5,242,880
            // bytes gives 5120 KB and then 5.0 MB.
            float fileSizeInKB = feed / 1024;
            float fileSizeInMB = fileSizeInKB / 1024;
            fileSizeInMB = Redondear(fileSizeInMB,2);
            Debug.e(TAG, "fileSizeInMB ::" + fileSizeInMB);
            tvfilesize.setText(getResources().getString(R.string.download_sub_mb_msg)+" "+fileSizeInMB+" MB");
            if (flagMB == 1) {
                DownloadStickDialog(fileSizeInMB + "");
            } else {
                // Compares the size, as text, with the string stored for link pos, where "0" is
                // the default. Both branches only log.
                if (!Utils.getPref(getActivity(), ChangeConstants.FRAME_ZIP_SIZE[pos], "0").equals(fileSizeInMB+"")) {
                    Debug.e(TAG, "MMMMBBBB" + fileSizeInMB);
                } else {
                    Debug.e(TAG, "ELSE MMMMBBBB" + fileSizeInMB);
                }
            }
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }
    }

}
