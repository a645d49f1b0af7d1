// Stand-in for the nguyenhoanglam ImagePicker library's picker screen (com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity), not served by any registry.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.os.Bundle;

/** With no device gallery to show, it closes at once with RESULT_CANCELED (nothing picked). */
public class ImagePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
