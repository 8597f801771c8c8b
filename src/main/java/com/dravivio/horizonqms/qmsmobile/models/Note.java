/*
 * Holds one log note read from JSON, where LogID, ActionDetails and LogTime fill the ID, the text
 * and the creation time; unknown properties are skipped.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class Note extends DbModelBase{
	
	public static final int LENGTH=80;
	@JsonProperty("LogID")
	private Long NoteID;
	@JsonProperty("ActionDetails")
	private String NoteText;
	@JsonProperty("LogTime")
	private Date CreatedOn;

	public String getNoteText() {
		return NoteText;
	}
	public Date getCreatedOn() {
		return CreatedOn;
	}
	public void setCreatedOn(Date createdOn)
	{
		this.CreatedOn = createdOn;
	}
	public void setNoteID(Long noteID)
	{
		this.NoteID=noteID;
	}
	public void setNoteText(String noteText)
	{
		this.NoteText=noteText;
	}
	public Long getNoteID()
	{
		return this.NoteID;
	}
	/**
	 * Overloads setNoteID(Long): a primitive long argument picks this version and is boxed into
	 * the field, while a null can only go through the Long version.
	 */
	public void setNoteID(long noteID) {
		this.NoteID = noteID;
	}
	
	
	@Override
	public ContentValues getContentValues() {
		return null;
	}
	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        public Note createFromParcel(Parcel in) {
            return new Note();
        }
 
        public Note[] newArray(int size) {
        	return new Note[size];
        }
    };
}
