/*
 * Adapts class-test results to the exam marks editor. It fixes the number format to "0.##" and
 * forwards its validity check to the parent's, so class-test rows share the same editing, error
 * display and invalid-set tracking.
 */
package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.model.WeeklyTestResult;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A class test's marks per student: the exam marks' rows and checks.
 */
public class UploadMarksAdapter extends UploadExamMarksAdapter {

    public UploadMarksAdapter(Context context, List<WeeklyTestResult> results, double maxMarks, boolean editable) {
        // With "0.##", 40.0 shows as "40", 47.5 as "47.5" and 33.333 as "33.33", and the error
        // text's maxMarks is formatted the same way.
        super(context, results, maxMarks, editable, new DecimalFormat("0.##"));
    }

    public boolean isWeeklyTestResultValid(WeeklyTestResult result, double maxMarks) {
        // This goes through the parent's check, so it also updates the invalid set that rows read
        // for their error.
        return isExamResultValid(result, maxMarks);
    }
}
