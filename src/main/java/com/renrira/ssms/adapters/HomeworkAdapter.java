package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.model.HomeworkSubject;

import java.util.List;

/**
 * The homework text per subject: the same rows and editing as the classwork ones.
 */
public class HomeworkAdapter extends ClassworkAdapter {

    public HomeworkAdapter(Context context, List<HomeworkSubject> objects) {
        super(context, objects);
    }
}
