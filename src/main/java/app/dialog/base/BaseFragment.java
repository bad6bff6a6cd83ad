/*
 * Base fragment for screens hosted by a BActivity. onCreateView inflates the layout from
 * getLayoutId through createContentView, then passes the root to the subclass's onViewReady. It
 * keeps two lifecycle flags: resumed is set in onResume and cleared in onPause, and viewDestroyed
 * is false only between onCreateView and onDestroyView. runWhenResumed uses the resumed flag and a
 * lazily created TaskUtil queue to hold work until the next onResume, and onDestroyView clears
 * that queue. Background work goes through runInBackground, which submits a TaskRunnable built
 * from this fragment and an argument to the shared executor.
 */
package app.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import executor.ExecutorHolder;

import task.TaskUtil;

import data.BackgroundExecutor;
import util.ScreenUtils;

public abstract class BaseFragment<T extends BActivity> extends Fragment {

    /**
     * Set in onAttach, or taken from getActivity in onCreate or onCreateView if it is still null.
     */
    protected BActivity activity;

    protected View rootView;

    protected boolean resumed;
    /**
     * Starts true, so the flag reads as destroyed before the first onCreateView.
     */
    private boolean viewDestroyed = true;

    /**
     * Creates the queue on first use. onResume and onDestroyView read the field directly, so they
     * never create a queue just to find it empty.
     */
    public TaskUtil getTaskQueue() {
        if (taskQueue == null) {
            taskQueue = new TaskUtil();
        }
        return taskQueue;
    }

    private TaskUtil taskQueue;

    protected boolean darkMode;

    protected abstract int getLayoutId();

    public FragmentManager getActivityFragmentManager() {
        return activity.getBaseFragmentManager();
    }

    protected View createContentView(LayoutInflater inflater) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied. The fragment's container attaches the returned view later.
        return inflater.inflate(getLayoutId(), null);
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void runTask() {
        // Submits a background task with a null argument.
        runInBackground(null);
    }

    protected void runInBackground(@Nullable Object object) {
        ExecutorHolder.getExecutor().execute(new TaskRunnable(this, object));
    }

    protected Object processTask(Object object) {
        return null;
    }

    public void handleBackPressed() {
        activity.onBackPressed();
    }

    protected abstract void onViewReady(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    protected void onTaskResult(Object object, Object result) {
    }

    protected void onDarkModeChanged(boolean darkMode) {

    }

    // Runs the task right away while resumed, otherwise queues it until the next resume.
    protected void runWhenResumed(final TaskUtil.Task task, final boolean hasLoop) {
        // Off the main thread, the call is posted through BackgroundExecutor and repeated from
        // there. The resumed check and the queue are touched only when isMainThread reports true.
        if (!ExecutorHolder.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                public void run() {
                    BaseFragment.this.runWhenResumed(task, hasLoop);
                }
            });
        } else if (resumed) {
            task.run();
        } else {
            getTaskQueue().add(task, hasLoop);
        }
    }

    @Override
    public Context getContext() {
        // Returns the cached host, so this is null until onAttach or onCreate has set the field.
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a BActivity.
        this.activity = (BActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean boo = ScreenUtils.isLandscape(newConfig);
        // Only a change in the value calls onDarkModeChanged, so repeated configuration callbacks
        // with the same result are ignored.
        if (this.darkMode != boo) {
            this.darkMode = boo;
            onDarkModeChanged(boo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for when the field was not set by onAttach(Activity).
        if (this.activity == null) {
            this.activity = (BActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
        this.darkMode = ScreenUtils.isLandscape(activity.getResources().getConfiguration());
        this.rootView = createContentView(inflater);
        // Cleared before onViewReady, so code run from onViewReady already sees the view as live.
        viewDestroyed = false;
        onViewReady(this.rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        // Queued tasks are dropped with the view, so a later resume does not run them.
        if (taskQueue != null) {
            taskQueue.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before runPending, so a task that calls runWhenResumed again runs at once instead of
        // being queued.
        this.resumed = true;
        if (taskQueue != null) {
            taskQueue.runPending();
        }
    }
}
