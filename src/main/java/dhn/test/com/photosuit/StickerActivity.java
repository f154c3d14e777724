package dhn.test.com.photosuit;

// SKELETON: to be written.
public class StickerActivity extends LocalBaseActivity {
}
