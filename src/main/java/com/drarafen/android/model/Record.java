/*
 * Holds one record as parsed from JSON by Jackson and lets it pass between Android components as a
 * Parcelable. Jackson fills the fields through the no-argument constructor and the @JsonProperty
 * names, skipping unknown keys, and parses nested objects (links, location, redrop reference,
 * stats, user) into their own model types. The Parcel constructor and writeToParcel must keep the
 * same field order, and both carry loadTime so a parcelled copy keeps its first load moment.
 * Equality and hashing rest on id alone.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Record implements Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("token")
    private String token;

    @JsonProperty("recording")
    private String recordUrl;

    @JsonProperty("background_image")
    private String backgroundImageUrl;

    @JsonProperty("mime_type")
    private String mimeType;

    @JsonProperty("type")
    private String type;

    @JsonProperty("length")
    private int length;

    @JsonProperty("duration")
    private int duration;

    /**
     * Seconds since the epoch as sent in JSON; getCreatedAt and toString scale it by 1000 to
     * milliseconds.
     */
    @JsonProperty("created_at")
    private long createdAt;

    @JsonProperty("title")
    private String title;

    @JsonProperty("urls")
    private RecordLinks links;

    @JsonProperty("text")
    private String text;

    @JsonProperty("location")
    private Location location;

    @JsonProperty("is_liked_by_me")
    private boolean likedByMe;

    @JsonProperty("is_redrop")
    private boolean redrop;

    @JsonProperty("is_redropped_by_me")
    private boolean redropByMe;

    /**
     * Filled from the "redrop_mic" key and stays null when that key is absent; isRedrop is a
     * separate flag read from "is_redrop".
     */
    @JsonProperty("redrop_mic")
    private RedropRef redropInfo;

    @JsonProperty("stats")
    private RecordStats stats;

    @JsonProperty("user")
    private UserRef user;

    private long loadTime = System.currentTimeMillis();

    public Record() {
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public RecordLinks getLinks() {
        return links;
    }

    public String getText() {
        return text;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Converts the stored seconds to milliseconds, e.g. 1500000000 becomes 1500000000000, the unit
     * java.util.Date expects.
     */
    public long getCreatedAt() {
        return createdAt * 1000;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    /**
     * Only this flag changes; the like_count inside stats stays as parsed.
     */
    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public UserRef getUser() {
        return user;
    }

    public void setUser(UserRef user) {
        this.user = user;
    }

    public boolean isRedrop() {
        return redrop;
    }

    public boolean isRedropByMe() {
        return redropByMe;
    }

    public RedropRef getRedropInfo() {
        return redropInfo;
    }

    public RecordStats getStats() {
        return stats;
    }

    public long getLoadTime() {
        return loadTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added on one side only
     * shifts every later read. Booleans come back from single bytes, where any nonzero byte means
     * true.
     */
    protected Record(Parcel in) {
        id = in.readLong();
        token = in.readString();
        recordUrl = in.readString();
        backgroundImageUrl = in.readString();
        mimeType = in.readString();
        type = in.readString();
        length = in.readInt();
        duration = in.readInt();
        createdAt = in.readLong();
        title = in.readString();
        links = in.readParcelable(Location.class.getClassLoader());
        text = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        likedByMe = in.readByte() != 0;
        user = in.readParcelable(UserRef.class.getClassLoader());
        redrop = in.readByte() != 0;
        redropByMe = in.readByte() != 0;
        redropInfo = in.readParcelable(RedropRef.class.getClassLoader());
        stats = in.readParcelable(RecordStats.class.getClassLoader());
        loadTime = in.readLong();
    }

    @Override
    public String toString() {
        // The date part uses %tD %tT in English, giving month/day/two-digit-year and 24-hour time
        // in the default time zone; it also reads the user's id and username.
        return "Record{" +
                "id=" + id +
                ", redrop=" + redrop +
                ", length=" + length +
                ", createdAt=" + String.format(Locale.ENGLISH, "%1$tD %1$tT", new Date(createdAt * 1000)) +
                ", mimeType='" + mimeType + '\'' +
                ", type='" + type + '\'' +
                ", user[" + user.getId() + "]='" + user.getUsername() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Records with the same id are equal whatever their other fields; instanceof lets a
        // subclass equal a Record with that id and makes null never equal.
        return (this == o) || (o instanceof Record && ((Record)o).id == this.id);
    }

    /**
     * From the id alone, as equals is.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing the high half into the low half, e.g. id
        // 4294967297 (high 1, low 1) yields 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor's order; writeParcelable also records each nested
        // object's class so the reader can rebuild it.
        dest.writeLong(id);
        dest.writeString(token);
        dest.writeString(recordUrl);
        dest.writeString(backgroundImageUrl);
        dest.writeString(mimeType);
        dest.writeString(type);
        dest.writeInt(length);
        dest.writeInt(duration);
        dest.writeLong(createdAt);
        dest.writeString(title);
        dest.writeParcelable(links, flags);
        dest.writeString(text);
        dest.writeParcelable(location, flags);
        dest.writeByte((byte) (likedByMe ? 1 : 0));
        dest.writeParcelable(user, flags);
        dest.writeByte((byte) (redrop ? 1 : 0));
        dest.writeByte((byte) (redropByMe ? 1 : 0));
        dest.writeParcelable(redropInfo, flags);
        dest.writeParcelable(stats, flags);
        dest.writeLong(loadTime);
    }

    /**
     * Parcel uses this, and so does RecordsPager through createTypedArray, to rebuild records and
     * to size arrays.
     */
    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
