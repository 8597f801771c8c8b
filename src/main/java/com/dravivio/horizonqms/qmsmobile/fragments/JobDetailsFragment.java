/*
 * Shows one job as a tabbed pager, with the job row chosen by the "_ID" argument.
 * initializeFragmentData creates the data readers, loads the job if it is not already set and
 * marks a linked notification as read. onCreateView then builds the tabs through
 * addPagerFragments. bindFragmentData re-reads the job from the loader cursor and rebuilds the
 * pager once, the first time a loaded job reports attachments. The thereIsAttachmentTab flag
 * records that rebuild and is saved and restored with the instance state. isPreLoadDataValid can
 * load the job before initialization and reports whether it exists.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.GuestDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.NotificationDataAdapter;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.PagerAdapter;
import com.dravivio.horizonqms.qmsmobile.models.Guest;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.network.QMSWebServiceClient;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;

public class JobDetailsFragment extends FragmentBase
implements IPreLoadValidator {
    /**
     * Reads nothing from the parcel and returns a new instance with no arguments.
     */
    public static final Parcelable.Creator<JobDetailsFragment> CREATOR = new Parcelable.Creator<JobDetailsFragment>() {
        @Override
        public JobDetailsFragment createFromParcel(Parcel in) {
            return new JobDetailsFragment();
        }

        @Override
        public JobDetailsFragment[] newArray(int size) {
            return new JobDetailsFragment[size];
        }
    };
    private final static String TAG = "JobDetailsFragment";
    private final static String BUNDLE_JOB_ID = "_ID";
    private final static String BUNDLE_NOTIFICATION_ID = "NotificationID";
    /**
     * Becomes true after bindFragmentData has rebuilt the pager for a job with attachments. It
     * stops later cursor deliveries from replacing the adapter again, and it survives recreation
     * through the saved instance state.
     */
    private boolean thereIsAttachmentTab = false;
    private JobDataReader jobDataReader;
    private GuestDataReader guestDataReader;
    /**
     * May already be filled by isPreLoadDataValid before initializeFragmentData runs. It is
     * replaced on every cursor delivery in bindFragmentData.
     */
    private Job job;
    private TabLayout tabLayout;

    @Override
    protected void initializeFragmentData(Context context) {
        Log.d(TAG, "initializeFragmentData: start context null=" + (context == null));
        setAtionBarEnabled(true);
        setFragmentLayoutID(R.layout.component_tabs_fragment);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        jobDataReader = new JobDataReader(context);
        guestDataReader = new GuestDataReader(context);
        // Queries the database only when isPreLoadDataValid has not already loaded the job.
        if (job == null) {
            job = jobDataReader.getJob(get_ID());
        }
        // Zero is the default from getNotificationID when no notification argument was given, so
        // nothing is marked read in that case.
        if (getNotificationID() != 0) {
            NotificationDataAdapter notificationDataAdapter = new NotificationDataAdapter(context);
            notificationDataAdapter.ChangeNotificationStatusToRead(getNotificationID());
        }
    }

    /**
     * Stores only the job row id, so getNotificationID later returns 0 and no notification status
     * is changed.
     */
    public static JobDetailsFragment newInstance(long job_ID) {
        final JobDetailsFragment jobDetailsFragment = new JobDetailsFragment();
        final Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, job_ID);
        jobDetailsFragment.setArguments(args);
        return jobDetailsFragment;
    }

    public static JobDetailsFragment newInstance(long job_ID, long notification_ID) {
        final JobDetailsFragment jobDetailsFragment = new JobDetailsFragment();
        final Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, job_ID);
        args.putLong(BUNDLE_NOTIFICATION_ID, notification_ID);
        jobDetailsFragment.setArguments(args);
        return jobDetailsFragment;
    }

    public static JobDetailsFragment newInstance(long job_ID, long notification_ID, boolean isMasterFragment) {
        final JobDetailsFragment jobDetailsFragment = new JobDetailsFragment();
        final Bundle args = new Bundle();
        args.putBoolean("IsMasterFragment", isMasterFragment);
        args.putLong(BUNDLE_JOB_ID, job_ID);
        args.putLong(BUNDLE_NOTIFICATION_ID, notification_ID);
        jobDetailsFragment.setArguments(args);
        return jobDetailsFragment;
    }

    /**
     * A source of "Guest" makes the child tabs receive false as their second argument; any other
     * value, or none, gives true.
     */
    public static JobDetailsFragment newInstance(long job_ID, String source) {
        final JobDetailsFragment jobDetailsFragment = new JobDetailsFragment();
        final Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, job_ID);
        args.putString("Source", source);
        jobDetailsFragment.setArguments(args);
        return jobDetailsFragment;
    }

    /**
     * Returns 0 when there are no arguments or the key is absent, and that 0 is still passed to
     * the job queries.
     */
    private long get_ID() {
        long BundleJob_ID = 0;
        if (getArguments() != null) {
            BundleJob_ID = getArguments().getLong(BUNDLE_JOB_ID, 0);
        }
        return BundleJob_ID;
    }

    private long getNotificationID() {
        long BundleNotificationID = 0;
        if (getArguments() != null) {
            BundleNotificationID = getArguments().getLong(BUNDLE_NOTIFICATION_ID, 0);
        }
        return BundleNotificationID;
    }

    /**
     * Never returns null, so the getSource().equals("Guest") calls in addPagerFragments cannot
     * throw.
     */
    private String getSource() {
        String source = "";
        if (getArguments() != null) {
            source = getArguments().getString("Source");
        }
        if (source == null) {
            source = "";
        }
        return source;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.request_details);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        // fragmentView is filled by super.onCreateView, which must run first.
        final ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tabs);
        // If the job is still null here, the pager gets no adapter and the tabs stay unlinked
        // until a later rebuild.
        final boolean fragmentsAdded = addPagerFragments(viewPager);
        if (fragmentsAdded && tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // Loads the same row id that initializeFragmentData used, so the cursor refreshes the job
        // already shown.
        return jobDataReader.getJobLoader(get_ID());
    }

    @Override
    protected void bindFragmentData(Loader<Cursor> loader, final Cursor data) {
        super.bindFragmentData(loader, data);
        Log.d(TAG, "bindFragmentData: started");
        if (loader != null) {
            Log.v(TAG, "bindFragmentData: reading job");
            // Overwrites any earlier job, and the result can be null when the cursor has no row.
            job = Job.read(data);
            // Example: a job first shown without the attach flag, whose reloaded row reports an
            // attachment, gets a new adapter here once. After that the flag blocks further
            // rebuilds.
            if (job != null && !thereIsAttachmentTab && job.getHasAttach()) {
                final ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
                final boolean fragmentsAdded = addPagerFragments(viewPager);
                if (fragmentsAdded && tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
                thereIsAttachmentTab = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("thereIsAttachmentTab", thereIsAttachmentTab);
    }

    /**
     * Restores the flag so a recreated fragment does not rebuild the pager a second time for the
     * same job.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            thereIsAttachmentTab = savedInstanceState.getBoolean("thereIsAttachmentTab");
        }
    }

    /**
     * Builds the tabs in a fixed order: Main, then Guest when it applies, Notes, Attachments when
     * it applies, and More. It returns false and leaves the pager untouched when no job is loaded.
     */
    private boolean addPagerFragments(ViewPager viewPager) {
        boolean pagesAdded;
        if (job == null) {
            pagesAdded = false;
        } else {
            final Guest guest = guestDataReader.getGuestByGuestProfileID(job.getGuestProfileID());
            // Counts the documents stored locally for this job; a non-zero count can enable the
            // attachments tab even without the attach flag.
            final int jobDocumentNumber = jobDataReader.getAllJobDocumentsByJob_ID(job.get_ID()).size();
            final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
            // The second argument is true unless the fragment was opened with source "Guest".
            final Fragment jobMainFragment = JobMainFragment.newInstance(job.get_ID(), !getSource().equals("Guest"));
            adapter.addFrag(jobMainFragment, getString(R.string.MAIN));
            // The guest tab needs a guest found by the job's profile id and a job creation date.
            if (guest != null && job.getCreatedOn() != null) {
                try {
                    // Both spans are measured from the job's creation date. The tab is shown when
                    // the arrival span is at least 0 and the departure span is at most 0.
                    final int compare_arrival = DateTimeHelper.getDateSpan(job.getCreatedOn(), guest.getArrivalDate());
                    final int compare_departure = DateTimeHelper.getDateSpan(job.getCreatedOn(), guest.getDepartureDate());
                    // Also requires the guest's PMS profile code and location to match the job,
                    // and the job's location state code to be exactly "O".
                    if (job.getGuestProfileID().equals(guest.getPMSProfileCode())
                            && job.getLocationID() == guest.getLocationID()
                            && compare_arrival >= 0
                            && compare_departure <= 0
                            && job.getLocationStateCode() != null
                            && job.getLocationStateCode().equals("O")) {
                        final Fragment jobGuestFragment = JobGuestFragment.newInstance(guest.get_ID());
                        adapter.addFrag(jobGuestFragment, getString(R.string.GUEST));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            Fragment jobNotesListFragment =
                    JobNotesFragment.newInstance(job.get_ID()
                            , !getSource().equals("Guest"));
            adapter.addFrag(jobNotesListFragment, getString(R.string.NOTES));
            // The attachments tab needs the loaded web API level to be at least 5, plus either the
            // attach flag or at least one stored document. For example, level 4 with 3 documents
            // shows no tab.
            if (QMSWebServiceClient.getLoadedWebApi(getContext()) >= 5
                    && (job.getHasAttach() || jobDocumentNumber > 0)) {
                final JobAttachmentsFragment jobAttachmentsFragment = JobAttachmentsFragment.newInstance(job.get_ID(), !getSource().equals("Guest"));
                adapter.addFrag(jobAttachmentsFragment, getString(R.string.attachments));
            }
            final Fragment jobMoreFragment = JobMoreFragment.newInstance(job.get_ID());
            adapter.addFrag(jobMoreFragment, getString(R.string.more));
            // Replaces any adapter set by an earlier call, which is how the rebuild in
            // bindFragmentData takes effect.
            viewPager.setAdapter(adapter);
            pagesAdded = true;
        }
        return pagesAdded;
    }

    @Override
    protected boolean isFragmentDataEmpty() {
        // Empty means the job lookup or the cursor read produced no job.
        return job == null;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    /**
     * Uses its own local reader, so it does not depend on jobDataReader having been created yet.
     * It also caches the job for initializeFragmentData.
     */
    @Override
    public boolean isPreLoadDataValid(Context context) {
        if (job == null) {
            JobDataReader jobDataReader = new JobDataReader(context);
            job = jobDataReader.getJob(get_ID());
        }
        return job != null;
    }
}
