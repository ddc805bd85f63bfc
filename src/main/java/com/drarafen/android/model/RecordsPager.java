/*
 * Wraps one page of records from JSON together with the RecordsPage that described the request.
 * Jackson fills only the records array, from the "records" key; page is ignored by Jackson and has
 * to be set with setPage. In a Parcel the page comes first, then the array through
 * writeTypedArray, which createTypedArray reads back with Record.CREATOR.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordsPager implements Parcelable {

    @JsonProperty("records")
    private Record[] records;

    @JsonIgnore
    private RecordsPage page;


    public RecordsPager() {
    }

    protected RecordsPager(Parcel in) {
        page = in.readParcelable(RecordsPage.class.getClassLoader());
        records = in.createTypedArray(Record.CREATOR);
    }

    public RecordsPage getPage() {
        return page;
    }

    public void setPage(RecordsPage page) {
        this.page = page;
    }

    /**
     * Returns the array itself, so any change a caller makes to it shows in this pager.
     */
    public Record[] getItems() {
        return records;
    }

    public void setItems(Record[] items) {
        this.records = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(page, flags);
        dest.writeTypedArray(records, flags);
    }

    public static final Creator<RecordsPager> CREATOR = new Creator<RecordsPager>() {
        @Override
        public RecordsPager createFromParcel(Parcel in) {
            return new RecordsPager(in);
        }

        @Override
        public RecordsPager[] newArray(int size) {
            return new RecordsPager[size];
        }
    };
}
