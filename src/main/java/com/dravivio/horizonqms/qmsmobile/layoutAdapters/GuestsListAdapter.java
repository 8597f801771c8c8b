/*
 * Binds GuestLocation rows into guest list items that show the location and guest name, the
 * arrival and departure dates, and a status icon coloured by stay state. onBindViewHolder formats
 * the dates with DateTimeHelper's long localized format. It compares the arrival string with
 * today's to tell a reservation due today from a later one. It ends by calling the base class
 * bind. GuestViewHolder is static and only caches the row's views.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.GuestLocation;
import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.Date;

public class GuestsListAdapter extends ListAdapterBase<GuestsListAdapter.GuestViewHolder, GuestLocation>
{
    private static final String TAG = "GuestListAdapter";

    @Override
    protected int getLayout()
    {
        return R.layout.guest_list_item;
    }

    @Override
    protected GuestViewHolder getNewViewHolder(View view)
    {
        return new GuestViewHolder(view);
    }

    public static class GuestViewHolder extends ViewHolderBase
    {
        private final TextView _idText;
        private final TextView roomIDText;
        private final TextView arrivalDateText;
        private final TextView departureDateText;
        private final ImageView statusIcon;

        public GuestViewHolder(final View itemView)
        {
            super(itemView);
            _idText = (TextView) itemView.findViewById(R.id._id_text);
            roomIDText = (TextView) itemView.findViewById(R.id.guest_data);
            arrivalDateText = (TextView) itemView.findViewById(R.id.guest_arrival_time);
            departureDateText = (TextView) itemView.findViewById(R.id.guest_departure_time);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
        }

        @Override
        public void onClick(View view)
        {

        }
    }

    @Override
    public void onBindViewHolder(GuestViewHolder guestViewHolder, int position)
    {
        GuestLocation currentGuest = getItem(position);
        Context context = guestViewHolder.roomIDText.getContext();
        if (currentGuest != null)
        {
            guestViewHolder.set_ID(currentGuest.get_ID());

            // The label reads "location: guest". A missing location gives "N/A: " and a missing
            // name leaves nothing after the colon. For example, location "101" with no guest name
            // shows "101: ".
            String roomID;
            if (currentGuest.getLocationName() != null)
            {
                roomID = currentGuest.getLocationName() + ": ";
            }
            else
            {
                roomID = "N/A: ";
            }

            if (currentGuest.getGuestName() != null)
            {
                roomID = roomID + currentGuest.getGuestName();
            }

            guestViewHolder.roomIDText.setText(roomID);

            // A missing date becomes an empty string, which also clears any text left over from a
            // recycled row.
            String arrivalDateStr = "";
            if (currentGuest.getArrivalDate() != null)
            {
                arrivalDateStr = DateTimeHelper.getLocalizedLongDateString(context
                        , currentGuest.getArrivalDate());
            }

            // Today is formatted the same way as the arrival date, so the two strings can be
            // compared directly; this compares calendar days as text, not times.
            String todayDateStr = DateTimeHelper.getLocalizedLongDateString(context
                    , new Date());

            guestViewHolder.arrivalDateText.setText(arrivalDateStr);

            String departureDateStr = "";
            if (currentGuest.getDepartureDate() != null)
            {
                departureDateStr = DateTimeHelper.getLocalizedLongDateString(context
                        , currentGuest.getDepartureDate());
            }

            guestViewHolder.departureDateText.setText(departureDateStr);

            if (currentGuest.getGuestStateCode() != null)
            {
                // IN and OUT each get their own colour. R turns due-in when the arrival string
                // equals today's and reserved otherwise. Any other code uses reserved. For
                // example, a reservation arriving today shows due-in, and one arriving tomorrow
                // shows reserved.
                switch (currentGuest.getGuestStateCode())
                {
                    case "IN":
                        LayoutHelper.setDrawable(guestViewHolder.statusIcon.getContext()
                                , guestViewHolder.statusIcon, R.drawable.guest_status_icon, R.color.guest_status_in);
                        break;

                    case "OUT":
                        LayoutHelper.setDrawable(guestViewHolder.statusIcon.getContext()
                                , guestViewHolder.statusIcon, R.drawable.guest_status_icon, R.color.guest_status_out);
                        break;

                    case "R":
                        if (TextUtils.equals(todayDateStr, arrivalDateStr))
                        {
                            LayoutHelper.setDrawable(guestViewHolder.statusIcon.getContext()
                                    , guestViewHolder.statusIcon, R.drawable.guest_status_icon, R.color.guest_status_due_in);
                        }
                        else
                        {
                            LayoutHelper.setDrawable(guestViewHolder.statusIcon.getContext()
                                    , guestViewHolder.statusIcon, R.drawable.guest_status_icon, R.color.guest_status_reserved);
                        }
                        break;

                    default:
                        LayoutHelper.setDrawable(guestViewHolder.statusIcon.getContext()
                                , guestViewHolder.statusIcon, R.drawable.guest_status_icon, R.color.guest_status_reserved);
                        break;
                }
            }
            else
            {
                // A null code is handled before the switch because a switch on a null String
                // throws NullPointerException; it gets the reserved colour, like unknown codes.
                LayoutHelper.setDrawable(guestViewHolder.statusIcon.getContext()
                        , guestViewHolder.statusIcon, R.drawable.guest_status_icon, R.color.guest_status_reserved);
            }


            // The base bind runs last and is reached only for non-null guests.
            super.onBindViewHolder(guestViewHolder, position);
        }
    }

}
