/*
 * Reads the stored student and passes its transport to showTransport. Because showTransport is
 * public and static, it works on any view that holds the transport_detail ids. It either shows the
 * not-availed message and hides the details group, or fills in the times and registration numbers.
 * In the second case it also adds one operator row per operator to the pick and drop containers.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.model.Transport;
import com.renrira.ssms.util.Util;

/**
 * Shows the stored student's school bus: pick-up and drop times, the buses' registration numbers,
 * and their operators, each with a call button.
 */
public class TransportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        setupGenericToolbar("Transport");
        Student student = Util.getStudent(this);
        // A missing stored student is treated like a missing transport, so the not-availed message
        // appears.
        showTransport(findViewById(R.id.transport_detail), student == null ? null : student.getTransport());
    }

    /**
     * Fills a transport_detail layout. Without a transport (or its name) only the message
     * "School Bus facility not availed." is shown.
     */
    public static void showTransport(View view, Transport transport) {
        TextView name = view.findViewById(R.id.transport_name);
        // A name that is only whitespace, such as "  ", counts as absent because it is trimmed
        // before the length check.
        if (transport == null || transport.getName() == null || transport.getName().trim().length() == 0) {
            name.setText("School Bus facility not availed.");
            view.findViewById(R.id.transport_details).setVisibility(View.GONE);
            // The early return leaves the detail fields and operator lists untouched, and that
            // group is hidden.
            return;
        }
        name.setText(transport.getName());
        ((TextView) view.findViewById(R.id.pick_time)).setText(transport.getPick_time());
        ((TextView) view.findViewById(R.id.pick_registration_no)).setText(transport.getPick_registration_no());
        ((TextView) view.findViewById(R.id.drop_time)).setText(transport.getDrop_time());
        ((TextView) view.findViewById(R.id.drop_registration_no)).setText(transport.getDrop_registration_no());
        // Pick and drop operators go into separate containers, each filled from its own array.
        addOperators(view.findViewById(R.id.pick_operators), transport.getPick_operators());
        addOperators(view.findViewById(R.id.drop_operators), transport.getDrop_operators());
    }

    /**
     * Rows are appended to whatever the container already holds; nothing is cleared first.
     */
    private static void addOperators(LinearLayout operatorList, Transport.Operator[] operators) {
        // A null array adds no rows, and an empty array adds none either.
        if (operators == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(operatorList.getContext());
        for (Transport.Operator operator : operators) {
            // Inflating with attachToRoot false applies the container's layout params, while the
            // row itself is added by the addView call below.
            View row = inflater.inflate(R.layout.transport_operator_item, operatorList, false);
            ((TextView) row.findViewById(R.id.operator_name)).setText(operator.getName());
            ((TextView) row.findViewById(R.id.operator_designation)).setText(operator.getDesignation());
            // Each lambda captures its own operator, so a row's button dials that row's mobile
            // number.
            row.findViewById(R.id.call_operator).setOnClickListener(
                    view -> Util.dial(view.getContext(), operator.getMobile()));
            operatorList.addView(row);
        }
    }
}
