/*
 * Fills the student profile detail screen from the Student that Util.getStudent returns for the
 * current context. Each optional field follows one pattern: when its value is non-null and not
 * just whitespace, its text is set; otherwise its whole row is hidden. Some rows also set
 * themselves visible explicitly, while the rest only ever hide. Those hide-only rows keep whatever
 * visibility the layout inflates them with.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

public class SProfileDetailTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container only supplies layout parameters and
        // the returned view is attached by the fragment machinery.
        final View fragmentView
                = inflater.inflate(R.layout.s_profile_detail_fragment, container, false);
        // Each id ending in _view is the row that gets hidden, while the matching id without that
        // suffix is the TextView that receives the value.
        View fatherNameView = fragmentView.findViewById(R.id.father_name_view);
        View motherNameView = fragmentView.findViewById(R.id.mother_name_view);
        View addressView = fragmentView.findViewById(R.id.address_view);
        View rollNoView = fragmentView.findViewById(R.id.roll_no_view);
        View classInchargeView = fragmentView.findViewById(R.id.class_incharge_view);
        View emailView = fragmentView.findViewById(R.id.email_view);
        View contactView = fragmentView.findViewById(R.id.contact_view);
        View dobView = fragmentView.findViewById(R.id.dob_view);
        View fatherContactView = fragmentView.findViewById(R.id.father_contact_view);
        View motherContactView = fragmentView.findViewById(R.id.mother_contact_view);
        View categoryView = fragmentView.findViewById(R.id.category_view);
        View maritalStatusView = fragmentView.findViewById(R.id.marital_status_view);
        View boardRegNoView = fragmentView.findViewById(R.id.board_reg_no_view);
        View srNoView = fragmentView.findViewById(R.id.sr_no_view);
        View houseView = fragmentView.findViewById(R.id.house_view);
        // Read once per view creation, so changes to the stored student appear only when this view
        // is rebuilt.
        Student student = Util.getStudent(getContext());
        TextView dob = fragmentView.findViewById(R.id.dob);
        TextView fatherName = fragmentView.findViewById(R.id.father_name);
        TextView motherName = fragmentView.findViewById(R.id.mother_name);
        TextView address = fragmentView.findViewById(R.id.address);
        TextView rollNo = fragmentView.findViewById(R.id.roll_no);
        TextView classIncharge = fragmentView.findViewById(R.id.class_incharge);
        TextView email = fragmentView.findViewById(R.id.email);
        TextView contact = fragmentView.findViewById(R.id.contact);
        TextView fatherContact = fragmentView.findViewById(R.id.father_contact);
        TextView motherContact = fragmentView.findViewById(R.id.mother_contact);
        TextView category = fragmentView.findViewById(R.id.category);
        TextView maritalStatus = fragmentView.findViewById(R.id.marital_status);
        TextView boardRegNo = fragmentView.findViewById(R.id.board_reg_no);
        TextView srNo = fragmentView.findViewById(R.id.sr_no);
        TextView house = fragmentView.findViewById(R.id.house);
        View castView = fragmentView.findViewById(R.id.cast_view);
        TextView cast = fragmentView.findViewById(R.id.cast);


        // A value such as "  " trims to length zero and counts as missing, so the date-of-birth
        // row is hidden instead of showing blank space.
        if (student.getFormatted_dob() != null && student.getFormatted_dob().trim().length() > 0) {
            dob.setText(student.getFormatted_dob());
            // This row and the next four set VISIBLE explicitly, so they show even if the layout
            // starts them hidden.
            dobView.setVisibility(View.VISIBLE);
        } else {
            dobView.setVisibility(View.GONE);
        }
        if (student.getSr_no() != null && student.getSr_no().trim().length() > 0) {
            srNo.setText(student.getSr_no());
            srNoView.setVisibility(View.VISIBLE);
        } else {
            srNoView.setVisibility(View.GONE);
        }
        // Parents' phone numbers are checked separately from their names, so a phone row can show
        // while the matching name row is hidden.
        if (student.getFather_phone() != null && student.getFather_phone().trim().length() > 0) {
            fatherContact.setText(student.getFather_phone());
            fatherContactView.setVisibility(View.VISIBLE);
        } else {
            fatherContactView.setVisibility(View.GONE);
        }
        if (student.getBoard_reg_no() != null && student.getBoard_reg_no().trim().length() > 0) {
            boardRegNo.setText(student.getBoard_reg_no());
            boardRegNoView.setVisibility(View.VISIBLE);
        } else {
            boardRegNoView.setVisibility(View.GONE);
        }
        if (student.getMother_phone() != null && student.getMother_phone().trim().length() > 0) {
            motherContact.setText(student.getMother_phone());
            motherContactView.setVisibility(View.VISIBLE);
        } else {
            motherContactView.setVisibility(View.GONE);
        }
        if (student.getFather_name() != null && student.getFather_name().trim().length() > 0) {
            // Only the name is checked; the salutation is put in front of it with a single space
            // between.
            fatherName.setText(student.getFather_salutation() + " " + student.getFather_name());
        } else {
            // From here until category, rows are only hidden and never set visible, so a row the
            // layout hides by default stays hidden even when a value exists.
            fatherNameView.setVisibility(View.GONE);
        }
        if (student.getMother_name() != null && student.getMother_name().trim().length() > 0) {
            motherName.setText(student.getMother_salutation() + " " + student.getMother_name());
        } else {
            motherNameView.setVisibility(View.GONE);
        }
        if (student.getAddress() != null && student.getAddress().trim().length() > 0) {
            address.setText(student.getAddress());
        } else {
            addressView.setVisibility(View.GONE);
        }
        if (student.getRoll_no() != null && student.getRoll_no().trim().length() > 0) {
            rollNo.setText(String.valueOf(student.getRoll_no()));
        } else {
            rollNoView.setVisibility(View.GONE);
        }
        if (student.getClassIncharge() != null
                && student.getClassIncharge().trim().length() > 0) {
            classIncharge.setText(student.getClassIncharge());
        } else {
            classInchargeView.setVisibility(View.GONE);
        }
        if (student.getEmail() != null && student.getEmail().trim().length() > 0) {
            email.setText(student.getEmail());
        } else {
            emailView.setVisibility(View.GONE);
        }
        if (student.getMobile() != null && student.getMobile().trim().length() > 0) {
            contact.setText(student.getMobile());
        } else {
            contactView.setVisibility(View.GONE);
        }
        // Category and cast again set VISIBLE explicitly, like the first five rows.
        if (student.getCategory() != null && student.getCategory().trim().length() > 0) {
            category.setText(student.getCategory());
            categoryView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setVisibility(View.GONE);
        }
        if (student.getCast() != null && student.getCast().trim().length() > 0) {
            cast.setText(student.getCast());
            castView.setVisibility(View.VISIBLE);
        } else {
            castView.setVisibility(View.GONE);
        }
        // Marital status and house follow the hide-only form, like the parent, address and contact
        // rows.
        if (student.getMarital_status() != null && student.getMarital_status().trim().length() > 0) {
            maritalStatus.setText(student.getMarital_status());
        } else {
            maritalStatusView.setVisibility(View.GONE);
        }
        if (student.getHouse() != null && student.getHouse().trim().length() > 0) {
            house.setText(student.getHouse());
        } else {
            houseView.setVisibility(View.GONE);
        }
        // Returns the populated view; no listeners are attached here, so the values are only
        // displayed.
        return fragmentView;
    }
}
