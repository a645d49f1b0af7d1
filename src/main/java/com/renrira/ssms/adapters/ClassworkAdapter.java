/*
 * Lists homework subjects, each with a coloured subject title above an EditText holding that
 * subject's homework text. When editable is set, each text change is written back into the
 * HomeworkSubject and into the shared objects list, which getObjects returns so the caller can
 * read the edits. When it is not set, the field is made read-only and hints "Not Assigned".
 * setEditable takes effect only on rows bound after the call.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.HomeworkSubject;
import com.renrira.ssms.util.Util;

import java.util.List;

public class ClassworkAdapter extends ArrayAdapter<HomeworkSubject> {

    /**
     * The same list passed to the base class, kept so that edits can be written with set(position)
     * and handed back by getObjects.
     */
    private final List<HomeworkSubject> objects;
    private boolean editable;

    public ClassworkAdapter(Context context, List<HomeworkSubject> objects) {
        super(context, 0, objects);
        this.objects = objects;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<HomeworkSubject> getObjects() {
        return objects;
    }

    /**
     * The title background is picked at random on every bind, so a row's colour can change each
     * time it is bound again.
     */
    private int[] backgrounds = new int[]{R.color.material_red_500, R.color.material_cyan_500,
            R.color.material_green_500, R.color.material_indigo_500, R.color.material_deep_purple_500,
            R.color.material_lime_900, R.color.material_pink_500, R.color.material_brown_500,
            R.color.material_teal_500, R.color.material_grey_500, R.color.material_deep_orange_500
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HomeworkSubject classworkSubject = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.upload_homework_detail_item, parent, false);
            viewHolder.homeworkTitle = (TextView) convertView.findViewById(R.id.homework_detail_item_header_text);
            viewHolder.homework = (EditText) convertView.findViewById(R.id.homework_detail_item_edit_text);
            // Saved when the view is created so the editable branch can restore it after a
            // read-only bind has set it to null.
            viewHolder.keyListener = viewHolder.homework.getKeyListener();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // a recycled view must not keep writing into the subject it showed before
        if (viewHolder.watcher != null) {
            viewHolder.homework.removeTextChangedListener(viewHolder.watcher);
            viewHolder.watcher = null;
        }

        viewHolder.homeworkTitle.setText(Util.capitalize(classworkSubject.getSubject_name()).trim());
        // Math.random() is in [0,1); times 11 and truncated, it gives an index from 0 to 10,
        // always within the array.
        viewHolder.homeworkTitle.setBackgroundResource(backgrounds[(int) (Math.random() * backgrounds.length)]);
        // The old watcher was removed above and the new one is added below, so this setText does
        // not write back into any subject.
        viewHolder.homework.setText(classworkSubject.getHomework());

        if (editable) {
            viewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Reads the EditText instead of s. position is the one captured at bind time,
                    // which pairs it with classworkSubject.
                    classworkSubject.setHomework(viewHolder.homework.getText().toString());
                    objects.set(position, classworkSubject);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            viewHolder.homework.addTextChangedListener(viewHolder.watcher);
            // A view bound read-only before gets its key listener and focus back.
            viewHolder.homework.setKeyListener(viewHolder.keyListener);
            viewHolder.homework.setFocusable(true);
            viewHolder.homework.setFocusableInTouchMode(true);
        } else {
            // The hint shows only when the subject's homework text is empty.
            viewHolder.homework.setHint("Not Assigned");
            viewHolder.homework.setFocusableInTouchMode(false);
            viewHolder.homework.setFocusable(false);
            viewHolder.homework.setKeyListener(null);
            viewHolder.homework.setTextIsSelectable(false);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each subject's pk.
        return getItem(position).getPk();
    }

    private static class ViewHolder {
        TextView homeworkTitle;
        EditText homework;
        TextWatcher watcher;
        KeyListener keyListener;
    }

}
