/*
 * Displays the picture named by the "image_path" extra, and closes at once when the extra is
 * missing.
 */
package dhn.test.com.photosuit;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture that the dashboard has just saved ("image_path").
 */
public class SaveImageActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        String path = getIntent().getStringExtra("image_path");
        if (path == null) {
            finish();
            return;
        }
        imageLoader.displayImage(path.startsWith("file://") ? path : "file://" + path,
                (ImageView) findViewById(R.id.img_saved));
    }
}
