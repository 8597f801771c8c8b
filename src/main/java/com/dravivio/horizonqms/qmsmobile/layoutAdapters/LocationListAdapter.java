/*
 * Binds task sheet locations to rows of a recycling list, filling each row with room and guest
 * text, a housekeeping status badge, guest service and occupancy icons, and task counts by status.
 * The holder looks up the row's child views once, and onBindViewHolder then rewrites them for the
 * item at the given position. The task type line comes from TaskSheetDataReader, which gets the
 * location ID together with the task sheet ID and data selector held by this adapter, so those two
 * setters should be called before rows are bound.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetDataReader;
import com.dravivio.horizonqms.qmsmobile.data.dataAdapters.TaskSheetLocationDataSelector;
import com.dravivio.horizonqms.qmsmobile.models.TaskSheetLocation;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

public class LocationListAdapter extends ListAdapterBase<LocationListAdapter.LocationViewHolder, TaskSheetLocation> {

    /**
     * Passed unchanged to TaskSheetDataReader.getTaskSheetLocationTypes for each bound row, and
     * null until its setter runs.
     */
    private TaskSheetLocationDataSelector mTaskSheetLocationDataSelector;

    public TaskSheetLocationDataSelector getTaskSheetLocationDataSelector() {
        return mTaskSheetLocationDataSelector;
    }

    public void setTaskSheetLocationDataSelector(TaskSheetLocationDataSelector taskSheetLocationDataSelector) {
        this.mTaskSheetLocationDataSelector = taskSheetLocationDataSelector;
    }

    /**
     * Task sheet whose location types are read when a row is bound; it is 0 until set.
     */
    private long taskSheetID;

    public long getTaskSheetID() {
        return taskSheetID;
    }

    public void setTaskSheetID(long taskSheetID) {
        this.taskSheetID = taskSheetID;
    }

    private long taskSheetTypeID;

    public long getTaskSheetTypeID() {
        return taskSheetTypeID;
    }

    public void setTaskSheetTypeID(long taskSheetTypeID) {
        this.taskSheetTypeID = taskSheetTypeID;
    }

    /**
     * Holds the child views of one row so binding does not search the view tree each time.
     */
    public static class LocationViewHolder extends ViewHolderBase {

        private final TextView _id;
        private final TextView roomGuestDetails;
        private final ImageView housekeepingStatusIcon;
        private final ImageView guestServiceIcon;
        private final ImageView syncIcon;
        private final ImageView roomStatus;
        private final TextView taskType;

        private final TextView newCount;
        private final TextView startedCount;
        private final TextView finsihedCount;

        /**
         * Each id must exist in task_sheet_locations_list_item, because a missing one leaves its
         * field null and the later setText or setVisibility call on it throws.
         */
        public LocationViewHolder(View itemView) {
            super(itemView);

            _id = (TextView) itemView.findViewById(R.id._id_text);
            roomGuestDetails = (TextView) itemView.findViewById(R.id.room_guest_data);
            housekeepingStatusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
            guestServiceIcon = (ImageView) itemView.findViewById(R.id.guest_service_icon);
            syncIcon = (ImageView) itemView.findViewById(R.id.sync_icon);
            roomStatus = (ImageView) itemView.findViewById(R.id.guest_icon);
            taskType = (TextView) itemView.findViewById(R.id.task_type);

            newCount = (TextView) itemView.findViewById(R.id.task_sheet_new_flag);
            startedCount = (TextView) itemView.findViewById(R.id.task_sheet_started_flag);
            finsihedCount = (TextView) itemView.findViewById(R.id.task_sheet_finished_flag);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Row layout for this adapter, paired with the ids LocationViewHolder looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.task_sheet_locations_list_item;
    }

    @Override
    protected LocationViewHolder getNewViewHolder(View view) {
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int i) {

        // The row's own view supplies the context for strings, colours and the data reader.
        Context context = holder.roomGuestDetails.getContext();


        // A fresh reader is built on every bind and used only for the task type line.
        TaskSheetDataReader taskSheetDataReader = new TaskSheetDataReader(context);
        TaskSheetLocation currentTaskSheetLocation = getItem(i);

        // A null item leaves the row untouched, still showing whatever its previous use put there.
        if (currentTaskSheetLocation != null) {

            holder._id.setText(currentTaskSheetLocation.get_ID().toString());
            // The ID is both shown in the _id text and stored on the holder.
            holder.set_ID(currentTaskSheetLocation.get_ID());

            // Builds the room line from the location name, or "N/A" when it is null, then adds ",
            // " and the guest name when one is present, otherwise the vacant-room string in
            // brackets; location 101 with no guest gives "101 (" + vacant_room + ")".
            String guestDetails = "";
            if (currentTaskSheetLocation.getLocationName() != null)
                guestDetails = currentTaskSheetLocation.getLocationName();
            else
                guestDetails = "N/A";

            if (currentTaskSheetLocation.getGuestName() != null && !currentTaskSheetLocation.getGuestName().equals(""))
                guestDetails = guestDetails + ", " + currentTaskSheetLocation.getGuestName();
            else
                guestDetails = guestDetails + " (" + context.getString(R.string.vacant_room) + ")";

            holder.roomGuestDetails.setText(guestDetails);

            holder.taskType.setText(taskSheetDataReader.getTaskSheetLocationTypes(currentTaskSheetLocation.getLocationID(), getTaskSheetID(), getTaskSheetLocationDataSelector()));

            // Matches the status text exactly and case-sensitively to a two-letter badge and
            // colour; a null status or any unmatched text, such as "clean" in lower case, falls
            // back to the Dirty badge "DI".
            if (currentTaskSheetLocation.getHSKStatus() != null)
                switch (currentTaskSheetLocation.getHSKStatus()) {
                    case "Clean":
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("CL", LayoutHelper.getColor(context, R.color.room_clean)));
                        break;
                    case "Dirty":
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("DI", LayoutHelper.getColor(context, R.color.room_dirty)));
                        break;
                    case "Inspected":
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("IS", LayoutHelper.getColor(context, R.color.room_inspected)));
                        break;
                    case "Pickup":
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("PU", LayoutHelper.getColor(context, R.color.room_pickup)));
                        break;
                    case "Out of Order":
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("OO", LayoutHelper.getColor(context, R.color.room_out_of_order)));
                        break;
                    case "Out of Service":
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("OS", LayoutHelper.getColor(context, R.color.room_out_of_service)));
                        break;
                    default:
                        holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("DI", LayoutHelper.getColor(context, R.color.room_dirty)));
                }
            else
                holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("DI", LayoutHelper.getColor(context, R.color.room_dirty)));

            // Hidden first because holders are reused: only DoNotDisturb or MakeUpRoom set an
            // image and show it, so every other value leaves the icon hidden instead of keeping
            // the previous row's icon.
            holder.guestServiceIcon.setVisibility(View.GONE);
            if (currentTaskSheetLocation.getGuestServiceStatus() != null)
                switch (currentTaskSheetLocation.getGuestServiceStatus()) {
                    case "DoNotDisturb":
                        holder.guestServiceIcon.setImageResource(R.drawable.dnd_icon);
                        holder.guestServiceIcon.setVisibility(View.VISIBLE);
                        break;
                    case "MakeUpRoom":
                        holder.guestServiceIcon.setImageResource(R.drawable.makeup_room_icon);
                        holder.guestServiceIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            else
                holder.guestServiceIcon.setVisibility(View.GONE);

            // "O" shows the icon, and "V", null or any other code hides it.
            if (currentTaskSheetLocation.getLocationStatusCode() != null)
                switch (currentTaskSheetLocation.getLocationStatusCode()) {
                    case "O":
                        holder.roomStatus.setVisibility(View.VISIBLE);
                        break;
                    case "V":
                        holder.roomStatus.setVisibility(View.GONE);
                        break;
                    default:
                        holder.roomStatus.setVisibility(View.GONE);
                }
            else
                holder.roomStatus.setVisibility(View.GONE);

            // Each count badge shows only when its count is non-zero, as the label followed by the
            // count in brackets, so 3 started tasks give the started string plus " (3)"; a zero
            // count hides a badge an earlier row left visible.
            if (currentTaskSheetLocation.getNewTasksCount() == 0)
                holder.newCount.setVisibility(View.GONE);
            else {
                holder.newCount.setVisibility(View.VISIBLE);
                holder.newCount.setText(context.getString(R.string.job_status_new) + " (" + currentTaskSheetLocation.getNewTasksCount() + ")");
            }

            if (currentTaskSheetLocation.getStartedTasksCount() == 0)
                holder.startedCount.setVisibility(View.GONE);
            else {
                holder.startedCount.setVisibility(View.VISIBLE);
                holder.startedCount.setText(context.getString(R.string.started) + " (" + currentTaskSheetLocation.getStartedTasksCount() + ")");
            }

            if (currentTaskSheetLocation.getFinsihedTasksCount() == 0)
                holder.finsihedCount.setVisibility(View.GONE);
            else {
                holder.finsihedCount.setVisibility(View.VISIBLE);
                holder.finsihedCount.setText(context.getString(R.string.job_status_finished) + " (" + currentTaskSheetLocation.getFinsihedTasksCount() + ")");
            }

            // The base class binding runs last, after set_ID has stored this item's ID on the
            // holder.
            super.onBindViewHolder(holder, i);

        }


    }
}
