/*
 * Carries an integer request id and an optional Bundle across Parcel boundaries. Identity rests on
 * the id alone, and equals also accepts any Number holding that id.
 */
package com.pelderix.android.support.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class InternetRequestInfo implements Parcelable
{
	public final int id;

	public final Bundle args;
	
	public InternetRequestInfo(int id, Bundle args)
	{
		this.id = id;
		
		this.args = args;
	}

	public int describeContents()
	{
		return (args != null) ? args.describeContents() : 0;
	}

	public void writeToParcel(Parcel parcel, int flags)
	{
		// The write order, id then Bundle, must match the reads in createFromParcel.
		parcel.writeInt(id);
		parcel.writeBundle(args);
	}
	
	public static final Parcelable.Creator<InternetRequestInfo> CREATOR =
		new Parcelable.Creator<InternetRequestInfo>()
	{
		public InternetRequestInfo createFromParcel(Parcel parcel)
		{
			return new InternetRequestInfo(parcel.readInt(), parcel.readBundle());
		}

		public InternetRequestInfo[] newArray(int size)
		{
			return new InternetRequestInfo[size];
		}
	};
	
	@Override
	public boolean equals(Object o)
	{ 
		if (this == o)
        {
            return true;
        }

        if (o instanceof Number)
		{
			return (id == ((Number)o).intValue());
		}

		if (o instanceof InternetRequestInfo)
		{
			return (id == ((InternetRequestInfo)o).id);
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{ 
		// The hash depends only on id, matching equals among these objects: id 3 gives 93.
		return (31 * id);
    }
}
