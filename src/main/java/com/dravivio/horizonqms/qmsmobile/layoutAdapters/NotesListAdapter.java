/*
 * Binds job notes to list rows, each with a header naming the note type or group, the author and a
 * posting time, and the note text below it. Posting times read as a 24-hour time for notes from
 * today and as an abbreviated month and day otherwise. Text that LayoutHelper expects to run past
 * two lines starts clipped to two lines with an ellipsis, and the row's show and hide buttons
 * switch between full and clipped text; this state lives only in the views, so rebinding a row
 * collapses it again.
 */
package com.dravivio.horizonqms.qmsmobile.layoutAdapters;

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.models.JobNote;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.Formatter;

public class NotesListAdapter extends ListAdapterBase<NotesListAdapter.NoteViewHolder, JobNote> {
    private static final String TAG = "NotesListAdapter";

    public static class NoteViewHolder extends ViewHolderBase {

        private final TextView noteTypeTv;
        private final TextView postedOnTv;
        private final TextView noteTextTv;
        private final ImageButton show;
        private final ImageButton hide;

        public NoteViewHolder(View v) {


            super(v);
            noteTypeTv = (TextView) v.findViewById(R.id.note_type);
            postedOnTv = (TextView) v.findViewById(R.id.note_posted_on);
            noteTextTv = (TextView) v.findViewById(R.id.note_text);
            show = (ImageButton) v.findViewById(R.id.show_icon);
            hide = (ImageButton) v.findViewById(R.id.hide_icon);
        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.note_list_item;
    }

    @Override
    protected NoteViewHolder getNewViewHolder(View view) {
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int i) {
        JobNote currentNote = getItem(i);
        if (currentNote != null) {
            // Stays empty when the note has no creation time, so the header ends in an empty
            // coloured part.
            String postedOnStr = "";
            if (currentNote.getCreatedOn() != null) {
                StringBuilder dateHeaderBuilder = new StringBuilder();
                Formatter dateHeaderFormatter = new Formatter(dateHeaderBuilder);

                int flags;

                // formatDateRange with equal start and end formats that single instant; today
                // gives a time such as 14:05, older notes a month and day with no year.
                if (DateUtils.isToday(currentNote.getCreatedOn().getTime())) {
                    flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
                } else {
                    flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                }
                postedOnStr = DateUtils.formatDateRange(holder.postedOnTv.getContext(), dateHeaderFormatter, currentNote.getCreatedOn().getTime(),
                        currentNote.getCreatedOn().getTime(), flags
                ).toString();

            }
            holder.postedOnTv.setText(postedOnStr);

            // Null text, group and type codes become empty strings so the comparison and
            // concatenations below always have a value.
            String noteTextStr = "";
            if (currentNote.getNoteText() != null)
                noteTextStr = currentNote.getNoteText();
            String noteGroupCode = "";
            if (currentNote.getNoteGroupCode() != null)
                noteGroupCode = currentNote.getNoteGroupCode();

            String noteTypeCode = "";
            if (currentNote.getNoteTypeCode() != null)
                noteTypeCode = currentNote.getNoteTypeCode();

            int primaryDark = ContextCompat.getColor(holder.noteTextTv.getContext(), R.color.primary_dark);
            int secondary200 = ContextCompat.getColor(holder.noteTextTv.getContext(), R.color.accent2);
            // Notification notes show only the group name and time, while every other note shows
            // its type code, author and time, each part coloured through an HTML font tag built
            // from the resolved colour ints.
            if (noteGroupCode.equals("NOTIFICATION"))
                holder.noteTypeTv.setText(Html.fromHtml(noteGroupCode + " - <font color=" + secondary200 + ">" + postedOnStr + "</font>"));
            else
                holder.noteTypeTv.setText(Html.fromHtml(noteTypeCode + " - <font color=" + primaryDark + ">" + currentNote.getCreatedBy() + "</font> - <font color=" + secondary200 + ">" + postedOnStr + "</font>"));
            holder.noteTextTv.setText(noteTextStr);

            if (noteTextStr != null) {

                holder.noteTypeTv.measure(0, 0);

                // The line estimate decides whether the expand controls appear; two lines or fewer
                // hides both buttons.
                if (LayoutHelper.getTextExpectedNumberOfLines(holder.noteTextTv.getContext(),
                        holder.noteTextTv.getText().toString(), holder.noteTextTv.getTextSize()) > 2) {

                    // Starts collapsed: show is visible, hide is invisible but keeps its space,
                    // and the text is cut to two lines.
                    holder.show.setVisibility(View.VISIBLE);
                    holder.hide.setVisibility(View.INVISIBLE);
                    holder.noteTextTv.setMaxLines(2);
                    holder.noteTextTv.setEllipsize(TextUtils.TruncateAt.END);
                    // Listeners are set on each bind, replacing those from the holder's previous
                    // item; they close over this holder, so they act on whatever it shows when
                    // tapped.
                    holder.show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("Show button");
                            holder.show.setVisibility(View.INVISIBLE);
                            holder.hide.setVisibility(View.VISIBLE);
                            holder.noteTextTv.setMaxLines(Integer.MAX_VALUE);
                        }
                    });

                    // Collapsing also fixes a minimum of two lines and a maximum width of 17 ems,
                    // which the first collapsed state set above does not apply.
                    holder.hide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("Hide button");
                            holder.hide.setVisibility(View.INVISIBLE);
                            holder.show.setVisibility(View.VISIBLE);
                            holder.noteTextTv.setMaxLines(2);
                            holder.noteTextTv.setMinLines(2);
                            holder.noteTextTv.setMaxEms(17);
                            holder.noteTextTv.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    });
                } else {
                    holder.show.setVisibility(View.GONE);
                    holder.hide.setVisibility(View.GONE);
                }
            }
        }
    }
}
