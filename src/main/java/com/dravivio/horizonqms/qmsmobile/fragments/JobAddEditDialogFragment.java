/*
 * Adds a new job or edits an existing one in a dialog fragment, and can attach shared documents to
 * a new job. Edit mode applies when the arguments carry a positive "_ID" and a job is loaded for
 * it; add mode otherwise, with an optional preset location or a list of shared document URIs.
 * bindFragmentData builds the form, bindDueOnDateAndTime wires the due-date controls, and
 * bindAttachedDocuments resolves the URIs on a background task and builds one removable card per
 * document. The validators fill selectedLocation and selectedJobType, which onSave later reads.
 * onSave writes the job and attachments through JobDataAdapter and then requests a sync.
 */
package com.dravivio.horizonqms.qmsmobile.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.activities.FragmentLoaderActivity;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISavable;
import com.dravivio.horizonqms.qmsmobile.components.AutoCompleteText.AutoCompleteText;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.ConfigDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.JobDataAdapter;
import com.dravivio.horizonqms.qmsmobile.layoutAdapters.EditableViewTextWatcher;
import com.dravivio.horizonqms.qmsmobile.models.Job;
import com.dravivio.horizonqms.qmsmobile.models.JobType;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.sync.DocTransferManager;
import com.dravivio.horizonqms.qmsmobile.sync.SyncManager;
import com.dravivio.horizonqms.qmsmobile.utils.BroadcastHelper;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.MediaStoreHelper;
import com.dravivio.horizonqms.qmsmobile.utils.TelephonyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog form for jobs; the host calls the ISavable and IPreLoadValidator methods to check
 * entries, save or cancel.
 */
public class JobAddEditDialogFragment extends DialogFragmentBase implements ISavable, IPreLoadValidator {

    /**
     * Argument key for the database row id; a positive value switches the fragment to edit mode.
     */
    private static final String BUNDLE_JOB_ID = "_ID";
    /**
     * Argument key for the job number; it is only read back by getJobID and written as a result
     * extra.
     */
    private static final String BUNDLE_JOBID = "JobID";
    private static final String BUNDLE_LOCATION_ID = "LocationID";
    private static final String BUNDLE_DOCUMENT_URI_LIST = "documentUriList";
    private static final String TAG = "JobEditAddFragment";
    /**
     * These three values are compared with what MediaStoreHelper.getDocumentTypeFromExtension
     * returns, to pick the icon drawn on each attachment card.
     */
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    /**
     * Broadcast action sent at the start of every save, whether it adds or updates a job.
     */
    public static final String SYNC_INTENT_JOBS_CHANGED = "com.dravivio.horizonqms.qmsmobile.SYNC_INTENT_JOBS_CHANGED";
    public static final Parcelable.Creator<JobAddEditDialogFragment> CREATOR = new Parcelable.Creator<JobAddEditDialogFragment>() {

        @Override
        public JobAddEditDialogFragment createFromParcel(Parcel arg0) {
            // The parcel is not read, so a recreated instance starts with no state and depends on
            // its arguments Bundle.
            return new JobAddEditDialogFragment();
        }

        @Override
        public JobAddEditDialogFragment[] newArray(int size) {
            return new JobAddEditDialogFragment[size];
        }
    };
    /**
     * Set in initializeDialogFragmentData and used by every save path.
     */
    private JobDataAdapter jobDataAdapter;
    /**
     * Non-null only in edit mode; the title, form binding and onSave all branch on it.
     */
    private Job job;
    private AutoCompleteText locationsAutoCompleteTextView;
    private AutoCompleteText jobTypesAutoCompleteTextView;
    private EditText dueOnDateEditText;
    private EditText dueOnTimeEditText;
    private EditText descriptionEditText;
    private CheckBox dueOnDateCheckBox;
    /**
     * Assigned only in validateLocation, so onSave in add mode uses whatever that validation last
     * resolved.
     */
    private Location selectedLocation = null;
    private JobType selectedJobType = null;
    /**
     * Holds the shared document URIs in the order of the parallel name, extension, size and
     * description-field lists below; a removal takes the same index out of each of them.
     */
    private ArrayList<Uri> documentsUriSaveList;
    private ArrayList<String> documentNamesArrayList;
    private ArrayList<String> documentExtensionsArrayList;
    private ArrayList<String> documentSizesArrayList;
    private ArrayList<String> documentDescriptionsArrayList;
    private ArrayList<EditText> documentDescriptionEditTexts;
    /**
     * Unlike the parallel lists, this one never shrinks, so a card is still found by its original
     * position after other cards are removed.
     */
    private ArrayList<CardView> documentCardViews;
    private ArrayList<ImageView> removeImages;
    /**
     * Indexes already taken out of the parallel lists, used to shift later removals to their
     * current positions.
     */
    private ArrayList<Integer> removedTags;
    private ProgressDialog progressDialog;
    /**
     * Position of the next document while cards are built; also the original index stored as the
     * tag on each remove button.
     */
    private int documentsCounter;
    /**
     * One of the SHARE_* values; chooses the add path in onSave and changes to
     * SHARE_WITH_NO_ATTACHMENT once every attachment has been removed.
     */
    private int ShareFlag;
    private String documentType;
    static final int SHARE_NONE = 0;
    static final int SHARE_WITH_ATTACHMENT = 1;
    static final int SHARE_WITH_NO_ATTACHMENT = 2;

