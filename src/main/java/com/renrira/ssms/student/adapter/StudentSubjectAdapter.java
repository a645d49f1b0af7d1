/*
 * Binds an array of subjects to RecyclerView rows that show a letter icon, the subject name and
 * the teacher's name. The teacher line is hidden when the stored app setting says so, and a null
 * subjects array gives an empty list.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.util.Util;

public class StudentSubjectAdapter extends RecyclerView.Adapter<StudentSubjectAdapter.MyViewHolder> {

    private Student.Subject[] subjects;
    private Context context;
    /**
     * Six backgrounds repeat by row position, matching the class work list.
     */
    private int[] backgrounds = {R.drawable.text_bg_cyan, R.drawable.text_bg_green, R.drawable.text_bg_indigo,
                                R.drawable.text_bg_red, R.drawable.text_bg_purple, R.drawable.text_bg_brown};

    public StudentSubjectAdapter(Context context, Student.Subject[] subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    /**
     * Caches the row's three TextViews so binding avoids repeated lookups; the view with id
     * class_name holds the teacher name.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView subjectNameView;
        TextView teacherNameView;
        TextView subjectIconView;

        public MyViewHolder(View view) {
            super(view);
            subjectIconView = (TextView) view.findViewById(R.id.subject_icon);
            subjectNameView = (TextView) view.findViewById(R.id.subject_name);
            teacherNameView = (TextView) view.findViewById(R.id.class_name);
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Student.Subject subject = subjects[position];
        // Icon text is the upper-cased first letter, so "physics" shows "P".
        holder.subjectIconView.setText(
                String.valueOf(
                        subject.getSubject_name().toUpperCase().charAt(0)
                )
        );
        // Position 8 uses index 8 % 6 = 2, the indigo background.
        holder.subjectIconView.setBackgroundResource(backgrounds[position % backgrounds.length]);
        holder.subjectNameView.setText(subject.getSubject_name());
        boolean hideTeacher = false;
        // The setting is read on every bind; if no setting is stored, the teacher is shown.
        AppSetting appSetting = Util.getAppSetting(context);
        if (appSetting != null){
            hideTeacher = appSetting.isHide_teacher_in_subjects();
        }
        // Both branches set visibility because a recycled holder may still carry the state of
        // another row. INVISIBLE keeps the row height and leaves the old text unseen.
        if (hideTeacher){
            holder.teacherNameView.setVisibility(View.INVISIBLE);
        } else {
            holder.teacherNameView.setVisibility(View.VISIBLE);
            holder.teacherNameView.setText(
                    subject.getTeacher()
            );
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero items.
        return subjects == null ? 0 : subjects.length;
    }
}
