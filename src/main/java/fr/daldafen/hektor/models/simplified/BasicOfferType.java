/*
 * Maps an offer type row to an id and a title and passes it through Parcels. Instances are
 * compared by externalId alone, so two copies of the same type, for example one rebuilt from a
 * parcel, match in lists and hash-based collections.
 */
package fr.daldafen.hektor.models.simplified;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class BasicOfferType implements Parcelable {
    public String externalId;
    public String title;

    public static BasicOfferType from(Cursor offerTypeCursor) {
        BasicOfferType offerType = new BasicOfferType();
        offerType.externalId = offerTypeCursor.getString(offerTypeCursor.getColumnIndex("external_id"));
        // The title field comes from the column called name, not title.
        offerType.title = offerTypeCursor.getString(offerTypeCursor.getColumnIndex("name"));
        return offerType;
    }

    /**
     * Reads externalId and then title, the same order in which writeToParcel writes them.
     */
    public static final Creator<BasicOfferType> CREATOR = new Creator<BasicOfferType>() {
        @Override public BasicOfferType[] newArray(int size) {
            return new BasicOfferType[size];
        }

        @Override public BasicOfferType createFromParcel(Parcel source) {
            BasicOfferType basicProperty = new BasicOfferType();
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
     * Equality depends only on externalId. An instance whose externalId is null equals only
     * itself.
     */
    @Override public boolean equals(Object o) {
        return o == this || (o instanceof BasicOfferType && externalId != null && externalId.equals(((BasicOfferType) o).externalId));
    }

    /**
     * Mirrors equals: equal non-null ids give equal hashes through String.hashCode. A null id
     * falls back to Object's identity hash, which fits equals treating such an instance as equal
     * only to itself.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        if (externalId != null) return externalId.hashCode();
        return result;
    }
}
