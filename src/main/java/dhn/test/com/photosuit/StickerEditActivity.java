package dhn.test.com.photosuit;

// SKELETON: to be written.
public class StickerEditActivity extends LocalBaseActivity {
}
