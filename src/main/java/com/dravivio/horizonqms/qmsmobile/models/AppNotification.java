/*
 * Holds one notification that is filled either from server JSON or from a local database row, and
 * can be searched by keyword. read takes the next cursor row and readAll repeats it until read
 * returns null. getContentValues writes back the same columns read uses. Title is read from
 * neither the cursor nor written to the row, so it is set only by the constructor or the setter.
 * The server's "Status" key is bound to server_Status, while Status is the value that read and
 * getContentValues move between the object and the Status column.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.utils.DateTimeHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class AppNotification extends DbModelBase implements ISearchable {
/**
 * Class to hold notifications.
 */

    @JsonProperty("ID")
    private Long NotificationID;
    /**
     * Title is not part of the stored row.
     */
    private String Title;
    @JsonProperty("Text")
    private String Text;
    @JsonProperty("Category")
    private String Category;
    @JsonProperty("Notification_Date")
    private Date Notification_Date;
    /**
     * The server status is kept apart from the local Status field and is not stored in the row.
     */
    @JsonProperty("Status")
    private String server_Status;
    private String Status;
    @JsonProperty("Type")
    private String NotificationType;
    @JsonProperty("referanceID")
    private Long referanceID;



    @SuppressWarnings("unused")
    public AppNotification(){
        super();
    }

    /**
     * The NotificationType and server status are left null here. The Status argument sets the
     * local status.
     */
    public AppNotification(Long NotificationID, String Title,  String Text,  String Category, Date Date_notification, String Status, Long referanceID) {
        this();

        this.NotificationID = NotificationID;
        this.Title= Title;
        this.Text = Text;
        this.Category = Category;
        this.Notification_Date = Date_notification;
        this.Status = Status;
        this.referanceID = referanceID;
    }

    /**
     * Advances the cursor one row and returns null when the cursor is null or exhausted; a date
     * that fails to parse is printed and the date is left null.
     */
    public static AppNotification read(Cursor dbCursor){
        AppNotification readItem = null;

        Log.v("AppNotification.read", "Start");

        if (dbCursor != null) {
            if (dbCursor.moveToNext()){
                readItem = new AppNotification();

                readItem.set_ID(dbCursor.getLong(dbCursor.getColumnIndex("_ID")));
                readItem.setNotificationID(dbCursor.getLong(dbCursor.getColumnIndex("NotificationID")));
                readItem.setNotificationType(dbCursor.getString(dbCursor.getColumnIndex("NotificationType")));
                readItem.setText(dbCursor.getString(dbCursor.getColumnIndex("Text")));
                readItem.setCategory(dbCursor.getString(dbCursor.getColumnIndex("Category")));
                try {
                    // The Date column is read as text and parsed by DateTimeHelper.
                    readItem.setDate_notification(DateTimeHelper.getSystemDateTime(dbCursor.getString(dbCursor.getColumnIndex("Date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                readItem.setStatus(dbCursor.getString(dbCursor.getColumnIndex("Status")));
                readItem.setReferanceID(dbCursor.getLong(dbCursor.getColumnIndex("referanceID")));
            }
        }

        return readItem;
    }

    public void setNotificationID(long NotificationID) {
        this.NotificationID= NotificationID;
    }

    public long getNotificationID() {
        return this.NotificationID;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public String getText() {
        return this.Text;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public String getCategory() {
        return this.Category;
    }

    public void setDate_notification(Date Notification_Date) {
        this.Notification_Date = Notification_Date;
    }

    public Date getNotificationDate() {
        return this.Notification_Date;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getStatus() {
        return this.Status;
    }

    public void setReferanceID(Long referanceID) {
        this.referanceID = referanceID;
    }

    public Long getreferanceID() {
        return this.referanceID;
    }

    public void setServerStatus(String server_Status) {
        this.server_Status = server_Status;
    }

    public String getServerStatus() {
        return this.server_Status;
    }

    public void setNotificationType(String Text) {
        this.NotificationType = Text;
    }

    public String getNotificationType() {
        return this.NotificationType;
    }



    /**
     * Writes the same columns that read reads. A null date is stored as the text "NULL", not SQL
     * NULL.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValuesItem = new ContentValues();
        contentValuesItem.put("NotificationID", getNotificationID());
        contentValuesItem.put("NotificationType", getNotificationType());
        contentValuesItem.put("Text", getText());
        contentValuesItem.put("Category", getCategory());
        if (getNotificationDate() != null){
            contentValuesItem.put("Date", DateTimeHelper.getSystemDateTimeString(getNotificationDate()));
        }
        else{
            contentValuesItem.put("Date", "NULL");
        }
        contentValuesItem.put("Status", getStatus());
        contentValuesItem.put("referanceID", getreferanceID());
        return contentValuesItem;
    }


    /**
     * Drains the cursor from its current position and returns an empty list when nothing is left.
     */
    public static ArrayList<AppNotification> readAll(Cursor dbCursor){

        ArrayList<AppNotification> allItems = new ArrayList<>();
        AppNotification readItem = read(dbCursor);

        while (readItem!=null){
            allItems.add(readItem);
            readItem = read(dbCursor);
        }

        return allItems;

    }

    /**
     * Title and text are matched case-insensitively after the keyword is lower-cased, while the
     * date string is matched as it is. For example, the keyword "Pump" becomes "pump" and matches
     * the text "PUMP failure". An empty keyword matches every notification, because the date
     * string defaults to "" and "".contains("") is true.
     */
    @Override
    public boolean isKeywordMatched(String keyword) {
        keyword = keyword != null ? keyword.toLowerCase() : keyword;
        String DateStr = "";
        if (this.getNotificationDate() != null) {
            DateStr = DateTimeHelper.getSystemDateTimeString(this.getNotificationDate());
        }
        return (getTitle() != null && getTitle().toLowerCase().contains(keyword))
                || (getText() != null && getText().toLowerCase().contains(keyword))
                || (DateStr != null && DateStr.contains(keyword));
    }

    /**
     * The Parcelable factory reads nothing and returns a notification with default fields.
     */
    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification();

        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };

}
