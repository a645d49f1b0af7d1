/*
 * Keeps students in its own list and the other three recipient kinds in a ContactDataHolder. Each
 * kind is filled by a picker screen started for a result with the current picks. Every return from
 * a picker refreshes the To: summary line. Send turns each kind into a list of pks and passes
 * them, with the trimmed message, in one request whose outcome SmsSendCallback handles.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.model.DepartmentCat;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants.Requests;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes an SMS to students (found by search, or whole class sections) and, with staff_sms, to staff
 * departments and categories, each picked on its own screen. SmsSendCallback hands COMPOSE_SMS back
 * once it is sent.
 */
public class ComposeSmsActivity extends BaseActivity {
    /**
     * Replaced, not merged, by the list the search screen returns.
     */
    private ArrayList<Student> students = new ArrayList<>();
    /**
     * Final; only its lists are swapped by the setters, which turn null into an empty list.
     */
    private final ContactDataHolder picked = new ContactDataHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_sms);
        setupGenericToolbar("Compose SMS");
        // Staff pickers show unless staff_sms is passed as false; with them hidden, those two
        // lists stay empty and send passes empty department and category lists.
        int staffVisibility = getIntent().getBooleanExtra("staff_sms", true) ? View.VISIBLE : View.GONE;
        findViewById(R.id.pick_departments).setVisibility(staffVisibility);
        findViewById(R.id.pick_categories).setVisibility(staffVisibility);
        findViewById(R.id.pick_students).setOnClickListener(v -> startActivityForResult(new Intent(this, SearchStudentsContactActivity.class)
                .putParcelableArrayListExtra("contacts", students), Requests.SEARCH_STUDENT));
        // Sections travel as a JSON string in both directions, unlike the other pickers, which
        // pass parcelable lists.
        findViewById(R.id.pick_sections).setOnClickListener(v -> startActivityForResult(new Intent(this, ClassSectionSelector.class)
                .putExtra("sections", Util.json(picked.getSectionList())), Requests.CLASSES_LIST));
        findViewById(R.id.pick_departments).setOnClickListener(v -> startActivityForResult(new Intent(this, AllDepartmentsActivity.class)
                .putParcelableArrayListExtra("departments", picked.getDepartmentsList()), Requests.DEPARTMENTS_LIST));
        findViewById(R.id.pick_categories).setOnClickListener(v -> startActivityForResult(new Intent(this, AllDepartmentCategoriesActivity.class)
                .putParcelableArrayListExtra("departmentsCat", picked.getDepartmentCatList()), Requests.DEPARTMENT_CATEGORIES_LIST));
        findViewById(R.id.send_btn).setOnClickListener(v -> send());
        showRecipients();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no intent returned, the picks stay as they were.
        if (data == null) {
            return;
        }
        // Branches on the result code, not the request code, so each picker has to return its own
        // request constant as the result.
        if (resultCode == Requests.SEARCH_STUDENT) {
            students = data.getParcelableArrayListExtra("contacts");
        } else if (resultCode == Requests.CLASSES_LIST) {
            // Parses the returned JSON back into sections; the result is wrapped in an ArrayList
            // because Arrays.asList is fixed-size and the holder's selection methods add and
            // remove items.
            picked.setSectionList(new ArrayList<>(Arrays.asList(Util.convert(data.getStringExtra("sections"), ClassSection[].class))));
        } else if (resultCode == Requests.DEPARTMENTS_LIST) {
            picked.setDepartmentsList(data.getParcelableArrayListExtra("departments"));
        } else if (resultCode == Requests.DEPARTMENT_CATEGORIES_LIST) {
            picked.setDepartmentCatList(data.getParcelableArrayListExtra("departmentsCat"));
        }
        showRecipients();
    }

    /**
     * E.g. 3 students and 2 sections read "To: 3 students, 2 class sections, 0 departments, 0
     * staff categories".
     */
    private void showRecipients() {
        ((TextView) findViewById(R.id.sender)).setText(String.format("To: %d students, %d class sections, %d departments, %d staff categories",
                students.size(), picked.getSectionList().size(), picked.getDepartmentsList().size(), picked.getDepartmentCatList().size()));
    }

    private void send() {
        String message = ((EditText) findViewById(R.id.message_edit_view)).getText().toString().trim();
        if (message.isEmpty()) {
            Util.showToast(this, "Type a message");
            return;
        }
        // A class section picked as a whole is sent as its pk and is not expanded into its
        // students here.
        List<Long> studentPks = new ArrayList<>(), sectionPks = new ArrayList<>(), departmentPks = new ArrayList<>(), categoryPks = new ArrayList<>();
        for (Student student : students) {
            studentPks.add(student.getPk());
        }
        for (ClassSection section : picked.getSectionList()) {
            sectionPks.add(section.getPk());
        }
        for (Department department : picked.getDepartmentsList()) {
            departmentPks.add(department.getPk());
        }
        for (DepartmentCat category : picked.getDepartmentCatList()) {
            categoryPks.add(category.getPk());
        }
        showProgress(true);
        // SmsSendCallback is given both this activity and the application context.
        ServiceLoader.createService(AppService.class).sendSms("mobile", Util.getUser(this).getToken(), message,
                studentPks, sectionPks, departmentPks, categoryPks).enqueue(new SmsSendCallback(this, getApplicationContext()));
    }
}
