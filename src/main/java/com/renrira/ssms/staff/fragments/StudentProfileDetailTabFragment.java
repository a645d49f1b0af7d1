/*
 * Shows a student's profile details in a tab. onCreate reads the StudentProfile and the
 * show_contact, show_credential and editable flags from the fragment arguments. onCreateView fills
 * each labelled row from the profile, hides rows whose value is missing or blank, and hides whole
 * groups when their flag is off. Tapping a parent photo either opens UpdateStudentImageActivity
 * for a result when editable, or shows a dialog preview that leads to ProfilePictureActivity.
 * isUpdatingFatherImage is set just before the edit screen starts, so onActivityResult can reload
 * the returned image into the matching parent's ImageView.
 */
package com.renrira.ssms.staff.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.Constants;

public class StudentProfileDetailTabFragment extends Fragment {
    /**
     * Set by the parent photo click handlers right before the edit activity starts. Both parents
     * use the same EDIT_IMAGE request code, so onActivityResult reads this flag to decide which
     * ImageView receives the returned image.
     */
    private boolean isUpdatingFatherImage;
    /**
     * Kept as fields rather than locals so that onActivityResult can reload them after an edit has
     * finished.
     */
    private ImageView fatherImage;
    private ImageView motherImage;
    private StudentProfile student;
    /**
     * Contact and credential rows are shown unless the arguments turn them off, and editing
     * defaults to off. A fragment created without arguments keeps these defaults but then fails
     * the null check in onCreate.
     */
    private boolean showContact = true;
    private boolean showCredential = true;
    private boolean editable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Keys must match those used when the arguments bundle is built. A missing boolean key
            // falls back to the default passed here.
            student = arguments.getParcelable("student");
            showContact = arguments.getBoolean("show_contact", true);
            showCredential = arguments.getBoolean("show_credential", true);
            editable = arguments.getBoolean("editable", false);
        }

        // Fails at creation because nearly every row in onCreateView reads from student. This also
        // fires when no arguments were passed at all, since student then stays null.
        if (student == null) {
            throw new RuntimeException("Student Object can't be null");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.student_profile_detail_fragment, container, false);
        View fatherContactView = view.findViewById(R.id.father_contact_view);
        View motherContactView = view.findViewById(R.id.mother_contact_view);
        View mobileLayout = view.findViewById(R.id.mobile_layout);
        View dobView = view.findViewById(R.id.dob_view);
        View fatherNameView = view.findViewById(R.id.father_name_view);
        View motherNameView = view.findViewById(R.id.mother_name_view);
        View addressView = view.findViewById(R.id.address_view);
        View rollNoView = view.findViewById(R.id.roll_no_view);
        View classInchargeView = view.findViewById(R.id.class_incharge_view);
        View boardRegNoView = view.findViewById(R.id.board_reg_no_view);
        View srNoView = view.findViewById(R.id.sr_no_view);
        TextView boardRegNoText = view.findViewById(R.id.board_reg_no);
        TextView srNoText = view.findViewById(R.id.sr_no);
        View emailView = view.findViewById(R.id.email_view);
        View userLayout = view.findViewById(R.id.user_layout);
        View passwordLayout = view.findViewById(R.id.password_layout);
        TextView passwordText = view.findViewById(R.id.password);
        TextView userText = view.findViewById(R.id.user);
        TextView emailText = view.findViewById(R.id.email);
        TextView classInchargeText = view.findViewById(R.id.class_incharge);
        TextView rollNoText = view.findViewById(R.id.roll_no);
        TextView visitorAddressText = view.findViewById(R.id.visitor_address);
        TextView motherNameText = view.findViewById(R.id.mother_name);
        TextView fatherNameText = view.findViewById(R.id.father_name);
        TextView dobText = view.findViewById(R.id.dob);
        TextView contactText = view.findViewById(R.id.contact);
        TextView fatherContactText = view.findViewById(R.id.father_contact);
        TextView motherContactText = view.findViewById(R.id.mother_contact);
        View categoryView = view.findViewById(R.id.category_view);
        TextView categoryText = view.findViewById(R.id.category);

        View maritalStatusView = view.findViewById(R.id.marital_status_view);
        TextView maritalStatusText = view.findViewById(R.id.marital_status);
        View castView = view.findViewById(R.id.cast_view);
        TextView castText = view.findViewById(R.id.cast);
        fatherImage = view.findViewById(R.id.father_image);
        motherImage = view.findViewById(R.id.mother_image);

        // A listener is attached only when there is a father image to show or the profile is
        // editable. With an empty image and no editing, taps on the photo do nothing.
        if ((student.getFather_image() != null && !student.getFather_image().isEmpty()) || editable) {
            fatherImage.setOnClickListener(v -> {
                if (editable) {
                    // Passes the current image, the profile key, the father's name and
                    // isFatherImage=true so the edit screen knows what it is updating. Starting it
                    // with startActivityForResult routes the result back to this fragment's
                    // onActivityResult.
                    Intent intent = new Intent(getContext(), UpdateStudentImageActivity.class);
                    intent.putExtra("image", student.getFather_image());
                    intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
                    intent.putExtra("parent_name", student.getFather_name());
                    intent.putExtra("title", "Update Father Image");
                    intent.putExtra("isFatherImage", true);
                    intent.putExtra("editable", editable);
                    // Must be set before the activity starts, because the result arrives later in
                    // onActivityResult with no other hint about which parent was edited.
                    isUpdatingFatherImage = true;
                    startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
                } else {
                    // Read-only path: previews the father's image in a dialog, and tapping the
                    // preview opens the full picture screen with the father's name as caption.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                    ImageView imageView = new ImageView(getContext());
                    imageView.setOnClickListener(v1 -> {
                        Intent intent = new Intent(getContext(), ProfilePictureActivity.class);
                        intent.putExtra("image", student.getFather_image());
                        intent.putExtra("imageInfo", student.getFather_name());
                        // Started from the fragment's context rather than for a result, because
                        // the full picture screen returns nothing this fragment uses.
                        getContext().startActivity(intent);
                    });
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // override(500, 700) caps the decoded size for the dialog preview, and the
                    // ic_user placeholder shows while the image loads.
                    Glide.with(getContext()).load(student.getFather_image()).placeholder(R.drawable.ic_user).fitCenter().override(500, 700).into(imageView);
                    builder.setView(imageView);
                    // A new dialog and ImageView are built on each tap, so every preview loads the
                    // image through Glide again.
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }

        // Same rules as the father photo, with the mother's image, name and phone used throughout.
        if ((student.getMother_image() != null && !student.getMother_image().isEmpty()) || editable) {
            motherImage.setOnClickListener(v -> {
                if (editable) {
                    Intent intent = new Intent(getContext(), UpdateStudentImageActivity.class);
                    intent.putExtra("image", student.getMother_image());
                    intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
                    intent.putExtra("parent_name", student.getMother_name());
                    intent.putExtra("title", "Update Mother Image");
                    intent.putExtra("editable", editable);
                    // Cleared here so that a later edit result is drawn into the mother's view
                    // instead of the father's.
                    isUpdatingFatherImage = false;
                    startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                    ImageView imageView = new ImageView(getContext());
                    imageView.setOnClickListener(v1 -> {
                        Intent intent = new Intent(getContext(), ProfilePictureActivity.class);
                        intent.putExtra("image", student.getMother_image());
                        intent.putExtra("imageInfo", student.getMother_name());
                        getContext().startActivity(intent);
                    });
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Glide.with(getContext()).load(student.getMother_image()).placeholder(R.drawable.ic_user).fitCenter().override(500, 700).into(imageView);
                    builder.setView(imageView);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }

        // Both thumbnails are loaded every time the view is created, whether or not a listener was
        // attached, with ic_user as the placeholder.
        Glide.with(getContext()).load(student.getFather_image()).placeholder(R.drawable.ic_user).into(fatherImage);
        Glide.with(getContext()).load(student.getMother_image()).placeholder(R.drawable.ic_user).into(motherImage);

        // Each optional text field follows the same pattern: a non-null value with non-whitespace
        // content is shown and its row made visible, otherwise the row is hidden. For example, a
        // value of "   " trims to length 0 and hides the row. Parent names are prefixed with their
        // salutation and a space, so "Mr" plus the name gives "Mr <name>".
        if (student.getFather_name() != null && student.getFather_name().trim().length() > 0) {
            fatherNameText.setText(String.format("%s %s", student.getFather_salutation(), student.getFather_name()));
            fatherNameView.setVisibility(View.VISIBLE);
        } else {
            fatherNameView.setVisibility(View.GONE);
        }
        if (student.getMother_name() != null && student.getMother_name().trim().length() > 0) {
            motherNameText.setText(String.format("%s %s", student.getMother_salutation(), student.getMother_name()));
            motherNameView.setVisibility(View.VISIBLE);
        } else {
            motherNameView.setVisibility(View.GONE);
        }

        if (student.getBoard_reg_no() != null && student.getBoard_reg_no().trim().length() > 0) {
            boardRegNoText.setText(student.getBoard_reg_no());
            boardRegNoView.setVisibility(View.VISIBLE);
        } else {
            boardRegNoView.setVisibility(View.GONE);
        }

        if (student.getSr_no() != null && student.getSr_no().trim().length() > 0) {
            srNoText.setText(student.getSr_no());
            srNoView.setVisibility(View.VISIBLE);
        } else {
            srNoView.setVisibility(View.GONE);
        }

        if (student.getClassIncharge() != null && student.getClassIncharge().trim().length() > 0) {
            classInchargeText.setText(student.getClassIncharge());
            classInchargeView.setVisibility(View.VISIBLE);
        } else {
            classInchargeView.setVisibility(View.GONE);
        }

        // Roll number is numeric, so zero or a negative value counts as not assigned. For example,
        // 0 hides the row while 12 shows "12".
        if (student.getRoll_no() > 0) {
            rollNoText.setText(String.valueOf(student.getRoll_no()));
            rollNoView.setVisibility(View.VISIBLE);
        } else {
            rollNoView.setVisibility(View.GONE);
        }

        if (student.getFormatted_dob() != null && student.getFormatted_dob().trim().length() > 0) {
            dobText.setText(student.getFormatted_dob());
            dobView.setVisibility(View.VISIBLE);
        } else {
            dobView.setVisibility(View.GONE);
        }

        // When contact details are turned off, all five contact rows are hidden whatever their
        // values.
        if (showContact) {
            if (student.getAddress() != null && student.getAddress().trim().length() > 0) {
                visitorAddressText.setText(student.getAddress());
                addressView.setVisibility(View.VISIBLE);
            } else {
                addressView.setVisibility(View.GONE);
            }
            if (student.getEmail() != null && student.getEmail().trim().length() > 0) {
                emailText.setText(student.getEmail());
                emailView.setVisibility(View.VISIBLE);
            } else {
                emailView.setVisibility(View.GONE);
            }

            if (student.getMobile() != null && student.getMobile().trim().length() > 0) {
                contactText.setText(student.getMobile());
                mobileLayout.setVisibility(View.VISIBLE);

                // Tapping the number opens the dialer prefilled through a tel: URI. ACTION_DIAL
                // lets the user confirm the call instead of placing it directly.
                contactText.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getMobile()));
                    startActivity(intent);
                });

            } else {
                mobileLayout.setVisibility(View.GONE);
            }

            // Father and mother phone rows repeat the student mobile handling, each dialing its
            // own number on tap.
            if (student.getFather_phone() != null && student.getFather_phone().trim().length() > 0) {
                fatherContactText.setText(student.getFather_phone());
                fatherContactView.setVisibility(View.VISIBLE);
                fatherContactText.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getFather_phone()));
                    startActivity(intent);
                });
            } else {
                fatherContactView.setVisibility(View.GONE);
            }

            if (student.getMother_phone() != null && student.getMother_phone().trim().length() > 0) {
                motherContactText.setText(student.getMother_phone());
                motherContactView.setVisibility(View.VISIBLE);
                motherContactText.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getMother_phone()));
                    startActivity(intent);
                });
            } else {
                motherContactView.setVisibility(View.GONE);
            }
        } else {
            fatherContactView.setVisibility(View.GONE);
            motherContactView.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
        }

        if (student.getCategory() != null && student.getCategory().trim().length() > 0) {
            categoryText.setText(student.getCategory());
            categoryView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setVisibility(View.GONE);
        }
        if (student.getCast() != null && student.getCast().trim().length() > 0) {
            castText.setText(student.getCast());
            castView.setVisibility(View.VISIBLE);
        } else {
            castView.setVisibility(View.GONE);
        }

        // Unlike the other rows, this branch only hides the row. When a value is present, the row
        // keeps whatever visibility the layout gives it.
        if (student.getMarital_status() != null && student.getMarital_status().trim().length() > 0) {
            maritalStatusText.setText(student.getMarital_status());
        } else {
            maritalStatusView.setVisibility(View.GONE);
        }

        // Username and password rows follow showCredential the same way the contact rows follow
        // showContact.
        if (showCredential) {
            if (student.getUser_name() != null && student.getUser_name().trim().length() > 0) {
                userText.setText(student.getUser_name());
                userLayout.setVisibility(View.VISIBLE);
            } else {
                userLayout.setVisibility(View.GONE);
            }

            if (student.getPassword() != null && student.getPassword().trim().length() > 0) {
                passwordText.setText(student.getPassword());
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordLayout.setVisibility(View.GONE);
            }
        } else {
            passwordLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only a result code of EDIT_IMAGE with non-null data triggers a reload. The new image path is
     * read from the "file" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The flag set by the last photo tap picks the target view, so the reload lands on the
        // parent whose edit screen was opened.
        if (resultCode == Constants.Requests.EDIT_IMAGE && data != null) {
            Glide.with(getContext()).load(data.getStringExtra("file")).placeholder(R.drawable.ic_user).into(isUpdatingFatherImage ? fatherImage : motherImage);
        }
    }
}
