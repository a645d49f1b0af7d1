package com.renrira.ssms;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.base.BaseActivity;

/**
 * Shows one picture full screen under its title: the extra "image" (a URL) or else "image_uri" (a
 * Uri), titled by "imageInfo".
 */
public class ProfilePictureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);
        setupGenericToolbar(getIntent().getStringExtra("imageInfo"));
        String image = getIntent().getStringExtra("image");
        Object source = image != null ? image : getIntent().getParcelableExtra("image_uri");
        ImageView pictureView = findViewById(R.id.picture);
        Glide.with(this).load(source).fitCenter().into(pictureView);
    }
}
