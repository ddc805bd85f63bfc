/*
 * Describes a request window for records: optional before and after bounds, a limit and a sort
 * direction, all fixed at construction. It is Parcelable, has no JSON mapping, and RecordsPager
 * keeps one beside its parsed records. Each nullable Long bound is written as an int presence
 * flag, followed by the long only when present.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordsPage implements Parcelable {

    private final Long before;
    private final Long after;
    private final int limit;
    private final boolean orderDesc;

    public RecordsPage(Long before, Long after, int limit, boolean orderDesc) {
        this.before = before;
        this.after = after;
        this.limit = limit;
        this.orderDesc = orderDesc;
    }

    protected RecordsPage(Parcel in) {
        // A flag of 1 means a long follows; e.g. before = 42 is written as 1, 42 and read back as
        // 42, while null is written as 0 alone and read back as null with no long consumed.
        before = in.readInt() == 1 ? in.readLong() : null;
        after = in.readInt() == 1 ? in.readLong() : null;
        limit = in.readInt();
        orderDesc = in.readInt() == 1;
    }

    public Long getBefore() {
        return before;
    }

    public Long getAfter() {
        return after;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isOrderDesc() {
        return orderDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(before != null ? 1 : 0);
        if (before != null) {
            dest.writeLong(before);
        }
        dest.writeInt(after != null ? 1 : 0);
        if (after != null) {
            dest.writeLong(after);
        }
        dest.writeInt(limit);
        // The boolean goes out as an int 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(orderDesc ? 1 : 0);
    }

    public static final Creator<RecordsPage> CREATOR = new Creator<RecordsPage>() {
        @Override
        public RecordsPage createFromParcel(Parcel in) {
            return new RecordsPage(in);
        }

        @Override
        public RecordsPage[] newArray(int size) {
            return new RecordsPage[size];
        }
    };
}
