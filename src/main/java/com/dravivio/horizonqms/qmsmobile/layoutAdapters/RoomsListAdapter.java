/*
 * Binds Location records to rows of the rooms list. getLayout and getNewViewHolder give
 * ListAdapterBase the row layout and the RoomViewHolder type. onBindViewHolder fills that holder
 * from the Location at the given position: the room name, the guest name or a vacant label, a
 * coloured two-letter housekeeping badge, an optional guest service icon and an occupancy
 * indicator. It then passes the holder to the base class's own binding. For a non-null item every
 * view is set on each bind, for known and unknown values alike, so a reused holder never keeps the
 * previous room's state.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.Location;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

/**
 * Creates a list adapter to manage the rooms list
 */
public class RoomsListAdapter extends ListAdapterBase<RoomsListAdapter.RoomViewHolder, Location> {

    /**
     * Row layout for each room. It must contain every view RoomViewHolder looks up, otherwise the
     * bind below fails on a null view.
     */
    @Override
    protected int getLayout() {
        return R.layout.rooms_list_item;
    }

    @Override
    protected  RoomViewHolder getNewViewHolder(View view) {
        return new RoomViewHolder(view);
    }

    /**
     * A class to hold the view of the room visual item
     */
    public static class RoomViewHolder extends ViewHolderBase {

        private final TextView _id;
        private final TextView roomGuestDetails;
        private final TextView guestDetails;
        private final ImageView housekeepingStatusIcon;
        private final ImageView guestServiceIcon;
        private final ImageView syncIcon;
        private final ImageView roomStatus;

        /**
         * Constructor for the view holder object to hold the room's components
         * @param itemView
         */
        public RoomViewHolder(View itemView) {
            // The base constructor runs first and fills the shared root, swipe and selector
            // layouts before the row-specific views below are found.
            super(itemView);

            /* Link all Ui elements to the view holder */

            _id = itemView.findViewById(R.id._id_text);
            roomGuestDetails = itemView.findViewById(R.id.room_data);
            guestDetails = itemView.findViewById(R.id.guest_data);
            housekeepingStatusIcon = itemView.findViewById(R.id.status_icon);
            guestServiceIcon = itemView.findViewById(R.id.guest_service_icon);
            syncIcon = itemView.findViewById(R.id.sync_icon);
            // The occupancy indicator is the view with id guest_icon, and the location status code
            // in onBindViewHolder shows or hides it.
            roomStatus = itemView.findViewById(R.id.guest_icon);
        }

        /**
         * Required because ViewHolderBase implements View.OnClickListener without an onClick of
         * its own. The empty body means a click through this holder changes nothing here.
         */
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Overriding the view holder logic to set room's properties and information
     * when the list is bind
     * @param holder The view holder object
     * @param position The current item position in the list
     */
    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {

        // Any of the holder's views can give the Context needed for string and colour lookups; the
        // room text view is used here.
        Context context = holder.roomGuestDetails.getContext();

        Location roomLocation = getItem(position);

        // A null item leaves the holder exactly as it was and also skips the base class binding at
        // the end.
        if (roomLocation != null)
        {

            // set room id
            holder._id.setText(roomLocation.get_ID().toString());
            // The record ID is also kept on the holder, so it can be read back later through
            // get_ID.
            holder.set_ID(roomLocation.get_ID());

            // set room code, room name
            String roomGuestDetails = "N/A";
            if (roomLocation.getLocationName() != null) {
                // A missing name shows as N/A rather than leaving the previous room's text in a
                // reused row.
                roomGuestDetails = roomLocation.getLocationName();
            }

            holder.roomGuestDetails.setText(roomGuestDetails);

            // set room guest name
            if (roomLocation.getGuestName() == null || roomLocation.getGuestName().equals("")) {
                // Null and empty names both count as vacant, and the localized vacant label is
                // wrapped in parentheses. A name made only of spaces is not caught and shows as it
                // is.
                holder.guestDetails.setText("(" + context.getString(R.string.vacant_room) + ")");
            } else {
                holder.guestDetails.setText(roomLocation.getGuestName());
            }

            // housekeeping status and icon
            if (roomLocation.getHSKStatus() != null) {
                // The String switch is exact and case-sensitive. For example, "Pickup" gives the
                // label PU in the room_pickup colour, while "pickup" or any unknown text falls to
                // the default, which is drawn the same as Dirty.
                switch (roomLocation.getHSKStatus()) {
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
                        break;
                }
            } else {
                // A null status also shows as Dirty, so every bound room gets a badge.
                holder.housekeepingStatusIcon.setImageDrawable(mDrawableBuilder.build("DI", LayoutHelper.getColor(context, R.color.room_dirty)));
            }

            // room guest service item
            holder.guestServiceIcon.setVisibility(View.GONE);

            // The icon was hidden just before, so only DoNotDisturb and MakeUpRoom make it
            // visible. Any other value matches no case and leaves it hidden, which also clears an
            // icon left over from a recycled row.
            if (roomLocation.getGuestServiceStatus() != null) {
                switch (roomLocation.getGuestServiceStatus()) {
                    case "DoNotDisturb":
                        holder.guestServiceIcon.setImageResource(R.drawable.dnd_icon);
                        holder.guestServiceIcon.setVisibility(View.VISIBLE);
                        break;
                    case "MakeUpRoom":
                        holder.guestServiceIcon.setImageResource(R.drawable.makeup_room_icon);
                        holder.guestServiceIcon.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                holder.guestServiceIcon.setVisibility(View.GONE);
            }

            // room occupancy status
            if (roomLocation.getLocationStatusCode() != null) {
                // Only "O" shows the icon; "V" and any other code hide it.
                switch (roomLocation.getLocationStatusCode()) {
                    case "O":
                        // Occupied
                        holder.roomStatus.setVisibility(View.VISIBLE);
                        break;
                    case "V": // Vacant
                        holder.roomStatus.setVisibility(View.GONE);
                        break;
                    default:
                        holder.roomStatus.setVisibility(View.GONE);
                        break;
                }
            } else {
                // A null code hides the indicator too, so a reused row never keeps the indicator
                // from an occupied room.
                holder.roomStatus.setVisibility(View.GONE);
            }
            // The base class binding runs only after every room view above has been set.
            super.onBindViewHolder(holder, position);
        }
    }
}
