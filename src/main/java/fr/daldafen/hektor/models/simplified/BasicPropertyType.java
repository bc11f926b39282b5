/*
 * Maps a property type row to an id and a title, carries it through Parcels and compares instances
 * by externalId alone. For example, two instances both with id "7" are equal and hash alike,
 * whatever their titles.
 */
package fr.daldafen.hektor.models.simplified;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class BasicPropertyType implements Parcelable {
    public String externalId;
    public String title;

    public static BasicPropertyType from(Cursor propertyTypeCursor) {
        BasicPropertyType propertyType = new BasicPropertyType();
        // The title field is read from the column called name.
        propertyType.externalId = propertyTypeCursor.getString(propertyTypeCursor.getColumnIndex("external_id"));
        propertyType.title = propertyTypeCursor.getString(propertyTypeCursor.getColumnIndex("name"));
        return propertyType;
    }

    /**
     * Reads externalId and then title, matching the write order in writeToParcel; swapping either
     * side would exchange the two values.
     */
    public static final Creator<BasicPropertyType> CREATOR = new Creator<BasicPropertyType>() {
        @Override public BasicPropertyType[] newArray(int size) {
            return new BasicPropertyType[size];
        }

        @Override public BasicPropertyType createFromParcel(Parcel source) {
            BasicPropertyType basicProperty = new BasicPropertyType();
            basicProperty.externalId = source.readString();
            basicProperty.title = source.readString();
            return basicProperty;
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(externalId);
        dest.writeString(title);
    }


    /**
     * Matches on externalId only. A null externalId makes the instance equal only to itself.
     */
    @Override public boolean equals(Object o) {
        return o == this || (o instanceof BasicPropertyType && externalId != null && externalId.equals(((BasicPropertyType) o).externalId));
    }

    /**
     * Consistent with equals: a non-null id uses String.hashCode. A null id keeps Object's
     * identity hash, since such an instance equals only itself.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        if (externalId != null) return externalId.hashCode();
        return result;
    }
}
