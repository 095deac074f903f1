/*
 * Shows a progress dialog for a Task that back presses and outside taps do not close, and turns
 * the task's callbacks into bar and message updates. start registers the dialog with the activity
 * lifecycle observer, shows it and starts the task; the dialog then hides on pause, shows again on
 * resume, and the activity's destruction cancels dialog and task. The outcome reaches the
 * ResultListener as (error, message): both null on completion, a message second on cancel, an
 * error first on failure, so setResultListener must be called before the task ends.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.ActivityLifecycleListener;
import com.dalratia.pestsoft.application.ActivityLifecycleObserver;
import com.dalratia.pestsoft.ftp.ProgressListener;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.ftp.Task;

public class ProgressDialog
	extends android.app.ProgressDialog
	implements ProgressListener, ActivityLifecycleListener {

    private Activity mActivity;
    private Task mTask;
    private boolean mDismissOnCompletion;
    private ResultListener mListener;

    public ProgressDialog(Activity activity, String title, Task task) {
	super(activity, R.style.DefaultTheme_DialogAlert);
	mActivity = activity;
	setTitle(title);
	mTask = task;
	mDismissOnCompletion = true;
	setMessage("");
	setProgressStyle(STYLE_HORIZONTAL);
	setCanceledOnTouchOutside(false);
	setCancelable(false);
	// Stays indeterminate until the first onProgress; a max of 100 makes the main bar a
	// percentage.
	setIndeterminate(true);
	setMax(100);
	// The negative button cancels the task itself.
	setButton(BUTTON_NEGATIVE, activity.getText(R.string.Abbrechen), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		mTask.cancel();
	    }
	});
	setProgress(0);
	mTask.setProgressListener(this);
    }

    public void setResultListener(ResultListener listener) {
	mListener = listener;
    }

    public void setDismissOnCompletion(boolean dismissOnCompletion) {
	mDismissOnCompletion = dismissOnCompletion;
    }

    public void start() {
	ActivityLifecycleObserver.getInstance().registerListener(mActivity, this);
	show();
	mTask.start();
    }

    /**
     * Swaps in another task and starts it, leaving showing and lifecycle registration as they are.
     */
    void startTask(Task task) {
	mTask = task;
	mTask.setProgressListener(this);
	mTask.start();
    }

    @Override
    public void cancel() {
	ActivityLifecycleObserver.getInstance().unregisterListener(mActivity, this);
	super.cancel();
	mTask.cancel();
    }

    @Override
    public void onStart(int taskId) {
	// taskId is a string resource id naming the step being run.
	setMessage(getContext().getString(taskId));
    }

    @Override
    public void onProgress(int completed) {
	setIndeterminate(false);
	// The raw value goes to the secondary bar, against the max of 100.
	setSecondaryProgress(completed);
    }

    @Override
    public void onFinished(int completed, int total) {
	setSecondaryProgress(0);
	// Clears the secondary bar and sets the main bar to a percentage, e.g. 3 of 4 gives 75. A
	// total of 0 makes the float result infinite or NaN, which the cast turns into
	// Integer.MAX_VALUE or 0.
	setProgress((int) ((float) completed / total * 100));
    }

    @Override
    public void onCompleted() {
	// With dismissal turned off the dialog stays shown and registered after completion.
	if (mDismissOnCompletion) {
	    ActivityLifecycleObserver.getInstance().unregisterListener(mActivity, this);
	    mActivity = null;
	    dismiss();
	}
	mListener.onResult(null, null);
    }

    @Override
    public void onCancelled(String message) {
	ActivityLifecycleObserver.getInstance().unregisterListener(mActivity, this);
	dismiss();
	mListener.onResult(null, message);
    }

    @Override
    public void onError(String message) {
	ActivityLifecycleObserver.getInstance().unregisterListener(mActivity, this);
	dismiss();
	mListener.onResult(message, null);
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
	show();
    }

    @Override
    public void onPause(Activity activity) {
	// Hidden while paused; onResume shows it again.
	if (isShowing()) {
	    dismiss();
	}
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
	// cancel also stops the task; the extra unregister uses the activity passed in, since
	// mActivity may already be null after completion.
	cancel();
	ActivityLifecycleObserver.getInstance().unregisterListener(activity, this);
	mActivity = null;
    }
}
