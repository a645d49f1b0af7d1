/*
 * Lets the user pick class sections. Sections picked earlier arrive as JSON in the "sections"
 * extra and seed a ContactDataHolder, and the same holder is given to ClassesContactListAdapter.
 * The full section list is then fetched, and each section is marked checked when the holder
 * already has it. Search text, Select all and Deselect all are passed on to the adapter. finish
 * always returns the holder's list as JSON under CLASSES_LIST, so every path that closes the
 * screen through finish returns the current selection.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.ssms.adapters.ClassesContactListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ClassSectionSelector extends BaseActivity {

    private TextView selectAll;

    private TextView deselectAll;
    /**
     * Selection shared with the adapter and serialized into the result in finish.
     */
    private ContactDataHolder contactDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classes_contact_list);
        setupGenericToolbar("Select class section(s)");
        final EditText inputSearch = (EditText) findViewById(R.id.search_value);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale before the adapter filters on
                // it.
                String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                classesContactListAdapter.filter(text);
            }
        });

        deselectAll = (TextView) findViewById(R.id.deselect_all);
        // Select all and Deselect all swap visibility, so only one shows at a time, starting with
        // Select all.
        deselectAll.setVisibility(View.GONE);
        selectAll = (TextView) findViewById(R.id.select_all);
        selectAll.setOnClickListener(v -> {
            deselectAll.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.GONE);
            classesContactListAdapter.selectAll();
        });

        deselectAll.setOnClickListener(v -> {
            deselectAll.setVisibility(View.GONE);
            selectAll.setVisibility(View.VISIBLE);
            classesContactListAdapter.deselectAll();
        });

        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.classes_list);
        listView.setFitsSystemWindows(true);
        // The adapter starts empty and is filled when the fetch succeeds.
        classesContactListAdapter = new ClassesContactListAdapter(this, new ArrayList<ClassSection>());
        contactDataList = new ContactDataHolder();
        ClassSection[] picked = Util.convert(getIntent().getStringExtra("sections"), ClassSection[].class);
        // A missing or unparseable extra that yields null is passed to the holder as a null list.
        contactDataList.setSectionList(picked == null ? null : new ArrayList<>(Arrays.asList(picked)));
        classesContactListAdapter.setContactDataList(this.contactDataList);
        listView.setAdapter(classesContactListAdapter);

        fetchData(true);
    }

    private ClassesContactListAdapter classesContactListAdapter;

    /**
     * Last fetched sections; they are stored here but not read again by this class.
     */
    private ClassSection[] body;

    private void fetchData(final boolean showProgress) {
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.classes("mobile", user.getToken());
        if (showProgress) {
            showProgress(true);
        }
        call.enqueue(new CallbackHandler<ClassSection[]>(this, true, ClassSection[].class) {
            @Override
            protected void failure(Throwable t) {
                if (showProgress) {
                    ClassSectionSelector.this.showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress) {
                    ClassSectionSelector.this.showProgress(false);
                }
            }

            @Override
            protected void success(ClassSection[] body) {
                if (showProgress) {
                    ClassSectionSelector.this.showProgress(false);
                }
                ClassSectionSelector.this.body = body;
                if (body != null && body.length > 0) {

                    // Each fetched section's checked state is restored from the earlier selection.
                    for (ClassSection classSection : body) {
                        classSection.setChecked(contactDataList.isSectionSelected(classSection));
                    }

                    // The flag ends true only if every section is selected. It stops at the first
                    // unselected one, so with 3 sections of which 2 are picked it ends false and
                    // Select all stays visible. body is known to be non-empty here.
                    boolean allSectionSelected = false;
                    for (ClassSection classSection : body) {
                        allSectionSelected = contactDataList.isSectionSelected(classSection);
                        if (!allSectionSelected) {
                            break;
                        }
                    }

                    if (allSectionSelected) {
                        deselectAll.setVisibility(View.VISIBLE);
                        selectAll.setVisibility(View.GONE);
                    }

                    // The adapter receives the sections both as its items and as its original
                    // list.
                    classesContactListAdapter.addAll(Arrays.asList(body));
                    classesContactListAdapter.setOriginalList(body);
                    classesContactListAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty response leaves the list empty and only shows a toast.
                    Toast.makeText(ClassSectionSelector.this.getBaseContext(), "No Class found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void finish() {
        // The result is set inside finish rather than on a button, so Back and Up also return the
        // selection.
        setResult(Constants.Requests.CLASSES_LIST, new Intent().putExtra("sections", Util.json(contactDataList.getSectionList())));
        super.finish();
    }

    /**
     * Only the activity's reference is replaced; the adapter keeps the holder it was given in
     * onCreate.
     */
    public void setContactDataList(ContactDataHolder contactDataList) {
        this.contactDataList = contactDataList;
    }
}
