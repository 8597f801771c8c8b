/*
 * Holds the metadata of one document attachment as a mutable bean that Jackson fills from JSON and
 * writes back to JSON, using the property names in the annotations such as DocumentID and AddedOn.
 * Besides the JSON fields it carries local-only state, read and written through plain accessors:
 * the document URI, a sync flag and status, a download status and a download reference id. It
 * extends DbModelBase and exposes a Parcelable.Creator, as the other models do.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON properties are skipped rather than failing deserialization. On output Jackson
 * leaves out every property whose value equals the one a default-constructed Document holds, so a
 * documentID of 0 or a null name is not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
public class Document extends DbModelBase implements Serializable
{
    @JsonProperty("DocumentID")
    long documentID;
    @JsonProperty("DocumentType")
    String documentType;
    /**
     * This field has no JsonProperty annotation, so Jackson binds it through getDocumentSize and
     * setDocumentSize under the bean name documentSize. The same holds for the other unannotated
     * fields that have public accessors.
     */
    String DocumentSize;
    @JsonProperty("DocumentName")
    String documentName;
    String documentUri;
    /**
     * The JSON key AddedOn feeds this field, while its accessors are named getCreatedOn and
     * setCreatedOn.
     */
    @JsonProperty("AddedOn")
    private Date CreatedOn;
    @JsonProperty("AddedBy")
    String CreatedBy;
    Boolean IsSynced;
    String SyncStatus;
    @JsonProperty("DocumentDescription")
    String documentDescription;
    String DownloadStatus;

    public String getDocumentSize() {
        return DocumentSize;
    }

    public void setDocumentSize(String documentSize) {
        DocumentSize = documentSize;
    }

    public Document() {
    }



    public long getDocumentID() {
        return documentID;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentID(long documentID) {
        this.documentID = documentID;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentUri() {
        return documentUri;
    }

    public void setDocumentUri(String documentUri) {
        this.documentUri = documentUri;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public Date getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(Date createdOn) {
        CreatedOn = createdOn;
    }

    public Boolean getIsSynced() {
        return IsSynced;
    }

    public void setIsSynced(Boolean isSynced) {
        IsSynced = isSynced;
    }

    public String getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        SyncStatus = syncStatus;
    }

    public String getDocumentDescription() {
        return documentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        this.documentDescription = documentDescription;
    }

    public String getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    /**
     * As a primitive this field reads 0 until it is set, and with NON_DEFAULT inclusion a value of
     * 0 is left out of serialized JSON.
     */
    long DownloadRefID;

    public long getDownloadRefID() {
        return DownloadRefID;
    }

    public void setDownloadRefID(long downloadRefID) {
        DownloadRefID = downloadRefID;
    }

    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document();
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
