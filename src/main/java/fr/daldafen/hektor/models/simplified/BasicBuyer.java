/*
 * Builds a flat buyer record from one row of a database Cursor and carries it between Android
 * components as a Parcelable. The static from method reads the current row by column name and sets
 * optional columns only when they are present. writeToParcel and the CREATOR then copy the fields
 * in one fixed order. The parcel covers fourteen of the eighteen fields: the four criteria fields
 * are neither written nor read, so they are null on any copy rebuilt from a parcel.
 */
package fr.daldafen.hektor.models.simplified;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class BasicBuyer implements Parcelable {
    public String connections;
    public String externalId;
    public String firstName;
    public String homePhone;
    public String lastName;
    public String mail;
    public String mobilePhone;
    public String photo;
    public String registrationDate;
    public String title;
    public String workPhone;
    public String address;
    public String note;
    public String cityId;
    public String cityNames;
    public String typeNames;
    public String minPrice;
    public String maxPrice;

    /**
     * Reads the row the cursor is already on and does not move it. Columns read straight through
     * getColumnIndex must be in the projection, because a missing one passes index -1 to
     * getString. The optional columns (connections, photo_user and the four criteria columns) are
     * checked first and leave their field null when absent, so one method serves projections with
     * or without them.
     */
    public static BasicBuyer from(Cursor cursor) {
        BasicBuyer basicBuyer = new BasicBuyer();
        basicBuyer.externalId = cursor.getString(cursor.getColumnIndex("external_id"));
        basicBuyer.lastName = cursor.getString(cursor.getColumnIndex("b_last_name"));
        basicBuyer.firstName = cursor.getString(cursor.getColumnIndex("b_first_name"));
        basicBuyer.title = cursor.getString(cursor.getColumnIndex("title"));
        int connectionsIndex = cursor.getColumnIndex("connections");
        if (-1 < connectionsIndex) basicBuyer.connections = cursor.getString(connectionsIndex);
        basicBuyer.registrationDate = cursor.getString(cursor.getColumnIndex("registration_date"));

        basicBuyer.mail = cursor.getString(cursor.getColumnIndex("mail"));
        int photoIndex = cursor.getColumnIndex("photo_user");
        if (-1 < photoIndex) basicBuyer.photo = cursor.getString(photoIndex);
        basicBuyer.mobilePhone = cursor.getString(cursor.getColumnIndex("mobile_phone"));
        basicBuyer.workPhone = cursor.getString(cursor.getColumnIndex("work_phone"));
        basicBuyer.homePhone = cursor.getString(cursor.getColumnIndex("home_phone"));
        basicBuyer.address = cursor.getString(cursor.getColumnIndex("address"));
        // The note field is filled from the column named comment.
        basicBuyer.note = cursor.getString(cursor.getColumnIndex("comment"));
        basicBuyer.cityId = cursor.getString(cursor.getColumnIndex("city_id"));

        // Criteria
        int minPriceColIndex = cursor.getColumnIndex("criteria_min_price");
        // Prices stay strings exactly as stored; no numeric parsing happens here, so a value like
        // "100000" is kept as text.
        if (-1 < minPriceColIndex) basicBuyer.minPrice = cursor.getString(minPriceColIndex);
        int maxPriceColIndex = cursor.getColumnIndex("criteria_max_price");
        if (-1 < maxPriceColIndex) basicBuyer.maxPrice = cursor.getString(maxPriceColIndex);
        int typeNamesColIndex = cursor.getColumnIndex("criteria_type_names");
        if (-1 < typeNamesColIndex) basicBuyer.typeNames = cursor.getString(typeNamesColIndex);
        int cityNamesColIndex = cursor.getColumnIndex("criteria_city_names");
        if (-1 < cityNamesColIndex) basicBuyer.cityNames = cursor.getString(cityNamesColIndex);

        return basicBuyer;
    }

    /**
     * Rebuilds a buyer by reading strings in exactly the order writeToParcel wrote them.
     * Reordering or dropping a read on either side shifts every later value into the wrong field;
     * for example, skipping the firstName read would put homePhone's value into firstName.
     */
    public static Creator<BasicBuyer> CREATOR = new Creator<BasicBuyer>() {
        @Override public BasicBuyer[] newArray(int size) {
            return new BasicBuyer[size];
        }

        @Override public BasicBuyer createFromParcel(Parcel source) {
            BasicBuyer basicBuyer = new BasicBuyer();
            basicBuyer.connections = source.readString();
            basicBuyer.externalId = source.readString();
            basicBuyer.firstName = source.readString();
            basicBuyer.homePhone = source.readString();
            basicBuyer.lastName = source.readString();
            basicBuyer.mail = source.readString();
            basicBuyer.mobilePhone = source.readString();
            basicBuyer.photo = source.readString();
            basicBuyer.registrationDate = source.readString();
            basicBuyer.title = source.readString();
            basicBuyer.workPhone = source.readString();
            basicBuyer.address = source.readString();
            basicBuyer.note = source.readString();
            basicBuyer.cityId = source.readString();
            return basicBuyer;
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen strings, nulls included, in the order createFromParcel reads them. A new
     * field must be added to both methods at the same position.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(connections);
        dest.writeString(externalId);
        dest.writeString(firstName);
        dest.writeString(homePhone);
        dest.writeString(lastName);
        dest.writeString(mail);
        dest.writeString(mobilePhone);
        dest.writeString(photo);
        dest.writeString(registrationDate);
        dest.writeString(title);
        dest.writeString(workPhone);
        dest.writeString(address);
        dest.writeString(note);
        dest.writeString(cityId);
    }
}
