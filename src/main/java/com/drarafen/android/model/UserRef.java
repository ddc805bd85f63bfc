/*
 * Holds the short form of a user as embedded in records and user lists: id, username, image links
 * and the current viewer's follow and fan flags. Instances come from Jackson, from the Parcel
 * constructor, or from a full User through the copying constructor. loadTime marks when the
 * instance was built and is carried through Parcels unchanged. Equality and hashing use id alone,
 * so two copies of one user with different flags are equal.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRef implements Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("username")
    private String username;

    @JsonProperty("image")
    private String imageUrl;

    @JsonProperty("background_image")
    private String backgroundImageUrl;

    @JsonProperty("is_followed_by_me")
    private boolean followedByMe;

    @JsonProperty("is_fanned_by_me")
    private boolean fannedByMe;

    private long loadTime = System.currentTimeMillis();


    public UserRef() {
    }

    /**
     * Copies only id, username and image url from the User; the background image becomes null,
     * both flags become false, and loadTime keeps the construction time.
     */
    public UserRef(User user) {
        this.id = user.getId();
        this.username = user.getUsername();
        this.imageUrl = user.getImageUrl();
        this.backgroundImageUrl = null;
        this.followedByMe = false;
        this.fannedByMe = false;
    }

    protected UserRef(Parcel in) {
        id = in.readLong();
        username = in.readString();
        imageUrl = in.readString();
        backgroundImageUrl = in.readString();
        followedByMe = in.readByte() != 0;
        fannedByMe = in.readByte() != 0;
        loadTime = in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    public boolean isFannedByMe() {
        return fannedByMe;
    }

    public long getLoadTime() {
        return loadTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals a plain UserRef, unlike
        // Record.equals, which uses instanceof.
        if (o == null || getClass() != o.getClass()) return false;

        UserRef userRef = (UserRef) o;

        return id == userRef.id;

    }

    @Override
    public int hashCode() {
        // Same fold as Record.hashCode, so it agrees with equals on id.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(username);
        dest.writeString(imageUrl);
        dest.writeString(backgroundImageUrl);
        dest.writeByte((byte) (followedByMe ? 1 : 0));
        dest.writeByte((byte) (fannedByMe ? 1 : 0));
        dest.writeLong(loadTime);
    }

    public static final Creator<UserRef> CREATOR = new Creator<UserRef>() {
        @Override
        public UserRef createFromParcel(Parcel in) {
            return new UserRef(in);
        }

        @Override
        public UserRef[] newArray(int size) {
            return new UserRef[size];
        }
    };

}
