/*
 * Carries a property external id and a photo Uri between Android components by implementing
 * Parcelable by hand. The CREATOR and writeToParcel must keep the same field order.
 */
package fr.daldafen.hektor.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoDescriptor implements Parcelable {

    public static Parcelable.Creator<PhotoDescriptor> CREATOR = new Parcelable.Creator<PhotoDescriptor>() {

        @Override
        public PhotoDescriptor[] newArray(int size) {
            return new PhotoDescriptor[size];
        }

        @Override
        public PhotoDescriptor createFromParcel(Parcel source) {
            PhotoDescriptor descriptor = new PhotoDescriptor();
            String propertyExternalId = source.readString();
            // A null loader means the default class loader.
            Uri data = source.readParcelable(null);

            descriptor.setPropertyExternalId(propertyExternalId);
            descriptor.setData(data);

            return descriptor;
        }
    };

    private String propertyExternalId;

    private Uri data;

    public String getPropertyExternalId() {
        return propertyExternalId;
    }

    public void setPropertyExternalId(String propertyExternalId) {
        this.propertyExternalId = propertyExternalId;
    }

    public Uri getData() {
        return data;
    }

    public void setData(Uri data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(propertyExternalId);
        out.writeParcelable(data, 0);
    }
}
