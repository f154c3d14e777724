package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the photo-pick screen and closes.
 */
public class MainActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SelectphotoActivity.class));
        finish();
    }
}
