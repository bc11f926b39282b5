/*
 * Holds a property's id and title, built from a cursor row by one of two factories and carried
 * through Parcels. The two factories differ only in the spelling of the column names they look up.
 * Unlike BasicOfferType and BasicPropertyType, it keeps Object's identity-based equality.
 */
package fr.daldafen.hektor.models.simplified;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class BasicProperty implements Parcelable {
    public String externalId;
    public String title;

    public static BasicProperty from(Cursor buyerCursor) {
        BasicProperty basicProperty = new BasicProperty();
        basicProperty.externalId = buyerCursor.getString(buyerCursor.getColumnIndex("external_id"));
        basicProperty.title = buyerCursor.getString(buyerCursor.getColumnIndex("title"));
        return basicProperty;
    }

    /**
     * Same mapping as from, but it looks up EXTERNAL_ID and TITLE, for cursors whose columns carry
     * upper-case names.
     */
    public static BasicProperty fromDetails(Cursor buyerCursor) {
        BasicProperty basicProperty = new BasicProperty();
        basicProperty.externalId = buyerCursor.getString(buyerCursor.getColumnIndex("EXTERNAL_ID"));
        basicProperty.title = buyerCursor.getString(buyerCursor.getColumnIndex("TITLE"));
        return basicProperty;
    }

    /**
     * The read order here must match writeToParcel: externalId first, then title.
     */
    public static final Creator<BasicProperty> CREATOR = new Creator<BasicProperty>() {
        @Override public BasicProperty[] newArray(int size) {
            return new BasicProperty[size];
        }

        @Override public BasicProperty createFromParcel(Parcel source) {
            BasicProperty basicProperty = new BasicProperty();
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
}
