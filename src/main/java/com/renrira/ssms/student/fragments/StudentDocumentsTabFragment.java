/*
 * Lists the stored student's documents, one tappable text row for each, added to a LinearLayout. A
 * tap sends an ACTION_VIEW intent for the document's URL, and the system picks an app to open it.
 */
package com.renrira.ssms.student.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

/**
 * Lists the stored student's documents. Tapping one opens its URL in an app that can view or
 * download it.
 */
public class StudentDocumentsTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.student_documents_fragment, container, false);
        LinearLayout documentList = fragmentView.findViewById(R.id.document_list);
        for (Student.Document document : Util.getStudent(getContext()).getDocuments()) {
            TextView row = (TextView) inflater.inflate(R.layout.document_item, documentList, false);
            row.setText(document.getName());
            // The lambda captures this iteration's document, so each row opens its own URL.
            row.setOnClickListener(view -> {
                try {
                    // ACTION_VIEW leaves the choice of handler to the system, based on the URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(document.getUrl())));
                } catch (ActivityNotFoundException e) {
                    Util.showToast(getContext(), "No app found to open this document");
                }
            });
            documentList.addView(row);
        }
        return fragmentView;
    }
}
