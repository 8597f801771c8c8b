/*
 * Holds one deletion record from the server: the deleted item's ID, its table name, a queue ID and
 * the deletion time, plus a local last-modified date with no JSON key of its own.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class DeletedItem {

	public DeletedItem() {
		super();
	}

	@JsonProperty("ItemID")
	private Long ItemID;
	@JsonProperty("TableName")
	private String TableName;
	/**
	 * The JSON "QueueID" is held in _ID.
	 */
	@JsonProperty("QueueID")
	private Long _ID;

	public void setitemID(Long itemID) {
		this.ItemID = itemID;
	}

	public Long getitemID() {
		return ItemID;
	}

	public String getTableName() {
		return TableName;
	}

	public void setTableName(String tableName) { this.TableName = tableName; }

	public Long get_ID() {
		return _ID;
	}

	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	/**
	 * The JSON "DeletedDateUTC" is stored in the master last-modified date.
	 */
	@JsonProperty("DeletedDateUTC")
	private Date lastModifiedDateUTC_Master;

	public Date getLastModifiedDateUTC_Master() {
		return lastModifiedDateUTC_Master;
	}

	public void setLastModifiedDateUTC_Master(Date lastModifiedDateUTC_Master) {
		this.lastModifiedDateUTC_Master = lastModifiedDateUTC_Master;
	}

	private Date lastModifiedDateUTC_Local;

	public Date getLastModifiedDateUTC_Local() {
		return lastModifiedDateUTC_Local;
	}

	public void setLastModifiedDateUTC_Local(Date lastModifiedDateUTC_Local) {
		this.lastModifiedDateUTC_Local = lastModifiedDateUTC_Local;
	}



}
