/*
 * Requests the signed-in student's classwork summary when the activity is created and, when the
 * response arrives, fills a ViewPager with an endless adapter sized by the server's "count" field.
 * The call is enqueued before viewPager is looked up. That order works because Retrofit's enqueue
 * is asynchronous, so the callback runs after onCreate has assigned the field. A network failure
 * shows a no-internet toast, and a failed server response shows nothing.
 */
package com.renrira.ssms.student;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.EndLessClassWorkAdapter;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Response;

public class ClassWorkActivity extends BaseActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_s);
        setupGenericToolbar("ClassWork");
        Student student = Util.getStudent(this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = service.classwork("mobile", student.getToken(), 0, 1, true);
        call.enqueue(new ClassWorkDataListener(getBaseContext()));
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
    }


    /**
     * Receives the response body parsed as a JsonObject and reads only its "count" field from it.
     */
    private class ClassWorkDataListener extends CallbackHandlerImpl<JsonObject> {
        public ClassWorkDataListener(Context context) {
            super(context, true, false, JsonObject.class);
        }

        @Override
        protected void failure(Throwable t) {
            // Covers transport-level failures such as no connectivity. A server error response
            // goes to the other overload instead.
            Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void failure(Response<ZResponse> response) {
        }

        @Override
        protected void success(JsonObject response) {
            // Count is the number of classwork pages. For count 5 the adapter gets 5 pages and
            // setCurrentItem(4) opens on the last one. A zero or negative count leaves the pager
            // without an adapter.
            int count = response.get("count").getAsInt();
            if (count <= 0) {
                Toast.makeText(getBaseContext(), "ClassWork is not assigned yet.", Toast.LENGTH_LONG).show();
            } else {
                EndLessClassWorkAdapter adapter = new EndLessClassWorkAdapter(ClassWorkActivity.this, count, viewPager);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(count - 1);
            }
        }
    }
}
