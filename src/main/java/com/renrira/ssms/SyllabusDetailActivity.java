/*
 * Shows one syllabus passed as a Serializable extra. The toolbar shows its title, a line joins
 * class and subject with a middle dot, and the description and an attachment row sit below. The
 * attachment row is hidden when there is no attachment. Otherwise the download button gets a
 * DownloadClickListener with the file name, content type, pk, the "Syllabus" folder and the
 * attachment.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.model.Syllabus;

/**
 * One syllabus ("syllabus" extra): its class and subject, its content and its attachment, which
 * downloads into the Syllabus folder and opens.
 */
public class SyllabusDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus_detail);
        // The extra must be present, because the next line dereferences it.
        Syllabus syllabus = (Syllabus) getIntent().getSerializableExtra("syllabus");
        setupGenericToolbar(syllabus.getTitle());
        ((TextView) findViewById(R.id.syllabus_subject)).setText(syllabus.getClass_name() + " · " + syllabus.getSubject_name());
        ((TextView) findViewById(R.id.syllabus_description)).setText(syllabus.getDescription());
        View attachment = findViewById(R.id.attachment_view);
        // TextUtils.isEmpty treats a null attachment and an empty one alike.
        if (TextUtils.isEmpty(syllabus.getAttachment())) {
            attachment.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.file_name)).setText(syllabus.getOriginal_file_name());
            findViewById(R.id.download_button).setOnClickListener(new DownloadClickListener(this,
                    syllabus.getOriginal_file_name(), syllabus.getCtype(), syllabus.getPk(), "Syllabus", syllabus.getAttachment()));
        }
    }
}
