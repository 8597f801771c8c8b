/*
 * Shows one job's creation details, current state, times, efficiency and costs, looked up by its
 * database ID. newInstance stores the ID in the arguments bundle and get_ID reads it back.
 * onCreateLoader asks the JobDataReader for a cursor on that ID. bindFragmentData turns the cursor
 * into a Job and calls fillMainDetails, which writes formatted values into the views of
 * fragmentView. The reader must exist before onCreateLoader runs, and fillMainDetails needs both
 * fragmentView and a non-null job.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataReader;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class JobMoreFragment extends FragmentBase
{
    /**
     * Key under which newInstance stores the job ID and get_ID reads it, so the two must share it.
     */
    private static final String BUNDLE_JOB_ID = "_ID";

    private static final String TAG = "JobMoreFragment";

    /**
     * Builds a fresh fragment without reading anything from the Parcel, so a fragment made this
     * way has no arguments and get_ID returns 0.
     */
    public static final Parcelable.Creator<JobMoreFragment> CREATOR = new Parcelable.Creator<JobMoreFragment>()
    {
        @Override
        public JobMoreFragment createFromParcel(final Parcel in)
        {
            return new JobMoreFragment();
        }

        @Override
        public JobMoreFragment[] newArray(final int size)
        {
            return new JobMoreFragment[size];
        }
    };

    /**
     * Created in initializeFragmentData and used by onCreateLoader, so initialization must come
     * first.
     */
    private JobDataReader jobsReader;

    /**
     * Stays null until bindFragmentData reads a row, and is set back to null when Job.read finds
     * none; fillMainDetails also writes default costs into it.
     */
    private Job job;

    @Override
    protected void initializeFragmentData(final Context context)
    {
        setFragmentLayoutID(R.layout.job_more_fragment);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        jobsReader = new JobDataReader(context);
    }

    /**
     * The ID is unboxed by putLong, so passing null throws a NullPointerException.
     */
    public static JobMoreFragment newInstance(final Long _ID)
    {
        final JobMoreFragment jobMoreFragment = new JobMoreFragment();
        final Bundle args = new Bundle();
        args.putLong(BUNDLE_JOB_ID, _ID);
        jobMoreFragment.setArguments(args);
        return jobMoreFragment;
    }

    /**
     * Returns job ID from arguments.
     * @return Job Id
     */
    private long get_ID()
    {
        // Without arguments the ID stays 0, which isFragmentDataEmpty treats as having no job.
        long BundleJob_ID = 0;
        if (getArguments() != null)
        {
            BundleJob_ID = getArguments().getLong(BUNDLE_JOB_ID);
        }
        return BundleJob_ID;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Calls LayoutHelper.enableContent with false on the content layout after the base view is
        // built, and returns fragmentView rather than the super result.
        LayoutHelper.enableContent(((ViewGroup)(fragmentView.findViewById(R.id.content_layout))),false);
        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
    {
        Log.v(TAG, "onCreateLoader: started for loader#" + id);
        // The loader id is only logged; every loader queries the job ID held in the arguments.
        return jobsReader.getJobLoader(get_ID());
    }

    @Override
    protected void bindFragmentData(final Loader<Cursor> loader, final Cursor data)
    {
        super.bindFragmentData(loader, data);
        // With a null loader the job field keeps whatever it held before.
        if (loader != null)
        {
            Log.v(TAG, "bindFragmentData: reading job");
            // Job.read may return null, so fillMainDetails runs only when a job was found.
            job = Job.read(data);
            if (job == null)
            {
                Log.v(TAG, "bindFragmentData: job is null");
            }
            else
            {
                Log.v(TAG, "bindFragmentData: job found");
                fillMainDetails();
            }
        }
    }

    @Override
    protected boolean isFragmentDataEmpty()
    {
        // Empty if the ID is 0 or negative even when a job is loaded, e.g. a fragment made through
        // CREATOR, or if no job was read.
        return (get_ID() <= 0 || job == null);
    }

    private void fillMainDetails()
    {
        if (job != null)
        {
            // Builds the formatter on each call from the app-wide pattern, and the symbol is later
            // placed after the number.
            final NumberFormat currencyFormatter = new DecimalFormat(ApplicationSingleton.getInstance().
                    currencyFormat);
            final String currencySymbol = ApplicationSingleton.getInstance().currencySymbol;

            // Created On
            final String postedOnDate = DateTimeHelper.getLocalizedLongDateString(getContext(), job.getCreatedOn());
            final String postedOnTime = DateTimeHelper.getLocalizedTimeString(getContext(), job.getCreatedOn());
            final EditText editTextPostedOnDate = (EditText) fragmentView.findViewById(R.id.editTextPostedOnDate);
            editTextPostedOnDate.setText(postedOnDate);
            final EditText editTextPostedOnTime = (EditText) fragmentView.findViewById(R.id.editTextPostedOnTime);
            editTextPostedOnTime.setText(postedOnTime);

            // Created By
            final EditText editTextPostedBy = (EditText) fragmentView.findViewById(R.id.editTextPostedBy);
            editTextPostedBy.setText(job.getCreatedBy());

            // State
            final TextView textViewStateOn = (TextView) fragmentView.findViewById(R.id.StateDateTextView);
            final RelativeLayout stateDateLayout = (RelativeLayout) fragmentView.findViewById(R.id.state_date_layout);
            final EditText editTextStateDate = (EditText) fragmentView.findViewById(R.id.editTextStateDate);
            final EditText editTextStateTime = (EditText) fragmentView.findViewById(R.id.editTextStateTime);
            // State "N" hides the state label and its date row; any other code shows them with the
            // state date.
            if (job.getJobStateCode().equals("N"))
            {
                textViewStateOn.setVisibility(View.GONE);
                stateDateLayout.setVisibility(View.GONE);
            }
            else
            {
                textViewStateOn.setVisibility(View.VISIBLE);
                stateDateLayout.setVisibility(View.VISIBLE);

                // A code outside the five cases leaves the label empty while the date and time
                // still show.
                String textViewStateOnText = "";
                switch (job.getJobStateCode())
                {
                    case "A":
                        textViewStateOnText = getString(R.string.assigned_on);
                        break;
                    case "P":
                        textViewStateOnText = getString(R.string.postponed_on);
                        break;
                    case "K":
                        textViewStateOnText = getString(R.string.acknowledged_on);
                        break;
                    case "X":
                        textViewStateOnText = getString(R.string.canceled_on);
                        break;
                    case "F":
                        textViewStateOnText = getString(R.string.completed_on);
                        break;
                }
                textViewStateOn.setText(textViewStateOnText);
                editTextStateDate.setText(DateTimeHelper.getLocalizedLongDateString(getContext(), job.getStateDate()));
                editTextStateTime.setText(DateTimeHelper.getLocalizedTimeString(getContext(), job.getStateDate()));
            }

            // Allocated time
            final EditText editTextAllocatedTime = (EditText) fragmentView.findViewById(R.id.editTextAllocatedTime);
            // Hides allocated time only when all three hold: state "N", not synced and job ID 0;
            // for example a synced "N" job still shows it.
            if((job.getJobStateCode().equals("N") && !job.isSynced() && job.getJobID() == 0)) {
                editTextAllocatedTime.setVisibility(View.GONE);
            }else{
                editTextAllocatedTime.setVisibility(View.VISIBLE);
                editTextAllocatedTime.setText(DateTimeHelper.getDurationString(getContext(),
                        job.getAllocatedTime()));
            }

            // Total process time
            final EditText editTextTotalProcessTime = (EditText) fragmentView.findViewById(
                    R.id.editTextTotalProcessTime);
            editTextTotalProcessTime.setText(DateTimeHelper.getDurationString(getContext(),
                    job.getTotalProcessTime()));

            // Efficiency ratio
            final TextInputLayout efficiencyRatioLayout = (TextInputLayout)
                    fragmentView.findViewById(R.id.input_layout_efficiency_ratio);
            // Shown only for completed jobs ("F") with a non-empty ratio; "%%" prints a literal
            // percent sign, so "85" becomes "85 %".
            if (job.getJobStateCode().equals("F") && !job.getEfficiencyRatio().equals(""))
            {
                efficiencyRatioLayout.setVisibility(View.VISIBLE);
                final EditText editTextEfficiencyRatio = (EditText) fragmentView.findViewById(R.id.
                        editTextEfficiencyRatio);
                editTextEfficiencyRatio.setText(String.format("%s %%", job.getEfficiencyRatio()));
            }
            else
            {
                efficiencyRatioLayout.setVisibility(View.GONE);
            }

            // Labor cost
            if(job.getLaborCost()==null){
                // A null cost is replaced by 0.0 on the job object itself so the formatter always
                // gets a number; the change stays on the loaded job.
                job.setLaborCost(0.0);
            }
            final EditText editTextLaborCost = (EditText) fragmentView.findViewById(R.id.editTextLaborCost);
            // Text is the formatted amount, a space, then the currency symbol.
            editTextLaborCost.setText(String.format("%s %s", currencyFormatter.format(job.getLaborCost()),
                    currencySymbol));

            // Compensation cost
            if(job.getCompensationCost()==null){
                // Same null-to-zero rule as labor cost, also kept on the job.
                job.setCompensationCost(0.0);
            }
            final EditText editTextCompensationCost = (EditText) fragmentView.findViewById(
                    R.id.editTextCompensationCost);
            editTextCompensationCost.setText(String.format("%s %s", currencyFormatter
                    .format(job.getCompensationCost()), currencySymbol));

            // Parts cost
            if(job.getSparePartsCost()==null){
                // Same null-to-zero rule for spare parts, applied before formatting.
                job.setSparePartsCost(0.0);
            }
            final EditText editTextSparePartsCost = (EditText) fragmentView.findViewById(R.id.editTextSparePartsCost);
            editTextSparePartsCost.setText(String.format("%s %s", currencyFormatter.format(job.getSparePartsCost()),
                    currencySymbol));
        }
    }
}
