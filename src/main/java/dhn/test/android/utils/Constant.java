package dhn.test.android.utils;

import android.os.Environment;

/**
 * Intent keys, preference keys, request codes and the app's folder on the storage.
 */
public class Constant {
    public static final String image_path = "image_path";
    public static String RootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoSuit/";

    public static final int READ_WRITE_PERMISSION = 101;
    public static final int READ_WRITE_PERMISSION_CAMERA = 102;
    public static final int READ_WRITE_PERMISSION_GALLERY = 103;

    public static final String DISABLE_ACCOUNT = "DISABLE_ACCOUNT";
    public static final String DISABLE_AD = "DISABLE_AD";

    /** Frame taps since the last other edit. */
    public static int isFrameApplyRecent = 0;
}
