/*
 * Edits each student's marks and absence in a RecyclerView, writing every change straight into the
 * ExamResult objects in results. The caller decides when to validate, through isExamResultValid.
 * That check also adds the result to, or removes it from, the invalid set, which onBindViewHolder
 * reads to show an error. So the error appears only after a failed check and a rebind, and clears
 * the same way. The editable flag locks both the marks field and the checkbox.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.ExamResult;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per student: the name, the marks and an "Absent" box. A row found invalid by
 * isExamResultValid shows an error on its marks until it passes.
 */
public class UploadExamMarksAdapter extends RecyclerView.Adapter<UploadExamMarksAdapter.ViewHolder> {
    /**
     * This is the status value both stored and compared. Unchecking the box writes "Present" in
     * its place.
     */
    private static final String ABSENT = "Absent";
    private final Context context;
    private final List<? extends ExamResult> results;
    private final double maxMarks;
    private final boolean editable;
    private final DecimalFormat numberFormat;
    /**
     * Results that failed their latest check; membership decides the error shown at bind time.
     */
    private final Set<ExamResult> invalid = new HashSet<>();

    public UploadExamMarksAdapter(Context context, List<? extends ExamResult> results, double maxMarks, boolean editable,
                                  DecimalFormat numberFormat) {
        this.context = context;
        this.results = results;
        this.maxMarks = maxMarks;
        this.editable = editable;
        this.numberFormat = numberFormat;
    }

    /**
     * An absent student needs no marks; otherwise the marks are a number from 0 to maxMarks.
     */
    public boolean isExamResultValid(ExamResult result, double maxMarks) {
        // For example, with maxMarks 50: " 45 " trims to 45 and passes, "55" and "-1" fail, "abc"
        // throws NumberFormatException, and null marks throw on trim(). Both exceptions are caught
        // as invalid. An absent student passes whatever the marks hold.
        boolean valid = ABSENT.equals(result.getStatus());
        if (!valid) {
            try {
                double marks = Double.parseDouble(result.getMarks().trim());
                valid = marks >= 0 && marks <= maxMarks;
            } catch (RuntimeException e) {
                valid = false;
            }
        }
        // The invalid set is updated as a side effect, so a later bind of this row shows or clears
        // the error to match this check.
        if (valid) {
            invalid.remove(result);
        } else {
            invalid.add(result);
        }
        return valid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.upload_marks_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExamResult result = results.get(position);
        // a recycled row must not keep writing into the student it showed before
        holder.marks.removeTextChangedListener(holder.watcher);
        // This is cleared before setChecked, so restoring the box's state while binding does not
        // fire a listener that rewrites a status.
        holder.absent.setOnCheckedChangeListener(null);
        holder.name.setText(result.getRoll_no() + ". " + result.getName());
        // Shown through format, so stored "50.0" reads "50". The watcher is attached only after
        // this, so the display text is not written back into the result here.
        holder.marks.setText(format(result.getMarks()));
        // The error tells the allowed range from the adapter's own maxMarks. For example, 50 with
        // format "0.##" reads "0 - 50".
        holder.marks.setError(invalid.contains(result) ? "0 - " + numberFormat.format(maxMarks) : null);
        holder.absent.setChecked(ABSENT.equals(result.getStatus()));
        // Marks are editable only in an editable adapter and for a student not marked absent.
        holder.marks.setEnabled(editable && !holder.absent.isChecked());
        holder.absent.setEnabled(editable);
        // Each bind creates a new watcher that captures this row's result, and it is kept in the
        // holder so the next bind can remove it.
        holder.watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the raw text, unchecked; validity changes only when
                // isExamResultValid runs again.
                result.setMarks(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        };
        holder.marks.addTextChangedListener(holder.watcher);
        holder.absent.setOnCheckedChangeListener((button, checked) -> {
            // Unchecking writes "Present", whatever status the result held before it was marked
            // absent.
            result.setStatus(checked ? ABSENT : "Present");
            // The editable flag is not checked here. The box can only be toggled when editable,
            // because setEnabled(editable) has locked it otherwise.
            holder.marks.setEnabled(!checked);
        });
    }

    /**
     * Stored marks without needless decimals ("50.0" shows as "50"); anything else as it is.
     */
    private String format(String marks) {
        try {
            // For example, "50.0" becomes "50" with format "0.##". Null marks make parseDouble
            // throw NullPointerException, and text like "AB" throws NumberFormatException. Either
            // way the value comes back unchanged, so null shows an empty field.
            return numberFormat.format(Double.parseDouble(marks));
        } catch (RuntimeException e) {
            return marks;
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final EditText marks;
        final CheckBox absent;
        /**
         * Not final, because onBindViewHolder replaces it on each bind after removing the old one
         * from the EditText.
         */
        TextWatcher watcher;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.student_name);
            marks = view.findViewById(R.id.marks);
            absent = view.findViewById(R.id.absent);
        }
    }
}
