/*
 * Fetches the signed-in user's homework summary on creation and pages through it with an endless
 * ViewPager adapter sized by the response's "count" field. Success also marks the homework
 * notification as seen for that user. Both failure paths first look for a JsonObject cached under
 * a per-student key. If one exists, they show a "cached data" toast and a one-page adapter. Only a
 * network failure with no cache shows the no-internet toast; a server error with no cache is
 * silent.
 */
package com.renrira.ssms.student;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.EndLessAdapter;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Response;

public class HomeworkActivity extends BaseActivity {

	/**
	 * Assigned in onCreate after the request is enqueued; the asynchronous callback only reads it
	 * later.
	 */
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_s);
		setupGenericToolbar("Homework");
		User user = Util.getUser(this);
		AppService service = ServiceLoader.createService(AppService.class);
		Call<ZResponse> call = service.studentHomework("mobile", user.getToken(), 0, 1, true);
		call.enqueue(new HomeworkDataListener(getBaseContext(), user));
		this.viewPager = findViewById(R.id.view_pager);
		viewPager.setOffscreenPageLimit(1);
	}

	/**
	 * The key is per student pk, so pk 7 gives "Homework-7", keeping cached homework separate
	 * between students on one device.
	 */
	private String getKey() {
		return "Homework-" + Util.getStudent(this).getPk();
	}

	/**
	 * Holds the user that made the request so that success can update that user's notification
	 * status.
	 */
	private class HomeworkDataListener extends CallbackHandlerImpl<JsonObject> {
		private final User user;

		HomeworkDataListener(Context context, User user) {
			super(context, true, false, JsonObject.class);
			this.user = user;
		}

		@Override
		protected void failure(Throwable t) {
			// A null result means nothing is cached for this student. In that case only the
			// no-internet toast is shown.
			JsonObject cached = PreferencesUtil.readObject(JsonObject.class, HomeworkActivity.this, getKey(), null);
			if (cached != null) {
				Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.view_cached_data), Toast.LENGTH_SHORT).show();
				// The cached fallback always uses a single page, opened at position 0.
				EndLessAdapter adapter = new EndLessAdapter(HomeworkActivity.this, 1, viewPager);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(0);
			} else {
				Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void failure(Response<ZResponse> response) {
			// Same cache lookup as the network-failure path, but with no cache it shows no message
			// at all.
			JsonObject cached = PreferencesUtil.readObject(JsonObject.class, HomeworkActivity.this, getKey(), null);
			if (cached != null) {
				Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.view_cached_data), Toast.LENGTH_SHORT).show();
				EndLessAdapter adapter = new EndLessAdapter(HomeworkActivity.this, 1, viewPager);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(0);
			}
		}

		@Override
		protected void success(JsonObject response) {
			// For count 3 the pager gets pages 0 to 2 and opens at page 2, the last one. A zero or
			// negative count only shows a toast and sets no adapter.
			int count = response.get("count").getAsInt();
			if (count <= 0) {
				Toast.makeText(getBaseContext(), "Homework is not assigned yet.", Toast.LENGTH_LONG).show();
			} else {
				// Guarded because the user passed in from onCreate may be null. The notification
				// update is skipped in that case, but the pager is still filled.
				if (user != null) {
					user.updateNotificationStatus(HomeworkActivity.this, "Homework");
				}
				EndLessAdapter adapter = new EndLessAdapter(HomeworkActivity.this, count, viewPager);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(count - 1);
			}
		}
	}
}
