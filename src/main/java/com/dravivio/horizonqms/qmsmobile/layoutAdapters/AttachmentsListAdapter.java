/*
 * Binds each JobDocument in the list to an attachment row showing an "added on" date, a
 * description, a file-type icon and a download button. onBindViewHolder formats the creation time
 * with DateUtils and resolves the document's type through MediaStoreHelper into the documentType
 * field. It then picks the icon and the button's visibility and enabled state from the document ID
 * and download status. Each download button carries the document's _ID as its tag, so the single
 * click listener given to the constructor can tell which row was pressed. The row layout and
 * holder come from the getLayout and getNewViewHolder overrides.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.JobDocument;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;
import com.dravivio.horizonqms.qmsmobile.utils.MediaStoreHelper;

import java.util.Formatter;

public class AttachmentsListAdapter extends ListAdapterBase<AttachmentsListAdapter.AttachmentViewHolder, JobDocument>
{
    private static final String TAG = "AttachmentListAdapter";


    /**
     * Set during each bind from the row's document type, or to an empty String when that type is
     * null. It must be non-null when the icon switches run, because a switch on a null String
     * throws NullPointerException.
     */
    private String documentType;
    /**
     * These three values are matched against MediaStoreHelper's result in both icon switches; any
     * other value, including the empty string, selects the generic file icon.
     */
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";



    /**
     * One listener is shared by every row's download button; when it is null the bind leaves the
     * buttons' listeners as they were.
     */
    private View.OnClickListener onDownloadClickListener = null;

    public AttachmentsListAdapter(View.OnClickListener onDownloadClickListener)
    {
        this.onDownloadClickListener = onDownloadClickListener;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.attachment_list_item;
    }

    @Override
    protected AttachmentViewHolder getNewViewHolder(View view)
    {
        return new AttachmentViewHolder(view);
    }



    @Override
    public void onBindViewHolder(AttachmentViewHolder attachmentViewHolder, int position)
    {
        // When getItem gives null nothing is bound, so a recycled row keeps the content it showed
        // before.
        JobDocument currentDocument = getItem(position);
        if (currentDocument != null)
        {
            // With no creation date the date text is not set, so a recycled row keeps its previous
            // date.
            if (currentDocument.getCreatedOn() != null)
            {
                StringBuilder builder = new StringBuilder();
                Formatter formatter = new Formatter(builder);
                String formattedDate;
                int flags;
                // A document created today shows only a 24-hour time, such as 14:05; an older one
                // shows an abbreviated month and the day of the month, with no year.
                if (DateUtils.isToday(currentDocument.getCreatedOn().getTime()))
                {
                    flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
                }
                else
                {
                    flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                }

                // Passing the same start and end makes formatDateRange format a single instant;
                // the Formatter writes into a fresh StringBuilder, so each bind starts from empty
                // text.
                formattedDate = DateUtils.formatDateRange(attachmentViewHolder.attachmentDate.getContext(),
                        formatter, currentDocument.getCreatedOn().getTime(),
                        currentDocument.getCreatedOn().getTime(), flags).toString();

                // The localized "added on" prefix and the formatted value are joined with one
                // space.
                attachmentViewHolder.attachmentDate.setText(attachmentViewHolder.attachmentDate.getContext().getString(R.string.added_on) + " " + formattedDate);
            }


            // A null or empty description falls back to the document name.
            if (currentDocument.getDocumentDescription() != null && !currentDocument.getDocumentDescription().equals(""))
                attachmentViewHolder.attachmentDescription.setText(currentDocument.getDocumentDescription());
            else
                attachmentViewHolder.attachmentDescription.setText(currentDocument.getDocumentName());

            // The stored type is passed to MediaStoreHelper as a file extension and comes back as
            // the media category that the switches below compare.
            if (currentDocument.getDocumentType() != null)
                documentType = MediaStoreHelper.getDocumentTypeFromExtension(currentDocument.getDocumentType());
            else
                documentType = "";

            // A document ID of 0 gets an icon tinted with the disabled colour, and the download
            // button is hidden. Any other ID makes the button visible and uses
            // the untinted icon.
            if (currentDocument.getDocumentID() == 0)
            {
                attachmentViewHolder.download.setVisibility(View.GONE);
                switch (documentType)
                {
                    case AUDIO:
                        LayoutHelper.setDrawable(attachmentViewHolder.attachmentIcon.getContext(), attachmentViewHolder.attachmentIcon, R.drawable.audio_file_icon, R.color.disabled_action);
                        break;

                    case IMAGE:
                        LayoutHelper.setDrawable(attachmentViewHolder.attachmentIcon.getContext(), attachmentViewHolder.attachmentIcon, R.drawable.image_file_icon, R.color.disabled_action);
                        break;

                    case VIDEO:
                        LayoutHelper.setDrawable(attachmentViewHolder.attachmentIcon.getContext(), attachmentViewHolder.attachmentIcon, R.drawable.video_file_icon, R.color.disabled_action);
                        break;

                    default:
                        LayoutHelper.setDrawable(attachmentViewHolder.attachmentIcon.getContext(), attachmentViewHolder.attachmentIcon, R.drawable.file_icon, R.color.disabled_action);
                        break;
                }
            }
            else
            {
                attachmentViewHolder.download.setVisibility(View.VISIBLE);
                switch (documentType)
                {
                    case AUDIO:
                        attachmentViewHolder.attachmentIcon.setImageResource(R.drawable.audio_file_icon);
                        break;

                    case IMAGE:
                        attachmentViewHolder.attachmentIcon.setImageResource(R.drawable.image_file_icon);
                        break;

                    case VIDEO:
                        attachmentViewHolder.attachmentIcon.setImageResource(R.drawable.video_file_icon);
                        break;

                    default:
                        attachmentViewHolder.attachmentIcon.setImageResource(R.drawable.file_icon);
                        break;
                }
            }

            // The tag holds the document's _ID, which is the only per-row value the shared click
            // listener can read from the clicked view.
            attachmentViewHolder.download.setTag(currentDocument.get_ID());

            // Any status other than null, "Downloaded" or "Failed" counts as in progress, and the
            // button is disabled and greyed. For example, "Pending" disables it, while "Failed" or
            // a null status leaves it enabled with the primary colour.
            if (currentDocument.getDownloadStatus() != null && !currentDocument.getDownloadStatus().equals("Downloaded") && !currentDocument.getDownloadStatus().equals("Failed"))
            {
                attachmentViewHolder.download.setEnabled(false);
                attachmentViewHolder.download.setBackgroundResource(R.color.disabled_action);
            }
            else
            {
                attachmentViewHolder.download.setEnabled(true);
                attachmentViewHolder.download.setBackgroundResource(R.color.primary);
            }

            // Apply the listener to the button
            if (onDownloadClickListener != null)
                attachmentViewHolder.download.setOnClickListener(onDownloadClickListener);
        }
    }

    /**
     * Looks up the four row views once per holder so that binds can reuse them; as a non-static
     * inner class, each holder keeps a reference to its adapter.
     */
    public class AttachmentViewHolder extends ViewHolderBase
    {
        TextView attachmentDescription;
        TextView attachmentDate;
        Button download;
        ImageView attachmentIcon;

        public AttachmentViewHolder(View itemView)
        {
            super(itemView);
            attachmentDescription = (TextView) itemView.findViewById(R.id.attachment_description);
            attachmentDate = (TextView) itemView.findViewById(R.id.attachment_date);
            download = (Button) itemView.findViewById(R.id.download);
            attachmentIcon = (ImageView) itemView.findViewById(R.id.attachmentIcon);
        }

        @Override
        public void onClick(View view)
        {

        }
    }
}
