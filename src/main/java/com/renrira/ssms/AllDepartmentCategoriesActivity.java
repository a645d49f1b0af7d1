/*
 * Shows a searchable, checkable list of department categories loaded from the server and hands the
 * chosen ones back to the caller. onCreate puts the "departmentsCat" extra into a
 * ContactDataHolder, wires up the search box, the select/deselect toggle and the OK action, gives
 * the same holder to the adapter, and then calls fetchData. When the fetch succeeds, each
 * category's checked flag is set from the holder before the rows reach the adapter, so categories
 * picked earlier appear ticked. Pressing OK copies the holder's category list into the result
 * intent.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.ssms.adapters.DepartmentCategoriesArrayAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.DepartmentCat;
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

public class AllDepartmentCategoriesActivity extends BaseActivity {
	private ListView departmentsListView;
	private TextView selectAll;
	private TextView deselectAll;
	private DepartmentCategoriesArrayAdapter departmentCatArrayAdapter;
	private ContactDataHolder contactDataList;
	/**
	 * Last array passed to fetchData's success callback; null until a fetch succeeds, or if the
	 * server returned no body.
	 */
	private DepartmentCat[] body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_departments);
		TextView okAction = (TextView) this.findViewById(R.id.ok_action);

		// A new instance starts with this field null, so this creates the holder before the
		// caller's selection is stored in it.
		if(contactDataList == null) {
			contactDataList = new ContactDataHolder();
		}
		// The caller's earlier picks become the starting selection, which the success callback
		// checks against each fetched category.
		contactDataList.setDepartmentCatList(this.getIntent().getParcelableArrayListExtra("departmentsCat"));

		okAction.setOnClickListener(v -> {
			final Intent intent = new Intent();
			// putParcelableArrayListExtra needs an ArrayList, so the holder's list is copied into
			// one.
			intent.putParcelableArrayListExtra("departmentsCat", new ArrayList<>(contactDataList.getDepartmentCatList()));
			// Result code DEPARTMENT_CATEGORIES_LIST is not RESULT_OK, so the caller has to test
			// for it to read the extra.
			setResult(Constants.Requests.DEPARTMENT_CATEGORIES_LIST, intent);
			finish();
		});

		setupGenericToolbar("Departments Category");

		EditText inputSearch = (EditText) findViewById(R.id.search_value);
		// Adding text change listener
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// When user changed the Text
				String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
				// Search text is lower-cased with the device locale before it reaches the
				// adapter's filter.
				departmentCatArrayAdapter.filter(text);
			}
		});

		deselectAll = (TextView) findViewById(R.id.deselect_all);
		// Select-all and deselect-all act as one toggle, with one of them visible at a time;
		// deselect-all starts hidden and appears after a fetch only if every category is already
		// selected.
		deselectAll.setVisibility(View.GONE);
		selectAll = (TextView) findViewById(R.id.select_all);
		selectAll.setOnClickListener(v -> {
			deselectAll.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.GONE);
			departmentCatArrayAdapter.selectAll();
		});

		deselectAll.setOnClickListener(v -> {
			deselectAll.setVisibility(View.GONE);
			selectAll.setVisibility(View.VISIBLE);
			departmentCatArrayAdapter.deselectAll();
		});

		departmentsListView = (ListView) findViewById(R.id.departments_list);
		// The adapter starts empty, and rows arrive only when fetchData succeeds.
		departmentCatArrayAdapter = new DepartmentCategoriesArrayAdapter(this, new ArrayList<>());
		departmentCatArrayAdapter.setContactDataList(contactDataList);
		departmentsListView.setAdapter(departmentCatArrayAdapter);
		// With true, a progress indicator is shown, and each of the three callbacks hides it
		// again.
		fetchData(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void fetchData(boolean showProgress) {
		User user = Util.getUser(this);
		final AppService service = ServiceLoader.createService(AppService.class);
		Call<ResponseBody> call = service.fetchStaffCategories("mobile", user.getToken());
		if(showProgress) {
			showProgress(true);
		}
		// The handler parses the response body into a DepartmentCat array before success is
		// called.
		call.enqueue(new CallbackHandler<DepartmentCat[]>(this, true, DepartmentCat[].class) {
			@Override
			protected void failure(Throwable error) {
				if(showProgress) {
					AllDepartmentCategoriesActivity.this.showProgress(false);
				}
			}

			@Override
			protected void failure(Response<ResponseBody> response) {
				if(showProgress) {
					AllDepartmentCategoriesActivity.this.showProgress(false);
				}
			}

			@Override
			protected void success(DepartmentCat[] body) {
				if(showProgress) {
					AllDepartmentCategoriesActivity.this.showProgress(false);
				}
				AllDepartmentCategoriesActivity.this.body = body;
				if (body != null && body.length > 0) {
					// The second loop stops at the first unselected category, so selected ends
					// true only if all are selected. For example, with three categories where the
					// second is unselected, it stops there with false and select-all stays
					// visible.
					boolean selected = false;
					for (DepartmentCat department : body) {
						department.setChecked(contactDataList.isCategorySelected(department));
					}
					for (DepartmentCat department : body) {
						selected = contactDataList.isCategorySelected(department);
						if (!selected) {
							break;
						}
					}
					if (selected) {
						deselectAll.setVisibility(View.VISIBLE);
						selectAll.setVisibility(View.GONE);
					}
					// Rows are appended, not replaced, and fetchData runs only from onCreate, so
					// the list starts from empty.
					departmentCatArrayAdapter.addAll(Arrays.asList(body));
					departmentCatArrayAdapter.setOriginalList(body);
					departmentCatArrayAdapter.notifyDataSetChanged();
				}
				else {
					// A null or empty response leaves the list empty and shows only this message.
					Toast.makeText(AllDepartmentCategoriesActivity.this, "No Department Categories found.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
