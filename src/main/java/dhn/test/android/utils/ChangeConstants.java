package dhn.test.android.utils;

/**
 * Downloadable frame packs: one preference key per pack for the folder count after its download
 * and for its size, and the address of the pack, which the system property
 * "photosuit.frames.url" can point elsewhere.
 */
public class ChangeConstants {
    public static final String[] FRAME_COUNT = {"FRAME_COUNT_0"};
    public static final String[] FRAME_ZIP_SIZE = {"FRAME_ZIP_SIZE_0"};

    public static final String FRAME_ZIP_URL = "https://files.example/data/uploads/resources/other_frames.zip";

    public static String getFrameZipUrl() {
        return System.getProperty("photosuit.frames.url", FRAME_ZIP_URL);
    }
}
