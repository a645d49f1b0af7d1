/*
 * Shows a student's transport details. onCreate takes the StudentProfile from the arguments, and
 * onCreateView fills separate pick-up and drop sections from its Transport. Each section is shown
 * only when the transport exists and has a non-empty time. A shown section gets its time, its
 * vehicle registration number and one inflated row per operator appended to its list. Pick-up rows
 * also get a call chip that dials the operator's mobile, hidden when no mobile is set, and if no
 * student was passed the layout is returned unfilled.
 */
package com.renrira.ssms.staff.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.renrira.ssms.R;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.model.Transport;
import com.renrira.ssms.util.Util;

public class StudentProfileTransportTabFragment extends Fragment {
    /**
     * Null when the arguments or their "student" entry are missing, in which case onCreateView
     * skips all filling.
     */
    StudentProfile student;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        student = getArguments() != null ? getArguments().getParcelable("student") : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_profile_transport_fragment, container, false);

        if (student != null) {
            Transport transport = student.getTransport();
            View pickOperatorDetailContainer = rootView.findViewById(R.id.pick_operator_detail_container);
            // A missing transport or an empty pick time hides the whole pick-up section. The time
            // string is the only gate, so the operators and bus number are not checked first.
            if (transport != null && transport.getPick_time() != null && transport.getPick_time().length() > 0) {
                pickOperatorDetailContainer.setVisibility(View.VISIBLE);
                Transport.Operator[] pickOperators = transport.getPick_operators();
                LinearLayout pickOperatorDetails = rootView.findViewById(R.id.pick_operator_details);
                for (Transport.Operator operator : pickOperators) {
                    // Each row is inflated with container supplying only layout parameters, then
                    // added to the operator list by hand.
                    View operatorView = inflater.inflate(R.layout.operator_row, container, false);
                    TextView operatorName = operatorView.findViewById(R.id.operator_name);
                    TextView operatorDesignation = operatorView.findViewById(R.id.operator_designation);
                    Chip callAction = operatorView.findViewById(R.id.call_action);
                    if (TextUtils.isEmpty(operator.getMobile())) {
                        callAction.setVisibility(View.GONE);
                    } else {
                        callAction.setVisibility(View.VISIBLE);
                        // Util.dial receives the container's context and this operator's mobile
                        // number when the chip is tapped.
                        callAction.setOnClickListener(v -> Util.dial(container.getContext(), operator.getMobile()));
                    }

                    operatorName.setText(operator.getName());
                    // The designation is shown as a label, so "Driver" becomes "Driver: " ahead of
                    // the name.
                    operatorDesignation.setText(operator.getDesignation() + ": ");
                    pickOperatorDetails.addView(operatorView);
                }
                TextView pickTime = rootView.findViewById(R.id.pick_time);
                TextView pickBusNo = rootView.findViewById(R.id.pick_bus_no);

                pickTime.setText(transport.getPick_time());
                pickBusNo.setText(transport.getPick_registration_no());
            } else {
                pickOperatorDetailContainer.setVisibility(View.GONE);
            }

            View dropOperatorDetailContainer = rootView.findViewById(R.id.drop_operator_detail_container);
            // The drop section uses the same time-based gate, but its rows set only name and
            // designation, with no call chip handling.
            if (transport != null && transport.getDrop_time() != null && transport.getDrop_time().length() > 0) {
                dropOperatorDetailContainer.setVisibility(View.VISIBLE);
                Transport.Operator[] dropOperators = transport.getDrop_operators();
                LinearLayout dropOperatorDetails = rootView.findViewById(R.id.drop_operator_details);
                for (Transport.Operator operator : dropOperators) {
                    View operatorView = inflater.inflate(R.layout.operator_row, container, false);
                    TextView operatorName = operatorView.findViewById(R.id.operator_name);
                    TextView operatorDesignation = operatorView.findViewById(R.id.operator_designation);
                    operatorName.setText(operator.getName());
                    operatorDesignation.setText(operator.getDesignation() + ": ");
                    dropOperatorDetails.addView(operatorView);
                }
                TextView dropTime = rootView.findViewById(R.id.drop_time);
                TextView dropBusNo = rootView.findViewById(R.id.drop_bus_no);

                dropTime.setText(transport.getDrop_time());
                dropBusNo.setText(transport.getDrop_registration_no());
            } else {
                dropOperatorDetailContainer.setVisibility(View.GONE);
            }
        }

        return rootView;
    }
}
