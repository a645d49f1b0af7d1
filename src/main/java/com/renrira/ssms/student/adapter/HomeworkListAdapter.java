package com.renrira.ssms.student.adapter;

import android.content.Context;

import com.renrira.ssms.student.model.SubjectHomework;

/**
 * The subjects of a day's homework, in the rows of the classwork list.
 */
public class HomeworkListAdapter extends ClassWorkListAdapter {

    public HomeworkListAdapter(Context context, int resourceId, SubjectHomework[] homeworks) {
        super(context, resourceId, homeworks);
    }
}
