/*
 * Builds a seller record from one Cursor row, including a list of Property objects parsed from the
 * text of its property_ids column, and sends it across Parcels. writeToParcel writes twelve
 * strings and then the properties as a Parcelable array. The CREATOR reads them back in the same
 * order. After a round trip, properties is never null: a null list is written as an empty array
 * and read back as an empty ArrayList.
 */
package fr.daldafen.hektor.models.simplified;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BasicSeller implements Parcelable {
    public String externalId;
    public String firstName;
    public String homePhone;
    public String lastName;
    public String mail;
    public String mobilePhone;
    public String registrationDate;
    public String title;
    public String workPhone;
    public String address;
    public String note;
    public String cityId;
    public List<Property> properties;

    /**
     * Reads the current row without moving the cursor. Every column here is looked up without a -1
     * check, so each must be present in the cursor's projection.
     */
    public static BasicSeller from(Cursor sellerCursor) {
        BasicSeller basicSeller = new BasicSeller();
        basicSeller.externalId = sellerCursor.getString(sellerCursor.getColumnIndex("external_id"));
        basicSeller.lastName = sellerCursor.getString(sellerCursor.getColumnIndex("s_last_name"));
        basicSeller.firstName = sellerCursor.getString(sellerCursor.getColumnIndex("first_name"));
        basicSeller.title = sellerCursor.getString(sellerCursor.getColumnIndex("title"));

        String propertyEntities = sellerCursor.getString(sellerCursor.getColumnIndex("property_ids"));
        // Parses only when StringUtils.isEmpty reports non-empty text, using the factory of a new
        // Property. Otherwise properties stays null, which writeToParcel turns into an empty
        // array.
        if (!StringUtils.isEmpty(propertyEntities))
            basicSeller.properties = new Property().getFactory().parseEntities(propertyEntities);


        basicSeller.registrationDate = sellerCursor.getString(sellerCursor.getColumnIndex("registration_date"));
        basicSeller.mail = sellerCursor.getString(sellerCursor.getColumnIndex("mail"));
        basicSeller.mobilePhone = sellerCursor.getString(sellerCursor.getColumnIndex("mobile_phone"));
        basicSeller.workPhone = sellerCursor.getString(sellerCursor.getColumnIndex("work_phone"));
        basicSeller.homePhone = sellerCursor.getString(sellerCursor.getColumnIndex("home_phone"));
        basicSeller.address = sellerCursor.getString(sellerCursor.getColumnIndex("address"));
        basicSeller.note = sellerCursor.getString(sellerCursor.getColumnIndex("comment"));
        basicSeller.cityId = sellerCursor.getString(sellerCursor.getColumnIndex("city_id"));
        return basicSeller;
    }

    public static final Creator<BasicSeller> CREATOR = new Creator<BasicSeller>() {
        @Override public BasicSeller[] newArray(int size) {
            return new BasicSeller[size];
        }

        @Override public BasicSeller createFromParcel(Parcel source) {
            BasicSeller basicSeller = new BasicSeller();
            basicSeller.externalId = source.readString();
            basicSeller.firstName = source.readString();
            basicSeller.homePhone = source.readString();
            basicSeller.lastName = source.readString();
            basicSeller.mail = source.readString();
            basicSeller.mobilePhone = source.readString();
            basicSeller.registrationDate = source.readString();
            basicSeller.title = source.readString();
            basicSeller.workPhone = source.readString();
            basicSeller.address = source.readString();
            basicSeller.note = source.readString();
            basicSeller.cityId = source.readString();
            // Passing Property's class loader lets the parcel recreate Property entries. Each
            // element is then cast to Property, so the array must hold only Property objects.
            Parcelable[] parcelables = source.readParcelableArray(Property.class.getClassLoader());
            // A fresh list is created even when no array comes back, so code using an unparceled
            // seller can iterate properties without a null check.
            basicSeller.properties = new ArrayList<>();
            if (parcelables != null) {
                for (int i = 0; i < parcelables.length; i++) {
                    basicSeller.properties.add((Property) parcelables[i]);
                }
            }
            return basicSeller;
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(externalId);
        dest.writeString(firstName);
        dest.writeString(homePhone);
        dest.writeString(lastName);
        dest.writeString(mail);
        dest.writeString(mobilePhone);
        dest.writeString(registrationDate);
        dest.writeString(title);
        dest.writeString(workPhone);
        dest.writeString(address);
        dest.writeString(note);
        dest.writeString(cityId);
        // Starts as an empty array so that a null list still writes an array. toArray fills a
        // Parcelable[] sized to the list; for example, three properties give a three-element
        // array.
        Parcelable[] parcelables = new Parcelable[0];
        if (properties != null) {
            parcelables = properties.toArray(parcelables);
        }
        dest.writeParcelableArray(parcelables, 0);
    }
}
