package com.dalratia.pestsoft.ui.binarycheck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.ReferenceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckBinaryTask extends AsyncTask<Void, Void, Void> {

    private Activity mActivity;
    private List<MobileJob> mMobileJobs;
    private AfterCheckListener mListener;
    private ProgressDialog mProgress;
    private List<String> mProblemList;
    private boolean mFixProblems;

    /**
     * AsyncTask Class to Check and Fix binary files missing
     * @param activity {@link Activity} reference for application context purposes etc
     * @param fixProblems should the task fix the problems or just show them?
     * @param mobileJob {@link MobileJob} reference
     * @param progress {@link ProgressDialog} shown while checking, can be null
     * @param listener {@link AfterCheckListener} that gets called after checks
     */
    public CheckBinaryTask (Activity activity, boolean fixProblems, MobileJob mobileJob, ProgressDialog progress, AfterCheckListener listener) {
        super();
        mActivity = activity;
        mFixProblems = fixProblems;
        // A single job is wrapped in a list so both constructors share one loop.
        mMobileJobs = new ArrayList<>();
        mMobileJobs.add(mobileJob);
        mListener = listener;
        mProgress = progress;
    }

    /**
     * AsyncTask Class to Check and Fix binary files missing
     * @param activity {@link Activity} reference for application context purposes etc
     * @param fixProblems should the task fix the problems or just show them?
     * @param mobileJobs {@link List} of {@link MobileJob} references
     * @param progress {@link ProgressDialog} shown while checking, can be null
     * @param listener {@link AfterCheckListener} that gets called after checks
     */
    public CheckBinaryTask (Activity activity, boolean fixProblems, List<MobileJob> mobileJobs, ProgressDialog progress, AfterCheckListener listener) {
        super();
        mActivity = activity;
        mFixProblems = fixProblems;
        // The list is kept as given and iterated on the background thread.
        mMobileJobs = mobileJobs;
        mListener = listener;
        mProgress = progress;
    }

    @Override
    protected void onPreExecute() {
        // A fresh list is created on the UI thread for each run, before doInBackground fills it.
        mProblemList = new ArrayList<>();
        // The caller may pass no dialog or one it already showed.
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Check and fix missing binary files
        for (MobileJob mobileJob : mMobileJobs) {
            List<MobileJobAttach> references = MobileJobAttach.getAttachesForMobileJob(mobileJob.id(), false);
            for (MobileJobAttach ref : references) {
                File f = new File(ref.getFilePath(mActivity));
                // A file that exists but cannot be read counts as missing too.
                if (!f.exists() || !f.canRead()) {
                    if (mFixProblems) {
                        ref.delete(mActivity);
                    }

                    // Every problem is listed whether or not it was fixed; the fallback label
                    // covers non-action references and actions no longer found.
                    boolean action_name_missing = true;
                    if (ref.typeRef() == ReferenceType.ACTION) {
                        MobileJobAction action = MobileJobAction.findById(ref.refKey());
                        if (action != null) {
                            mProblemList.add("\n- " + mActivity.getResources().getString(R.string.BildZuMassnahme) + " \"" + action.getTypeName() + "\"");
                            action_name_missing = false;
                        }
                    }
                    if (action_name_missing) {
                        mProblemList.add("\n- " + mActivity.getResources().getString(R.string.BildZuMassnahme) + " \"" + mActivity.getResources().getString(R.string.NameFehlt) + "\"");
                    }
                }
            }
            // Only jobs with a non-empty signature filename are checked; an empty name means no
            // signature.
            if (mobileJob.customerSignatureFilename() != null && !mobileJob.customerSignatureFilename().isEmpty()) {
                File f = new File(mobileJob.getSignatureFilePath(mActivity));
                if (!f.exists() || !f.canRead()) {
                    // The filename, signatory and address are cleared together, and the empty
                    // filename makes later checks skip this job.
                    if (mFixProblems) {
                        mobileJob.customerSignatureFilename("");
                        mobileJob.signatory("");
                        mobileJob.addressSignatoryId(0);
                        mobileJob.save();
                    }
                    mProblemList.add("\n- " + mActivity.getResources().getString(R.string.Unterschrift));
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The task can outlive its activity; in that case no dialog is shown and the listener is
        // not called.
        if (mActivity.isDestroyed()) {
            return;
        }

        if (mProgress != null) {
            mProgress.dismiss();
        }

        // In fix mode the references were already removed in the background, so the listener gets
        // noProblems even when problems were listed.
        if (!mProblemList.isEmpty() && !mFixProblems) {
            // The list's toString output loses its brackets and separators, e.g. ["\n- A", "\n-
            // B"] becomes "\n- A \n- B", one line per problem.
            String strProblems = mProblemList.toString().replace(",", "").replace("[", "").replace("]", "");
            new MaterialDialog.Builder(mActivity).title(R.string.Info)
                    .content(mActivity.getResources().getString(R.string.ProblemeDateien1) + strProblems + "\n" + mActivity.getResources().getString(R.string.ProblemeDateien2))
                    .positiveText(R.string.OK).negativeText(R.string.Abbrechen)
                    .onPositive(new MaterialDialog.SingleButtonCallback()  {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (mListener != null) {
                                mListener.fixProblems();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (mListener != null) {
                                mListener.ignoreProblems();
                            }
                        }
                    }).show();
        } else {
            if (mListener != null) {
                mListener.noProblems();
            }
        }
    }
}
