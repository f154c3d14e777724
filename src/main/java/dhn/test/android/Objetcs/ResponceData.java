package dhn.test.android.Objetcs;

/**
 * The app status sent under "SPLASH_DATA": statuscode 1 or 2 enables the account, 3 disables it.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public int update_app;
        public int current_version_code;
        public String update_url;
    }
}
