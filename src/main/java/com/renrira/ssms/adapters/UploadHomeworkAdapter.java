/*
 * Shows one card per class section from a JSON array of homework entries. Each card has the class
 * name, an assigned or not-assigned status in green or red, an attachment icon when the entry's
 * attachment flag is true, a subject count, and a coloured chip per subject in a wrapping flex
 * layout. Binding reads class_name, assigned, attachment and homework_subjects. A tap reads
 * section_pk and passes it to the hosting UploadHomeworkActivity's getHomework. That means the
 * context must be that activity.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.UploadHomeworkActivity;

public class UploadHomeworkAdapter extends RecyclerView.Adapter<UploadHomeworkAdapter.MyViewHolder> {

    private Context     context;
    private JsonArray   homework;
    /**
     * The eleven chip backgrounds that chips are coloured from at random.
     */
    private int[] backgrounds = {
            R.drawable.text_bg_cyan,
            R.drawable.text_bg_green,
            R.drawable.text_bg_indigo,
            R.drawable.text_bg_red,
            R.drawable.text_bg_purple,
            R.drawable.text_bg_lime,
            R.drawable.text_bg_pink,
            R.drawable.text_bg_brown,
            R.drawable.text_bg_teal,
            R.drawable.text_bg_grey,
            R.drawable.text_bg_orange,
    };

    public UploadHomeworkAdapter(Context context, JsonArray homeworks) {
        this.context = context;
        this.homework = homeworks;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.homework_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // When an element is JSON null, nothing is set, so a recycled holder keeps its previous
        // content.
        if (holder != null) {
            JsonElement element = homework.get(position);
            if (element != null && !element.isJsonNull()) {
                JsonObject hw = element.getAsJsonObject();
                // class_name and assigned are required: hw.get returns null for a missing key, and
                // calling a getter on it throws.
                holder.className.setText(hw.get("class_name").getAsString());

                // CHECK ASSIGNED OR NOT
                if (hw.get("assigned").getAsBoolean()) {
                    holder.assigned.setText("Assigned");
                    holder.assigned.setTextColor(ContextCompat.getColor(context, R.color.material_green_500));
                    holder.assignedIcon.setText(R.string.ssms_icon_check);
                    holder.assignedIcon.setTextColor(ContextCompat.getColor(context, R.color.material_green_500));

                } else {
                    holder.assigned.setText("Not Assigned");
                    holder.assigned.setTextColor(ContextCompat.getColor(context, R.color.material_red_500));
                    holder.assignedIcon.setText(R.string.ssms_icon_cancel);
                    holder.assignedIcon.setTextColor(ContextCompat.getColor(context, R.color.material_red_500));
                }

                // SHOW ATTACHMENT ICON WHEN THE "attachment" FLAG IS SET
                if (hw.has("attachment") && hw.get("attachment").getAsBoolean()) {
                    // The has check means a missing attachment key hides the icon instead of
                    // throwing. GONE removes the icon's space from the layout.
                    holder.attachmentIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attachmentIcon.setVisibility(View.GONE);
                }

                // ADD SUBJECTS
                JsonElement subjects = hw.get("homework_subjects");

                // When homework_subjects is absent or not an array, the count text and chips are
                // cleared.
                if (subjects != null && subjects.isJsonArray()) {
                    JsonArray subjectsArray = subjects.getAsJsonArray();
                    // Zero subjects gives "No Subjects Assigned", and two give "2 Subjects
                    // Assigned".
                    String count = subjectsArray.size() == 0 ? "No" : String.valueOf(subjectsArray.size());
                    holder.subjects.setText(count + " Subjects Assigned");

                    // The chips left from this holder's previous row are removed before new ones
                    // are added, otherwise they would pile up on each rebind.
                    holder.assignedSubjects.removeAllViews();

                    for (int i = 0; i < subjectsArray.size(); i++) {
                        // The flex layout is given as the parent only so the chip's layout params
                        // resolve. The chip is attached by addView further down.
                        TextView subjectIcon = (TextView) LayoutInflater.from(context).inflate(R.layout.homework_subject_icon_item, holder.assignedSubjects, false);
                        JsonElement subjectName = subjectsArray.get(i).getAsJsonObject().get("subject_name");
                        // A missing or JSON null subject_name becomes an empty string, which
                        // yields a chip with no text.
                        String subject = subjectName == null || subjectName.isJsonNull() ? null : subjectName.getAsString();

                        if (subject == null) {
                            subject = "";
                        }

                        // "\\s+" treats any run of whitespace as one break, so "english   grammar"
                        // becomes "English Grammar" after capitalising.
                        String words[] = subject.split("\\s+");

                        String name = "";

                        for (String word : words) {
                            if (word.isEmpty()) {
                                continue;
                            }
                            // Only the first character of each word is upper-cased, and the
                            // trailing space is trimmed before the text is set.
                            name += word.substring(0, 1).toUpperCase() + word.substring(1) + " ";
                        }
                        subjectIcon.setText(name.trim());
                        // The index is drawn from 0 to 10 on every bind, so chip colours are not
                        // fixed per subject.
                        subjectIcon.setBackgroundResource(backgrounds[(int) (Math.random() * backgrounds.length)]);
                        holder.assignedSubjects.addView(subjectIcon);
                    }

                } else {
                    // Clears both the count and the chips so a recycled card does not keep another
                    // section's subjects.
                    holder.subjects.setText(null);
                    holder.assignedSubjects.removeAllViews();
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Includes JSON null entries, which bind as untouched cards.
        return homework.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView className, subjects;
        private TextView assigned;
        private TextView assignedIcon;
        private FlexboxLayout assignedSubjects;
        private TextView attachmentIcon;

        public MyViewHolder(View view) {
            super(view);
            className = (TextView) view.findViewById(R.id.homework_class_name);
            subjects = (TextView) view.findViewById(R.id.homework_Subjects);
            assigned = (TextView) view.findViewById(R.id.homework_assigned);
            assignedIcon = (TextView) view.findViewById(R.id.homework_assigned_icon);
            assignedSubjects = (FlexboxLayout) view.findViewById(R.id.homework_assigned_subjects_layout);
            attachmentIcon = (TextView) view.findViewById(R.id.attachment_icon);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // A click on a row being removed or not yet laid out gives NO_POSITION and is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            JsonElement element = homework.get(position);
            if (element != null && !element.isJsonNull()) {
                JsonObject hw = element.getAsJsonObject();
                // section_pk must be present. The context is then cast to UploadHomeworkActivity,
                // which throws ClassCastException for any other host.
                int section_pk = hw.get("section_pk").getAsInt();
                ((UploadHomeworkActivity) context).getHomework(section_pk);
            }
        }
    }
}