    /**
     * Creates the per-document lists up front; the URI list itself is filled later from the
     * arguments in bindFragmentData.
     */
    public JobAddEditDialogFragment() {
        documentNamesArrayList = new ArrayList<>();
        documentExtensionsArrayList = new ArrayList<>();
        documentSizesArrayList = new ArrayList<>();
        documentDescriptionsArrayList = new ArrayList<>();
        documentDescriptionEditTexts = new ArrayList<>();
        documentCardViews = new ArrayList<>();
        removeImages = new ArrayList<>();
        removedTags = new ArrayList<>();
        ShareFlag = SHARE_NONE;
    }

    /**
     * Returns 0 when there are no arguments or the key is absent, as with the location-only
     * factory.
     */
    public final long getJobID() {
        return getArguments() != null ? getArguments().getLong(BUNDLE_JOBID, 0L) : 0;
    }

    /**
     * Returns 0 when no row id was given; initializeDialogFragmentData and both validators treat a
     * value above 0 as edit mode.
     */
    public final long get_ID() {
        return getArguments() != null ? getArguments().getLong(BUNDLE_JOB_ID, 0L) : 0;
    }

    /**
     * Returns null when there are no arguments or no URI list was passed; bindFragmentData uses
     * null to mean that nothing was shared.
     */
    public final ArrayList<Uri> getAttachedDocumentsUriList() {
        return getArguments() == null ? null : getArguments().getParcelableArrayList(BUNDLE_DOCUMENT_URI_LIST);

    }

    public final long getLocation_ID() {
        return getArguments() != null ? getArguments().getLong(BUNDLE_LOCATION_ID, 0L) : 0;
    }

