package dhn.test.android.Objetcs;

/**
 * A saved picture on the storage.
 */
public class FrameData {
    public String sdcardPath;

    public FrameData(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }
}
