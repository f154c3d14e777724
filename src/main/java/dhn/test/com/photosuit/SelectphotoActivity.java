/*
 * Lets the user pick a photo from the camera or the gallery and hands its file path to
 * DashActivity, and also opens MyworkActivity. On creation it walks the practice folder under
 * Constant.RootDirPath, collecting subfolder names and .data files, then groups file paths per
 * folder and derives display titles from the folder names. Each photo launch is deferred to an ad
 * callback passed to processDirectAd. onActivityResult routes the returned camera, gallery or crop
 * result through Crop_Image or Start_Dashboard, with the fileUri field carrying the chosen file
 * between these steps. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, applies account, ad and update settings from JSON it receives.
 */
package dhn.test.com.photosuit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dhn.test.android.Objetcs.ResponceData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.UriHelper;
import dhn.test.android.utils.Utils;
import dhn.test.com.mywork.MyworkActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectphotoActivity extends LocalBaseActivity {

    private static final String TAG = "SelectphotoActivity";
    /**
     * One list of .data file paths per entry of directoryName, at the same index, built in
     * onCreate.
     */
    ArrayList<ArrayList<String>> catList;
    /**
     * Holds the camera capture target or the file resolved from a returned URI; Crop_Image checks
     * that it exists before using it.
     */
    File fileUri;
    LinearLayout ll_camera, ll_gallery, ll_mywork;
    private File rootPathDirectory;
    private String rootPath;
    private String image_path;
    UpdateAppStatusReciever updateAppStatusReciever;

    /**
     * Appended to Constant.RootDirPath to form the folder scanned by getfile, so it needs its
     * trailing slash.
     */
    private String Rootfolder = "practice/";
    private int pos = 0;
    int flagMB = 0;
    /**
     * Shared result list of getImageOfCategory, cleared at each call, so callers must copy it
     * before the next call.
     */
    ArrayList<String> txt_Category_list_thumb = new ArrayList<>();
    private ArrayList<String> txt_Category_List = new ArrayList<>();
    /**
     * Assigned the fileList field itself by getfile, so both names refer to the same list.
     */
    private ArrayList<String> allImageList = new ArrayList<>();

    /**
     * Runs processAd and rotateAd on every click before dispatching; views are matched by identity
     * against the three layouts found in onCreate.
     */
    View.OnClickListener mOnClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAd();
                rotateAd();
                if (v == ll_camera) {
                    OnClickCamera();
                }
                if (v == ll_gallery) {
                    OnClickGallery();
                }
                if (v == ll_mywork) {
                    OnclickMywork();
                }
            }
        };

    boolean isStartApp = false;

    private ArrayList<File> fileListsticker = new ArrayList<>();
    private ArrayList<String> TempDirList = new ArrayList<>();
    /**
     * Folder names found by getfile at every depth, in traversal order; catList and
     * txt_Category_List are built from them.
     */
    ArrayList<String> directoryName = new ArrayList<>();
    ArrayList<String> fileList = new ArrayList<>();
    /**
     * Paths of files ending in thumb.data, kept sorted case-insensitively.
     */
    ArrayList<String> thumbList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectphoto);

        catList = new ArrayList<ArrayList<String>>();
        Intent intent = this.getIntent();
        // image_path is set only when the launching intent carries it, otherwise it stays null.
        if (intent.hasExtra(Constant.image_path)) {
            image_path = intent.getStringExtra(Constant.image_path);
        }
        Utils.initImageLoader(getApplicationContext());
        rootPath = Constant.RootDirPath + Rootfolder;
        rootPathDirectory = new File(rootPath);
        // Must run before the loop below and setTextforCategory, because this scan is what fills
        // directoryName.
        allImageList = getfile(rootPathDirectory);
        ll_camera = findViewById(R.id.ll_camera);
        ll_gallery = findViewById(R.id.ll_gallery);

        ll_camera.setOnClickListener(mOnClickListner);
        ll_gallery.setOnClickListener(mOnClickListner);
        ll_mywork = findViewById(R.id.ll_mywork);
        ll_mywork.setOnClickListener(mOnClickListner);
        updateAppStatusReciever = new UpdateAppStatusReciever();
        // The action string here must match the one compared in UpdateAppStatusReciever.onReceive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateAppStatusReciever,
                new IntentFilter(getPackageName() + ".UPDATE_ACTION"));

        Utils.initImageLoader(getActivity());
        for (int i = 0; i < directoryName.size(); i++) {
            ArrayList<String> first = new ArrayList<String>();
            // Copies into a new list because getImageOfCategory clears and refills one shared list
            // on each call; without the copy every catList entry would be the same list holding
            // the last folder's paths.
            first.addAll(getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(i)));
            catList.add(first);
        }
        setTextforCategory();
        // Ads are loaded into adLayout only when a connection is present.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }


    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy so it stops getting broadcasts once
        // the activity is gone.
        destoryBroadcastReceiver();
        super.onDestroy();
    }

    private void OnclickMywork() {
        Intent workIntent = new Intent(SelectphotoActivity.this, MyworkActivity.class);
        Utils.setPref(getActivity(), "isFromGallery", false);
        startActivity(workIntent);
    }

    public void OnClickCamera() {
        // Without read/write permission, asks for it with the camera request code;
        // onRequestPermissionsResult then calls this method again.
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_CAMERA);
        } else {
            try {
                Image_From_Camera();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    public void OnClickGallery() {
        // Same flow as OnClickCamera, with the gallery request code so the retry returns here.
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_GALLERY);
        } else {
            try {
                Image_From_Gallery();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    /**
     * i- Get Image From Camera
     */
    public void Image_From_Camera() {
        try {
            // Shows progress before the capture; onActivityResult hides it whatever the result.
            setProgress(true, getResources().getColor(R.color.white));
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("android.intent.extra.finishOnCompletion", true);
            // Kept in the field so the handler for request code 191 can find the captured file.
            fileUri = Utils.getOutputMediaFile();//Save image on perticuler path

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Debug.e(TAG, "SDK >= N " + Build.VERSION_CODES.N);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", fileUri));
            } else {
                Debug.e(TAG, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }

            // The capture starts only from the onAdsDismissed callback, with request code 191
            // matched in onActivityResult.
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 191);
                }
            });

        } catch (Exception e) {
            Debug.e(TAG, "Image_From_Camera: " + e.getMessage());
            Debug.PrintException(e);
        }
    }

    /**
     * i- Get Image From Gallery
     */
    public void Image_From_Gallery() {
        try {
            setProgress(true, getResources().getColor(R.color.white));
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 292);
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retries the click handler only when the permission is now granted; a denial ends here
        // with no further action.
        if (requestCode == Constant.READ_WRITE_PERMISSION_GALLERY) {
            if (canReadWritePermission()) {
                OnClickGallery();
            }
        } else if (requestCode == Constant.READ_WRITE_PERMISSION_CAMERA) {
            if (canReadWritePermission()) {
                OnClickCamera();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress shown by the camera and gallery launches, for every returning
        // request.
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        // 9824 is the request code Start_Dashboard uses for DashActivity: success finishes this
        // activity, any other result runs the ad processing again.
        if (requestCode == 9824) {
            if (resultCode == RESULT_OK) {
                getActivity().finish();
            } else {
                processAd();
                rotateAd();
            }

        } else if (requestCode == 191) {
            if (resultCode == RESULT_OK) {
                // If the planned output file was not written, falls back to the URI the camera app
                // returned, resolved to a path by UriHelper; a null or empty path leaves fileUri
                // unchanged and Crop_Image then shows the missing-picture toast.
                if (fileUri == null || !fileUri.exists()) {
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Debug.e(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                        String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            fileUri = new File(selectedImagePath);
                            Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                        }
                    }
                }
                Crop_Image();
            }

        } else if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                // The picked URI is turned into a file path; if that fails, fileUri keeps its
                // previous value, which may be an earlier capture or null.
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Debug.e(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Debug.e(TAG, "selectedImagePath : " + selectedImagePath);
                        fileUri = new File(selectedImagePath);
                        Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                    }
                }
                Crop_Image();
            }

        } else if (requestCode == 393) {
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            // A result under 393 carries the path in the cropp_path extra; the literal value
            // finish means no dashboard is opened.
            if (resultCode == RESULT_OK && data != null) {
                if (data.getExtras() != null) {
                    if (data.getExtras().containsKey("cropp_path")) {
                        String cropp_path = data.getStringExtra("cropp_path");
                        Debug.e(TAG, "cropp_path-->" + cropp_path);
                        if (!cropp_path.equals("finish")) {
                            Start_Dashboard(cropp_path);
                        }
                    }
                }
            }
        }
    }

    public void Crop_Image() {
        // Only an existing file is passed on; a null or missing file gives a toast instead.
        if (fileUri != null && fileUri.exists()) {
            String file_path = fileUri.getAbsolutePath();
            Debug.e(TAG, "file_path::" + file_path);
            Start_Dashboard(file_path);
        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void Start_Dashboard(String cropp_path) {
        // A null or empty path gives the same toast as Crop_Image.
        if (cropp_path != null && cropp_path.length() != 0) {
            Debug.e(TAG, "cropp_path::" + cropp_path);
            isStartApp = true;
            final Intent intent = new Intent(getActivity(), DashActivity.class);
            intent.putExtra("image_uri", cropp_path);

            // DashActivity is started and this activity finished only once the ad callback fires,
            // with the path in the image_uri extra.
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 9824);
                    finish();
                }
            });

        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    private void setTextforCategory() {
        txt_Category_List.clear();
        // Looks at no more than the first 50 folder names; names without an underscore give no
        // title, so txt_Category_List can be shorter than directoryName and its indexes need not
        // line up.
        for (int i = 0; i < 50; i++) {
            if (directoryName.size() > i) {

                if (directoryName.get(i).contains("_")) {

                    // Keeps the text after the first underscore and capitalizes its first letter,
                    // so 02_nature becomes Nature.
                    String txt = directoryName.get(i).substring(directoryName.get(i).indexOf("_") + 1);
                    txt = txt.substring(0, 1).toUpperCase() + txt.substring(1);
                    txt_Category_List.add(txt);
                    Debug.e(TAG, "setTextforCategory: text:::" + txt);
                }
            }
        }
        Debug.e(TAG, "setTextforCategory: ------" + txt_Category_List.size());
    }


    /**
     * Counts only the direct subfolders of dir, not nested ones, and leaves their names in
     * TempDirList, which is cleared at each call; a missing or empty dir gives 0.
     */
    public int getDirectorySize(File dir) {
        TempDirList.clear();
        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            // loop for everyfile
            for (int i = 0; i < listFiles.length; i++) {

                // check if the file is directory or not
                if (listFiles[i].isDirectory()) {
                    // add folder's name to tempdlist
                    TempDirList.add(listFiles[i].getName());
                }

            }
        }
        return TempDirList.size();
    }

    /**
     * Walks dir depth-first, appending each folder name to directoryName before visiting its
     * contents; since the lists are fields, repeated calls keep appending to them.
     */
    public ArrayList<String> getfile(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    directoryName.add(listFile[i].getName());
                    getfile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("thumb.data")) {
                            thumbList.add("file://" + listFile[i].getAbsolutePath());
                            // The thumb list is re-sorted after every addition, ignoring case.
                            Collections.sort(thumbList, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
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
        // Returns the fileList field itself, so recursive calls add to the same list the top call
        // returns.
        return fileList;
    }

    /**
     * Selects every path that contains folder anywhere as a substring, in the order of args; count
     * only feeds the log.
     */
    public ArrayList<String> getImageOfCategory(String[] args, String folder) {
        txt_Category_list_thumb.clear();
        int count = 0;
        for (int i = 0; i < args.length; i++) {
            String content = args[i];
            if (content.contains(folder)) {
                Debug.e(TAG, "content :: " + content);
                txt_Category_list_thumb.add(content);
                Debug.e(TAG, "count :" + count);
                count++;
            }
        }
        return txt_Category_list_thumb;
    }

    private class UpdateAppStatusReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.e(TAG, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // Acts only on the action it was registered for, and only when the extras hold a
            // non-empty string under the package name plus .SPLASH_DATA.
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Debug.e(TAG, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                        String response = extras.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                        if (response != null && response.length() > 0) {
                            Debug.e(TAG, "UpdateAppData response:" + response);
                            Type infoType = new TypeToken<ResponceData>() {
                            }.getType();
                            // Gson maps the JSON string into ResponceData; a null result or a
                            // statuscode other than 1, 2 or 3 changes nothing.
                            ResponceData responceData = new Gson().fromJson(response, infoType);
                            if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                                // Statuscode 1 or 2 clears the disabled-account flag; then
                                // disabled_ad equal to 1 stores the ad-disable flag and removes
                                // the ad, while any other value clears that flag.
                                Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);
                                if (responceData.disabled_ad == 1) {
                                    Utils.setPref(getActivity(), Constant.DISABLE_AD, true);
                                    removeAd();
                                } else {
                                    Utils.setPref(getActivity(), Constant.DISABLE_AD, false);
                                }

                                if (responceData.meta_values != null) {
                                    // The update dialog is shown only when update_app is 1 or 2
                                    // and the offered version code is above the installed one, for
                                    // example 12 against 11.
                                    if ((responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2)
                                        && responceData.meta_values.current_version_code > Utils.getAppVersionCode(getActivity())) {
                                        alert.updateAPKDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                    }
                                }
                            } else if (responceData != null && responceData.statuscode == 3) {
                                // Statuscode 3 marks the account disabled and shows the no-service
                                // alert.
                                Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, true);
                                alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    private void destoryBroadcastReceiver() {
        // Any exception from unregistering is caught and logged, so onDestroy still reaches
        // super.onDestroy.
        try {
            if (updateAppStatusReciever != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateAppStatusReciever);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

}
