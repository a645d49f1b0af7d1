/*
 * Lets the user browse download categories one level at a time and opens ShowDownloadsActivity for
 * a category that has no children. pk holds the key of the current level, starting at -1, and
 * every allDownloads request sends it. openCategory pushes the current pk and name onto the
 * parallel lists pkList and nameList before going down a level. onBackPressed pops both lists to
 * go back up and leaves the activity only when they are empty. Every level change clears the
 * adapter and fetches again, and onRestart reloads the current level the same way.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.AllDownloadsAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Category;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AllDownloadsActivity extends BaseActivity {
	private RecyclerView recyclerView;
	private String name;
	private long pk = -1;
	/**
	 * pkList and nameList form a stack, always kept the same length, because they are pushed and
	 * popped together.
	 */
	private List<Long> pkList;
	private List<String> nameList;
	private AllDownloadsAdapter mAdapter;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_all_downloads);

		// The starting title comes from the "menu_name" extra, or from the activity's own title if
		// that extra is absent.
		if (getIntent().hasExtra("menu_name"))
			name = getIntent().getStringExtra("menu_name");
		else
			name = getTitle().toString();

		setupGenericToolbar("");
		// name must be set before this call, because the setupDrawer override copies it into the
		// toolbar title.
		setupDrawer();

		recyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		// The lambda reads mAdapter when it runs, by which time the field has been assigned on
		// this line.
		mAdapter = new AllDownloadsAdapter(this, recyclerView, new ArrayList<>(), () -> mAdapter.removeItem(null));
		recyclerView.setAdapter(mAdapter);
		pkList = new ArrayList<>();
		nameList = new ArrayList<>();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first fetch runs in onPostCreate, after onCreate has built the adapter and the two
		// lists.
		fetchData(true);
	}

	private void fetchData(boolean showProgress) {
		User user = Util.getUser(this);
		final AppService service = ServiceLoader.createService(AppService.class);
		Call<ZResponse> call = service.allDownloads("mobile", user.getToken(), pk);
		if(showProgress) {
			showProgress(true);
		}
		call.enqueue(new CallbackHandlerImpl<Category[]>(this, true, true, Category[].class) {
			@Override
			protected void failure(Throwable error) {
				if(showProgress) {
					AllDownloadsActivity.this.showProgress(false);
				}
			}

			@Override
			protected void failure(Response<ZResponse> response) {
				if(showProgress) {
					AllDownloadsActivity.this.showProgress(false);
				}
			}

			@Override
			protected void success(Category[] body) {
				if(showProgress) {
					AllDownloadsActivity.this.showProgress(false);
				}
				mAdapter.removeItem(null);
				if(body != null && body.length > 0) {
					// The "All Downloads" notification status is updated only when at least one
					// category is returned.
					user.updateNotificationStatus(AllDownloadsActivity.this.getBaseContext(), "All Downloads");
					mAdapter.addItems(new ArrayList<>(Arrays.asList(body)));
				}
				else {
					// The toast is kept in mToast, and an empty or null result shows it instead of
					// rows.
					mToast = Toast.makeText(AllDownloadsActivity.this.getBaseContext(), "Downloads Not Available", Toast.LENGTH_LONG);
					mToast.show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// An empty stack means the top level is showing, so back leaves the activity normally.
		if (pkList.size() == 0)
			super.onBackPressed();
		else {
			// This pops the last saved level. For example, opening category 12 from the start
			// level pushes -1, and pressing back here restores pk -1 and its name.
			pk = pkList.get(pkList.size() - 1);
			pkList.remove(pkList.size() - 1);
			name = nameList.get(nameList.size() - 1);
			nameList.remove(nameList.size() - 1);
			toolbar.setTitle(name);
			mAdapter.resetItems(new ArrayList<>());
			fetchData(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back, for example from ShowDownloadsActivity, the current level
		// is cleared and fetched again.
		mAdapter.resetItems(new ArrayList<>());
		fetchData(true);
	}

	@Override
	protected void setupDrawer() {
		super.setupDrawer();
		toolbar.setTitle(name);
	}

	public void openCategory(Category c) {
		// Categories with children are opened in place as a new level, and the others start
		// ShowDownloadsActivity with their pk and name.
		if (c.isHas_child()) {
			pkList.add(pk);
			nameList.add(name);
			pk = c.getPk();
			name = c.getName();
			toolbar.setTitle(name);
			mAdapter.resetItems(new ArrayList<>());
			fetchData(true);

		} else {
			Intent intent = new Intent(this, ShowDownloadsActivity.class);
			intent.putExtra("pk", c.getPk());
			intent.putExtra("category_name", c.getName());
			startActivity(intent);
		}
	}
}
