package com.renrira.ssms.base;

import androidx.fragment.app.Fragment;

/**
 * A tab of the main screen; its title is shown in the toolbar.
 */
public abstract class BaseFragment extends Fragment {

    public String getTitle() {
        return "";
    }

    public interface OnFragmentInteractionListener {
        void finishActivity();
    }

    public interface OnFragmentNeedsContextListener {
        void onContextNeed(OnContextRunnableListener callback);
    }

    public interface OnContextRunnableListener {
        void runOn(BaseActivity activity);
    }
}