    /**
     * Factory for editing a job or for adding one with shared documents; a _ID of 0 keeps the
     * fragment in add mode.
     */
    public static JobAddEditDialogFragment newInstance(long JobID, long _ID, ArrayList<Uri> documentsUriList) {
        JobAddEditDialogFragment jobAddEditDialogFragment = new JobAddEditDialogFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_JOBID, JobID);
        args.putLong(BUNDLE_JOB_ID, _ID);
        args.putParcelableArrayList(BUNDLE_DOCUMENT_URI_LIST, documentsUriList);
        jobAddEditDialogFragment.setArguments(args);
        return jobAddEditDialogFragment;
    }

    /**
     * Factory for adding a job at a preset location; the location field is then bound to that
     * location and disabled.
     */
    public static JobAddEditDialogFragment newInstance(long LocationID) {
        JobAddEditDialogFragment jobAddEditDialogFragment = new JobAddEditDialogFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_LOCATION_ID, LocationID);
        jobAddEditDialogFragment.setArguments(args);
        return jobAddEditDialogFragment;
    }

    /**
     * Runs before the form is bound, so job is already loaded (or still null) when the title and
     * fields are set.
     */
    @Override
    public void initializeDialogFragmentData(Context context) {

        setFragmentLayoutID(R.layout.job_add_edit_dialog);
        setDefaultEmptyFragmentTextId(R.string.request_details_not_found);
        jobDataAdapter = new JobDataAdapter(context);

        if (get_ID() > 0) {
            job = jobDataAdapter.reader.getJob(get_ID());
        }
    }

    @Override
    protected String getDialogTitle() {
        // Edit title only when a job was loaded; a positive _ID with no matching job still shows
        // the add title.
        return job != null ? getResources().getString(R.string.job_details_edit_title)
                : getResources().getString(R.string.job_details_add_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setToolbarMenuId(R.menu.menu_job_actions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void bindFragmentData() {

        // Reads all locations and job types for the two autocomplete fields, plus the location
        // passed by the location-only factory (id 0 when none was passed).
        ConfigDataReader configDataReader = new ConfigDataReader(getContext());
        ArrayList<Location> locations = configDataReader.getAllLocations();
        Location location = configDataReader.getLocation(getLocation_ID());
        ArrayList<JobType> jobTypes = configDataReader.getAllJobTypes();

        jobTypesAutoCompleteTextView = (AutoCompleteText) dialogView.findViewById(R.id.editTextJobType);
        locationsAutoCompleteTextView = (AutoCompleteText) dialogView.findViewById(R.id.editTextLocation);

        descriptionEditText = (EditText) dialogView.findViewById(R.id.editTextDescription);
        dueOnDateCheckBox = (CheckBox) dialogView.findViewById(R.id.DueOncheckBox);


        // In edit mode the job type, location and due-date checkbox are locked, so only the
        // description and the date/time fields can change.
        if (job != null) { // Edit Mode
            selectedJobType = configDataReader.getJobTypeByJobTypeID(job.getJobTypeID());

            TextView jobIdTextView = (TextView) dialogView.findViewById(R.id.job_id_text);
            jobIdTextView.setText(String.valueOf(job.getJobID()));

            if (job.getJobDescription() != null && !job.getJobDescription().isEmpty()) {
                descriptionEditText.setText(job.getJobDescription());
            }

            jobTypesAutoCompleteTextView.setEnabled(false);
            locationsAutoCompleteTextView.setEnabled(false);
            dueOnDateCheckBox.setEnabled(false);

            // Built only to show the job's stored location name, status and guest in the locked
            // field.
            Location jobLocation = new Location();
            jobLocation.setLocationName(job.getLocationName());
            jobLocation.setLocationStatusCode(job.getLocationStateCode());
            jobLocation.setGuestName(job.getGuestName());

            locationsAutoCompleteTextView.bindAutoCompleteTextView(getActivity().getWindow(),
                    locations, jobLocation, true, descriptionEditText);
        } else {
            // Add mode hides the banner that shows the job number in edit mode.
            RelativeLayout Bannerlayout = (RelativeLayout) dialogView.findViewById(R.id.banner_layout);
            Bannerlayout.setVisibility(View.GONE);


            locationsAutoCompleteTextView.bindAutoCompleteTextView(getActivity().getWindow(),
                    locations, location, true, descriptionEditText);

            // The location stays editable only when no location id was supplied.
            locationsAutoCompleteTextView.setEnabled(getLocation_ID() == 0);
        }

        // selectedJobType is still null in add mode, so the job type field starts empty there.
        jobTypesAutoCompleteTextView.bindAutoCompleteTextView(getActivity().getWindow(),
                jobTypes, selectedJobType, true, locationsAutoCompleteTextView);

        bindDueOnDateAndTime();

        // When documents were shared, the form shows attachment cards and onSave stores the job
        // with attachments.
        documentsUriSaveList = getAttachedDocumentsUriList();

        if (documentsUriSaveList != null) {
            ShareFlag = SHARE_WITH_ATTACHMENT;
            bindAttachedDocuments();
        } else {
            ShareFlag = SHARE_NONE;
        }


        // Focuses the description in edit mode and the job type field in add mode, where it is the
        // first required entry.
        if (get_ID() != 0) {
            LayoutHelper.showKeyboard(getActivity().getWindow(), descriptionEditText);
        } else {
            LayoutHelper.showKeyboard(getActivity().getWindow(), jobTypesAutoCompleteTextView);
        }

    }

    /**
     * Shows the stored due date and time or, when there is none, hints built from the current
     * moment; the checkbox enables both fields, and taps or focus on them open the pickers.
     */
    private void bindDueOnDateAndTime() {
        String dueOnDateString;
        String dueOnTimeString;

        Calendar calendar = java.util.Calendar.getInstance();
        // Hint is day-month-year; Calendar.MONTH counts from 0, hence the +1, so month index 2
        // prints as "03".
        final String defaultDueDate = get2DigitsNumber(calendar.get(Calendar.DATE)) + "-" +
                get2DigitsNumber(calendar.get(Calendar.MONTH) + 1) + "-" + get2DigitsNumber(calendar.get(Calendar.YEAR));
        // Calendar.HOUR_OF_DAY is the 24-hour field (0–23), so 14:07 gives the hint "14:07".
        final String defaultDueTime = get2DigitsNumber(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                get2DigitsNumber(calendar.get(Calendar.MINUTE));

        // Both strings come from the same stored due date, using the pickers' own patterns so that
        // onSave can parse them back.
        if (job != null && job.getDueOn() != null) {
            dueOnDateString = new SimpleDateFormat(DatePickerFragment.DATE_PATTERN, Locale.US).format(job.getDueOn());
            dueOnTimeString = new SimpleDateFormat(TimePickerFragment.TIME_PATTERN, Locale.US).format(job.getDueOn());
        } else {
            dueOnDateString = "";
            dueOnTimeString = "";
        }

        dueOnDateEditText = (EditText) dialogView.findViewById(R.id.editTextDate);
        dueOnTimeEditText = (EditText) dialogView.findViewById(R.id.editTextTime);

        // Checked only when the job already has a due date, which a new job never has.
        dueOnDateCheckBox.setChecked(!dueOnDateString.isEmpty());

        if (!dueOnDateCheckBox.isChecked()) {
            dueOnDateEditText.setEnabled(false);
            dueOnTimeEditText.setEnabled(false);
        }
        // An empty field shows the default only as a hint; the text stays empty, so onSave would
        // not parse it.
        if (!dueOnDateString.isEmpty())
            dueOnDateEditText.setText(dueOnDateString);
        else
            dueOnDateEditText.setHint(defaultDueDate);

        if (!dueOnTimeString.isEmpty())
            dueOnTimeEditText.setText(dueOnTimeString);
        else
            dueOnTimeEditText.setHint(defaultDueTime);

        // Final copies of the starting values, captured for the checkbox listener below.
        final String dueOnDateSnapshot = dueOnDateString;
        final String dueOnTimeSnapshot = dueOnTimeString;

        // Checking enables the fields and fills an empty date with today's date; unchecking
        // disables them and clears any date error, because validateDate reports nothing while the
        // box is unchecked.
        dueOnDateCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dueOnDateEditText.setEnabled(true);
                    dueOnTimeEditText.setEnabled(true);

                    // Only the date gets a default here; an empty time stays empty, and
                    // validateDate would then flag it while the box is checked.
                    if (dueOnDateEditText.getText().toString().isEmpty()) {

                        dueOnDateEditText.setText(defaultDueDate);
                    } else if (!dueOnDateSnapshot.isEmpty()
                            && dueOnDateSnapshot.equals(dueOnDateEditText.getText().toString())
                            && dueOnTimeSnapshot.equals(dueOnTimeEditText.getText().toString())) {

                        dueOnDateEditText.setText(dueOnDateSnapshot);
                        dueOnTimeEditText.setText(dueOnTimeSnapshot);
                    }
                } else {
                    dueOnDateEditText.setEnabled(false);
                    dueOnTimeEditText.setEnabled(false);
                    validateDate();
                }
            }

        });

        dueOnDateEditText.addTextChangedListener(new EditableViewTextWatcher(dueOnDateEditText));
        // Opening the picker on both click and focus covers the first tap, which gives focus, and
        // later taps on a field that already has focus.
        dueOnDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment dialog = DatePickerFragment.newInstance(v.getId());
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                dialog.show(ft, "Show Dialog");
            }
        });
        dueOnDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerFragment dialog = DatePickerFragment.newInstance(v.getId());
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    dialog.show(ft, "Show Dialog");
                }
            }
        });

        dueOnTimeEditText.addTextChangedListener(new EditableViewTextWatcher(dueOnTimeEditText));
        dueOnTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment dialog = TimePickerFragment.newInstance(v.getId());
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                dialog.show(ft, "Show Dialog");
            }
        });
        dueOnTimeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TimePickerFragment dialog = TimePickerFragment.newInstance(v.getId());
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    dialog.show(ft, "Show Dialog");
                }
            }
        });
    }

    /**
     * Shows a progress dialog, resolves the shared URIs on a background task and, in its callback,
     * builds one card per document with an icon, an editable description and a remove button.
     */
    private void bindAttachedDocuments() {
        documentsCounter = 0;

        // Created before the permission check but shown only when the task actually starts.
        progressDialog = DialogHelper.getProgressBarDialog(getActivity(), "Loading attachments...");

        // The task result replaces documentsUriSaveList, so the parallel lists built below follow
        // the order of the returned URIs.
        IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {

            @Override
            public void onFinish(Object result) {

                //noinspection unchecked
                documentsUriSaveList = (ArrayList<Uri>) result;

                for (Uri documentUri : documentsUriSaveList) {
                    // Stops building cards once the fragment has no context, for example after it
                    // was detached while the task ran.
                    if (getContext() == null)
                        return;
                    String documentPath = MediaStoreHelper.getPath(getContext(), documentUri);

                    // Each entry is inserted at documentsCounter, so index i in every parallel
                    // list describes the same document.
                    documentNamesArrayList.add(documentsCounter, MediaStoreHelper.getDocumentName(documentPath));
                    documentExtensionsArrayList.add(documentsCounter, MediaStoreHelper.getDocumentExtention(documentPath));
                    documentSizesArrayList.add(documentsCounter, MediaStoreHelper.getDocumentSize(documentPath));

                    documentType = MediaStoreHelper.getDocumentTypeFromExtension(documentExtensionsArrayList.get(documentsCounter));

                    final LinearLayout editAddLinear = (LinearLayout) dialogView.findViewById(R.id.shared_attachment);

                    if (getContext() == null)
                        return;
                    final LinearLayout sharedImageLinear = new LinearLayout(getContext());
                    ImageView capturedImageView = new ImageView(getContext());

                    LinearLayout FirstlinearLayout = new LinearLayout(getContext());
                    FirstlinearLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout SecondlinearLayout = new LinearLayout(getContext());
                    SecondlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    SecondlinearLayout.setWeightSum(8);

                    // The card is added to its parent before its layout params are read, because
                    // the parent supplies a LinearLayout.LayoutParams on addView and the cast
                    // relies on that.
                    CardView documentCardView = new CardView(getContext());
                    editAddLinear.addView(documentCardView);
                    documentCardView.setContentPadding(12, 12, 12, 12);
                    documentCardView.setCardElevation(12f);
                    documentCardView.setRadius(16f);

                    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) documentCardView.getLayoutParams();
                    cardParams.setMargins(0, 32, 0, 30);
                    documentCardView.setLayoutParams(cardParams);

                    // Row children get width 0 with weights 0.8, 6.2 and 1.0, which add up to the
                    // row's weight sum of 8, so they split the row's width in those shares.
                    ImageView documentIconImageView = new ImageView(getContext());
                    SecondlinearLayout.addView(documentIconImageView);
                    LinearLayout.LayoutParams documentIconParams = (LinearLayout.LayoutParams) documentIconImageView.getLayoutParams();
                    documentIconImageView.getLayoutParams().width = 0;
                    documentIconParams.gravity = Gravity.CENTER;
                    documentIconParams.weight = 0.8f;
                    documentIconImageView.setLayoutParams(documentIconParams);

                    EditText documentDescriptionEditText = new EditText(getContext());
                    SecondlinearLayout.addView(documentDescriptionEditText);
                    LinearLayout.LayoutParams documentDescriptionParams = (LinearLayout.LayoutParams) documentDescriptionEditText.getLayoutParams();
                    documentDescriptionEditText.getLayoutParams().width = 0;
                    documentDescriptionEditText.setTextSize(16);
                    documentDescriptionEditText.setTextColor(getResources().getColor(R.color.bottombar_tablet_right_border_dark));
                    // Limits each description to 60 characters; onSave stores the text as the
                    // attachment description.
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(60);
                    documentDescriptionEditText.setFilters(FilterArray);
                    documentDescriptionParams.weight = 6.2f;
                    documentDescriptionEditText.setLayoutParams(documentDescriptionParams);
                    // The description field starts with the document's name.
                    documentDescriptionEditText.setText(documentNamesArrayList.get(documentsCounter));

                    final ImageView removeDocumentImageView = new ImageView(getContext());
                    SecondlinearLayout.addView(removeDocumentImageView);
                    LinearLayout.LayoutParams removeDocumentParams = (LinearLayout.LayoutParams) removeDocumentImageView.getLayoutParams();
                    removeDocumentImageView.getLayoutParams().width = 0;
                    // Reads the theme's selectableItemBackground so the remove icon shows touch
                    // feedback; the TypedArray is recycled right after the drawable is taken.
                    int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray ta = getActivity().obtainStyledAttributes(attrs);
                    Drawable drawableFromTheme = ta.getDrawable(0);
                    ta.recycle();
                    removeDocumentImageView.setClickable(true);
                    removeDocumentImageView.setFocusable(true);
                    removeDocumentImageView.setBackground(drawableFromTheme);
                    removeDocumentParams.gravity = Gravity.CENTER;
                    removeDocumentParams.weight = 1.0f;
                    removeDocumentImageView.setLayoutParams(removeDocumentParams);
                    LayoutHelper.setDrawable(getContext(), removeDocumentImageView, R.drawable.cancel_icon, R.color.accent);

                    // Any type other than image, audio or video gets the generic file icon.
                    switch (documentType) {
                        case IMAGE:
                            documentIconImageView.setImageResource(R.drawable.image_file_icon);
                            break;
                        case AUDIO:
                            documentIconImageView.setImageResource(R.drawable.audio_file_icon);
                            break;
                        case VIDEO:
                            documentIconImageView.setImageResource(R.drawable.video_file_icon);
                            break;
                        default:
                            documentIconImageView.setImageResource(R.drawable.file_icon);
                            break;
                    }

                    // Nesting is card, then a vertical layout holding the icon/description/remove
                    // row and below it the preview container.
                    documentCardView.addView(FirstlinearLayout);

                    FirstlinearLayout.addView(SecondlinearLayout);
                    FirstlinearLayout.addView(sharedImageLinear);

                    sharedImageLinear.addView(capturedImageView);

                    // A preview is shown only when exactly one document was shared and it is an
                    // image.
                    if (documentsUriSaveList.size() == 1 && documentType.equals(IMAGE)) {
                        MediaStoreHelper.setImageWithCorrectScaleAndRotation(documentPath, capturedImageView);
                        capturedImageView.setImageURI(documentUri);
                        capturedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    documentCardViews.add(documentsCounter, documentCardView);
                    documentDescriptionEditTexts.add(documentsCounter, documentDescriptionEditText);

                    // The tag holds the original index, which stays valid for documentCardViews
                    // because that list never shrinks.
                    removeImages.add(documentsCounter, removeDocumentImageView);
                    removeImages.get(documentsCounter).setTag(documentsCounter);
                    removeImages.get(documentsCounter).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // x begins as the original index and is lowered once for each earlier
                            // removal; for example, removing tag 0 and then tag 2 gives x = 1 for
                            // the second removal, its position in the shortened lists.
                            int x = (int) v.getTag();

                            // The card is only hidden, not removed, which keeps the card list
                            // aligned with the original tags.
                            documentCardViews.get((int) v.getTag()).setVisibility(View.GONE);

                            // Shift the index down for every earlier entry already removed from the lists
                            for (int i = 0; i <= (removedTags.size() - 1); i++) {
                                if (removedTags.get(i) < x)
                                    x--;
                            }
                            // The same index is taken out of every parallel list so that onSave
                            // still pairs each URI with its own name, extension, size and
                            // description field.
                            documentsUriSaveList.remove(x);
                            documentNamesArrayList.remove(x);
                            documentExtensionsArrayList.remove(x);
                            documentSizesArrayList.remove(x);
                            documentDescriptionEditTexts.remove(x);

                            // After the last attachment is removed, the arguments are cleared and
                            // the save switches to adding a job without attachments.
                            if (documentsUriSaveList.size() == 0)
                                removeSharedImage();
                            // Records the index as shifted, not the original tag.
                            removedTags.add(x);

                        }
                    });
                    documentsCounter++;
                }
                // Dismissed after every card is built, so the user cannot edit while attachments
                // load.
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable exception) {
                progressDialog.dismiss();
            }
        };
        // Without storage permission the hosting activity finishes and a toast is shown; no task
        // runs and no cards are built.
        if (!TelephonyHelper.hasStoragePermission(getContext())) {

            getActivity().finish();
            Toast.makeText(getContext(), R.string.access_denied_error, Toast.LENGTH_LONG).show();

        } else {
            MediaStoreHelper mediaStoreHelper = new MediaStoreHelper();

            MediaStoreHelper.ProccessInProgressAsyncTask getDocumentFullPathAsyncTask;
            getDocumentFullPathAsyncTask = mediaStoreHelper.getProccessInProgressAsyncTask(getContext(), documentsUriSaveList,
                    callbackListener);
            progressDialog.show();
            getDocumentFullPathAsyncTask.execute();
        }
    }

    /**
     * Saves from the current field values: in edit mode it updates description and due date, and
     * in add mode it creates the job along one of three paths chosen by ShareFlag.
     */
    @Override
    public void onSave() {

        // Sent before the data is written, and also when a later step fails.
        BroadcastHelper.sendBroadcast(getContext(), SYNC_INTENT_JOBS_CHANGED);

        String JobDescription = descriptionEditText.getText().toString().trim();
        // Starts at the current moment, which is kept if the fields cannot be parsed together, for
        // example when both are empty.
        Date DueOnDateTime = new Date();
        try {
            // The date and time fields hold what the pickers write; both are parsed together. If
            // parsing fails, the current moment from the line above is kept.
            DueOnDateTime = new SimpleDateFormat(DatePickerFragment.DATE_PATTERN + " " + TimePickerFragment.TIME_PATTERN, Locale.US).parse(dueOnDateEditText.getText().toString() + " " + dueOnTimeEditText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The checkbox state goes with the parsed date, so the adapter gets both whether or not a
        // due date is enabled.
        if (job != null) { // Update Mode.

            try {
                jobDataAdapter.updateJobMainDetails(job.get_ID(), JobDescription,
                        dueOnDateCheckBox.isChecked(), DueOnDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Toast.makeText(getActivity(), getResources().getString(R.string.wr) +
                            ": " + job.getJobID() + " "
                            + getResources().getString(R.string.wr_update_successfully),
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Each path relies on isUserEntriesValid having run first, since the validators
                // set selectedLocation and selectedJobType.
                if (ShareFlag == SHARE_WITH_ATTACHMENT) {
                    // Ends up holding the id of the last attachment added, and stays 0 when the
                    // loop does not run.
                    long document_ID = 0;
                    long job_id = jobDataAdapter.addNewJob(selectedJobType, selectedLocation, JobDescription, dueOnDateCheckBox.isChecked(),
                            DueOnDateTime, true);
                    // Each description is read from the field at the same index as the URI, which
                    // holds after removals because both lists lose the same index.
                    for (int i = 0; i <= (documentsUriSaveList.size() - 1); i++) {
                        documentDescriptionsArrayList.add(i, documentDescriptionEditTexts.get(i).getText().toString());
                        document_ID = jobDataAdapter.addNewAttachment(job_id, documentNamesArrayList.get(i),
                                documentDescriptionsArrayList.get(i), documentsUriSaveList.get(i).toString(), documentExtensionsArrayList.get(i),
                                documentSizesArrayList.get(i));

                    }
                    // The success toast and the document transfer request happen only when the
                    // last attachment insert returned a non-zero id.
                    if (document_ID != 0) {
                        DocTransferManager.requestNewDocTransferSync();
                        Toast.makeText(getActivity(), getResources().getString(R.string.wr) +
                                        " " + getResources().getString(R.string.wr_add_successfully),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The new job's details open in a new activity in both shared-document paths.
                    GoToJobDetails(job_id);

                } else if (ShareFlag == SHARE_WITH_NO_ATTACHMENT) {

                    // Reached only after every shared attachment was removed; the job is added
                    // with its attachment flag false.
                    long job_id = jobDataAdapter.addNewJob(selectedJobType, selectedLocation, JobDescription, dueOnDateCheckBox.isChecked(),
                            DueOnDateTime, false);

                    Toast.makeText(getActivity(), getResources().getString(R.string.wr) +
                            " " + getResources().getString(R.string.wr_add_successfully), Toast.LENGTH_SHORT).show();
                    GoToJobDetails(job_id);
                } else if (ShareFlag == SHARE_NONE) {
                    long job_id = jobDataAdapter.addNewJob(selectedJobType, selectedLocation, JobDescription, dueOnDateCheckBox.isChecked(),
                            DueOnDateTime, false);

                    Toast.makeText(getActivity(), getResources().getString(R.string.wr) +
                            " " + getResources().getString(R.string.wr_add_successfully), Toast.LENGTH_SHORT).show();

                    // Result extras carry the new row id as "ID", a job number of 0 and the mode
                    // "ADD".
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ID", job_id);
                    returnIntent.putExtra(BUNDLE_JOBID, 0);
                    returnIntent.putExtra("MODE", "ADD");
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Request sync.
        SyncManager.sendSyncRequest(SyncManager.SYNC_STAGE_JOBS);
    }

    @Override
    public void onCancel() {
    }

    /**
     * Uses the non-short-circuit & so all three validators run and each shows its own error, even
     * when an earlier one fails.
     */
    @Override
    public boolean isUserEntriesValid() {

        return validateDate()
                & validateLocation()
                & validateJobType();
    }

    /**
     * Login is required, while authorization and pre-load checks always pass.
     */
    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public boolean isUserAuthorized(Context context) {
        return true;
    }

    @Override
    public boolean isPreLoadDataValid(Context context) {

        return true;
    }

    /**
     * Private validation methods
     */
    private boolean validateLocation() {
        // Edit mode skips the check because the location field is locked; in add mode the location
        // chosen in the field is read from its tag.
        TextInputLayout inputLayoutLocation = (TextInputLayout) dialogView.findViewById(R.id.input_layout_location);

        if (get_ID() > 0) {
            inputLayoutLocation.setErrorEnabled(false);
            return true;
        } else {
            locationsAutoCompleteTextView.performValidation();
            // This is where selectedLocation gets the value onSave later uses.
            selectedLocation = (Location) locationsAutoCompleteTextView.getTag();

            // Fails when no location object is attached to the field or its text is blank, and
            // then focuses the field with the keyboard.
            if (selectedLocation == null
                    || locationsAutoCompleteTextView.getText() == null
                    || locationsAutoCompleteTextView.getText().toString().trim().isEmpty()) {

                inputLayoutLocation.setError(getString(R.string.missing_location_validation_message));

                LayoutHelper.showKeyboard(getActivity().getWindow(), locationsAutoCompleteTextView);
                return false;
            } else {
                inputLayoutLocation.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Mirrors validateLocation for the job type field and sets selectedJobType for onSave.
     */
    private boolean validateJobType() {
        TextInputLayout inputLayoutRequest = (TextInputLayout) dialogView.findViewById(R.id.input_layout_request);

        if (get_ID() > 0) {
            inputLayoutRequest.setErrorEnabled(false);
            return true;
        } else {
            jobTypesAutoCompleteTextView.performValidation();
            selectedJobType = (JobType) jobTypesAutoCompleteTextView.getTag();

            if (selectedJobType == null
                    || jobTypesAutoCompleteTextView.getText() == null
                    || jobTypesAutoCompleteTextView.getText().toString().trim().isEmpty()) {

                inputLayoutRequest.setError(getString(R.string.missing_request_validation_message));

                LayoutHelper.showKeyboard(getActivity().getWindow(), jobTypesAutoCompleteTextView);
                return false;
            } else {
                inputLayoutRequest.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Fails only when the due-date box is checked and exactly one of date and time is blank; for
     * example, a filled date with an empty time marks the time field and returns false, while both
     * empty or both filled pass.
     */
    private boolean validateDate() {
        boolean isShosen = true;
        TextInputLayout inputLayoutDueOnDate = (TextInputLayout) dialogView.findViewById(R.id.input_layout_due_on_date);
        TextInputLayout inputLayoutDueOnTime = (TextInputLayout) dialogView.findViewById(R.id.input_layout_due_on_time);

        // Trimmed text is tested, so a field holding only spaces counts as empty.
        boolean BothEmpty = (dueOnDateEditText.getText().toString().trim().isEmpty() && dueOnTimeEditText.getText().toString().trim().isEmpty());
        boolean OneEmpty = (dueOnDateEditText.getText().toString().trim().isEmpty() || dueOnTimeEditText.getText().toString().trim().isEmpty());

        // The date field is checked first, so when the date is blank only the date error is set.
        if (OneEmpty && !BothEmpty
                && dueOnDateCheckBox.isChecked()) {

            if (dueOnDateEditText.getText().toString().trim().isEmpty()) {
                isShosen = false;
                inputLayoutDueOnDate.setError(getString(R.string.required_validation_message));
                LayoutHelper.showKeyboard(getActivity().getWindow(), dueOnDateEditText);
            } else {
                isShosen = false;
                inputLayoutDueOnTime.setError(getString(R.string.required_validation_message));
                LayoutHelper.showKeyboard(getActivity().getWindow(), dueOnTimeEditText);
            }
        } else {
            // Any other case clears both errors, including every case where the box is unchecked.
            inputLayoutDueOnDate.setErrorEnabled(false);
            inputLayoutDueOnTime.setErrorEnabled(false);
        }

        return isShosen;
    }

    /**
     * Pads single digits with a leading zero: 7 becomes "07", while 12 and a four-digit year pass
     * through unchanged.
     */
    private String get2DigitsNumber(int number) {
        return (number <= 9) ? ("0" + number) : String.valueOf(number);
    }

    /**
     * Called when the last attachment card has been removed.
     */
    private void removeSharedImage() {
        // Clears every argument, so get_ID, getJobID and getLocation_ID return 0 afterwards and
        // the validators no longer take their edit-mode branch.
        getArguments().clear();
        ShareFlag = SHARE_WITH_NO_ATTACHMENT;
    }

    /**
     * Starts FragmentLoaderActivity hosting a JobDetailsFragment for the given job row id.
     */
    private void GoToJobDetails(long job_id) {

        JobDetailsFragment jobDetailsFragment =
                JobDetailsFragment.newInstance(job_id);

        Intent intent = FragmentLoaderActivity.getIntent(getContext(),
                FragmentLoaderActivity.class, jobDetailsFragment);
        startActivity(intent);

    }

}
