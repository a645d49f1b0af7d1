/*
 * Loads the picture with Glide, scaled to fit, with a placeholder shown while it loads, and
 * returns the typed caption with RESULT_OK when Done is tapped.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.base.BaseActivity;

/**
 * Shows a picked picture ("image_uri", a Uri, or "image_path", a file) with a caption field; Done
 * returns the caption as "text".
 */
public class ImageWithEditTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_with_edit_text);
        setupGenericToolbar("Add Caption");
        String path = getIntent().getStringExtra("image_path");
        // A file path takes precedence over a Uri when both are passed.
        Object source = path != null ? path : getIntent().getParcelableExtra("image_uri");
        Glide.with(this).load(source).placeholder(R.drawable.placeholder_image).fitCenter()
                .into((ImageView) findViewById(R.id.preview_image));
        EditText caption = findViewById(R.id.caption);
        findViewById(R.id.done_button).setOnClickListener(v -> {
            // The caption is returned untrimmed and may be empty.
            setResult(RESULT_OK, new Intent().putExtra("text", caption.getText().toString()));
            finish();
        });
    }
}
