/*
 * Shows the stored student's profile: a header with name, class, section and registration number
 * and photo, plus a tabbed pager. Each optional tab appears only when its part of the student
 * record is non-empty. A JSON string extra "options" can switch on editing and hide the bank tab.
 * In edit mode, tapping the photo opens the image-update screen; a returned "file" is saved to the
 * stored user and the app restarts at its main screen. Otherwise a tap previews the photo in a
 * dialog, which in turn opens a full-screen viewer.
 */
package com.renrira.ssms.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.MainBottomNavActivity;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.student.fragments.SAdditionalDetailTabFragment;
import com.renrira.ssms.student.fragments.SBankDetailTabFragment;
import com.renrira.ssms.student.fragments.SProfileDetailTabFragment;
import com.renrira.ssms.student.fragments.SProfileHealthTabFragment;
import com.renrira.ssms.student.fragments.SProfileSubjectTabFragment;
import com.renrira.ssms.student.fragments.SProfileTransportTabFragment;
import com.renrira.ssms.student.fragments.SQualificationTabFragment;
import com.renrira.ssms.student.fragments.StudentDocumentsTabFragment;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.AppBarStateChangeListener;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MyProfileActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Loaded once in onCreate. Both photo click listeners read it, and onActivityResult updates
     * its image.
     */
    private Student student;

    /**
     * Stays false unless the "options" extra carries "editable". It decides, once in onCreate,
     * which click listener the photo gets.
     */
    private boolean editable = false;

    /**
     * Holds the most recently built preview dialog so that the image inside it can dismiss it. It
     * is replaced on every tap of the header photo.
     */
    private AlertDialog dialog;

    /**
     * Builds a fresh dialog and ImageView on every tap. Glide scales the photo to fit within 500
     * by 700 pixels and shows the default student drawable until it loads.
     */
    private final View.OnClickListener imageViewListener = clickedView -> {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyProfileActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        ImageView imageView = new ImageView(MyProfileActivity.this);
        imageView.setOnClickListener(view -> {
            Intent intent = new Intent(MyProfileActivity.this, ProfilePictureActivity.class);
            intent.putExtra("image", student.getImage());
            intent.putExtra("imageInfo", student.getName());
            startActivity(intent);
            // Safe to reference here because the dialog field is assigned below, before the dialog
            // is shown and can receive a tap.
            dialog.dismiss();
        });
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(MyProfileActivity.this).load(student.getImage())
            .placeholder(R.drawable.default_student).fitCenter().override(500, 700).into(imageView);
        alertDialogBuilder.setView(imageView);
        dialog = alertDialogBuilder.create();
        dialog.show();
    };

    /**
     * Passes the student's pk, profile pk, user pk, name and current image so the update screen
     * can identify whom to change.
     */
    private final View.OnClickListener imageChangeListener = view -> {
        Intent intent = new Intent(MyProfileActivity.this, UpdateStudentImageActivity.class);
        intent.putExtra("image", student.getImage());
        intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
        intent.putExtra("student_user_pk", student.getUser_pk());
        intent.putExtra("student_pk", student.getPk());
        intent.putExtra("student_name", student.getName());
        intent.putExtra("title", "Update Image");
        intent.putExtra("editable", true);
        // The request code EDIT_IMAGE must match the check in onActivityResult.
        startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
    };

    /**
     * Defaults to true, but the bank tab also requires non-empty bank details in the student
     * record.
     */
    private boolean showBankDetails = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_student);
        student = Util.getStudent(getBaseContext());
        // When no options object is obtained, editable stays false and showBankDetails stays true.
        // A key that is absent leaves its own default in place.
        JsonObject options = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);
        if (options != null) {
            JsonElement editable = options.get("editable");
            if (editable != null) {
                this.editable = editable.getAsBoolean();
            }
            JsonElement showBankDetails = options.get("show_bank_details");
            if (showBankDetails != null) {
                this.showBankDetails = showBankDetails.getAsBoolean();
            }
        }
        // The options are read before this check. A missing student stops setup after the toast,
        // leaving the layout without tabs, header text or listeners.
        if (student == null) {
            Toast.makeText(this, "Student not found", Toast.LENGTH_LONG).show();
            return;
        }
        setupInternalToolbar(student);
        setupViewPager(student);
        setupCollapsingToolbar();
        TextView nameView = findViewById(R.id.student_name);
        TextView className = findViewById(R.id.student_class);
        CircularImageView imageView = findViewById(R.id.imageView);
        // Chosen once at creation, so later changes to editable would not swap the listener.
        imageView.setOnClickListener(editable ? imageChangeListener : imageViewListener);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        View studentImageView = findViewById(R.id.student_image);
        // Shows the student_image view only while the app bar is fully collapsed, so the small
        // photo appears once the large header has scrolled away. It is hidden in every other
        // state.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
                if (state == State.COLLAPSED) {
                    studentImageView.setVisibility(View.VISIBLE);
                } else {
                    studentImageView.setVisibility(View.GONE);
                }
            }
        });
        nameView.setText(student.getName());
        // For class "10", section "A" and registration "R12", this renders "10-A (R12)".
        className.setText(String.format("%s-%s (%s)", student.getClass_name(), student.getSection_name(), student.getRegisteration_no()));
        Glide.with(this).load(student.getImage())
                .placeholder(R.drawable.default_student)
                .into(imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored, and resultCode is not checked. Only a returned "file"
        // extra leads to an update.
        if (requestCode == Constants.Requests.EDIT_IMAGE && data != null) {
            String file = data.getStringExtra("file");
            if (file != null) {
                student.setImage(file);
                // Persists the new image path on the stored user so that screens loading the
                // student later see the new photo.
                Util.updateUser(this, student);
                // CLEAR_TASK together with NEW_TASK discards this activity and the whole back
                // stack, restarting the main screen from scratch.
                Intent intent = new Intent(this, MainBottomNavActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Assigns the inherited toolbar field. It then blanks every title and subtitle so that only
     * the toolbar's own student image shows.
     */
    private void setupInternalToolbar(Student student) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            CircularImageView toolbarImage = toolbar.findViewById(R.id.student_image);
            Glide.with(MyProfileActivity.this).load(student.getImage()).placeholder(R.drawable.default_student).into(toolbarImage);
            toolbar.setTitle("");
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("");
            toolbar.setSubtitle("");
        }
    }

    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        // Stops the collapsing layout from drawing its own large title over the header.
        collapsingToolbarLayout.setTitleEnabled(false);
    }

    private void setupViewPager(Student student) {
        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager, student);
        TabLayout tabLayout = findViewById(R.id.profile_tabs);
        // setupWithViewPager creates one tab per adapter page, taking each label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Transport is always added, and the other tabs only when their data exists, always in this
     * fixed order. A student with only health data and documents gets Transport, Health and
     * Documents at positions 0, 1 and 2. All fragments are added before setAdapter, so the
     * adapter's count is final when the pager first reads it.
     */
    private void setupViewPager(ViewPager viewPager, Student student) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (!student.isProfileDetailEmpty()) adapter.addFrag(new SProfileDetailTabFragment(), "Detail");
        adapter.addFrag(new SProfileTransportTabFragment(), "Transport");
        if (!student.isHealthEmpty()) adapter.addFrag(new SProfileHealthTabFragment(), "Health");
        if (student.getSubjects() != null && student.getSubjects().length > 0)
            adapter.addFrag(new SProfileSubjectTabFragment(), "Subjects");
        if (!student.isAdditionalDetailEmpty())
            adapter.addFrag(new SAdditionalDetailTabFragment(), "Additional Detail");
        if (student.getQualifications() != null && student.getQualifications().length > 0)
            adapter.addFrag(new SQualificationTabFragment(), "Qualification");
        if (!student.isBankDetailEmpty() && showBankDetails)
            adapter.addFrag(new SBankDetailTabFragment(), "Bank Details");
        if (student.getDocuments() != null && student.getDocuments().length > 0)
            adapter.addFrag(new StudentDocumentsTabFragment(), "Documents");
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating their
        // fragments when the user swipes.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Moves the pager to the page at the selected tab's position. This relies on tabs and pages
     * having matching indices.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFrag and clear always change both, so a
     * position indexes the same tab in each.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be below getCount(), because the title list has exactly one entry
            // per fragment.
            return mFragmentTitleList.get(position);
        }
    }

}
