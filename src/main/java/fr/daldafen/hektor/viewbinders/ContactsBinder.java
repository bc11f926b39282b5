/*
 * Binds a contact row of a cursor to its list-item views for a SimpleCursorAdapter. When the
 * adapter asks for a handled column's view, setViewValue calls a helper. The helper reads one or
 * more columns of the current row, builds display text or an image URL and writes it. Helpers
 * return true when they have set the view, so the adapter skips its default binding.
 * processConnections also writes into two counter views found through the bound view's parent.
 */
package fr.daldafen.hektor.viewbinders;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Indexes are resolved by name on every call, and a missing column gives -1, which never
     * matches. The b_last_name and s_last_name columns each trigger a helper that also reads the
     * first name and title.
     */
    @Override
    public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {

        boolean result = false;

        final int buyerIndex = cursor.getColumnIndex("b_last_name");
        final int sellerIndex = cursor.getColumnIndex("s_last_name");
        final int phoneIndex = cursor.getColumnIndex("mobile_phone");
        final int connectionsIndex = cursor.getColumnIndex("connections");
        final int propertyIndex = cursor.getColumnIndex("property_ids");
        final int photoIndex = cursor.getColumnIndex("photo_user");
        final int registrationDateIndex = cursor.getColumnIndex("registration_date");
        final int mailIndex = cursor.getColumnIndex("mail");

        if (columnIndex == buyerIndex) {
            result = processBuyerName(view, cursor, buyerIndex);
        } else if (sellerIndex == columnIndex) {
            result = processSellerName(view, cursor, sellerIndex);
        } else if (phoneIndex == columnIndex) {
            result = processPhones(view, cursor, result, phoneIndex);
        } else if (connectionsIndex == columnIndex) {
            result = processConnections(view, cursor);
        } else if (propertyIndex == columnIndex) {
            result = processPropertyIds(view, cursor, propertyIndex);
        } else if (photoIndex == columnIndex) {
            result = processPhotoUser(view, cursor, photoIndex);
        } else if (registrationDateIndex == columnIndex) {
            result = processRegistrationDate(view, cursor, registrationDateIndex);
        } else if (mailIndex == columnIndex) {
            result = processEmail(view, cursor, mailIndex);
        }

        return result;
    }

    private boolean processEmail(final View view, final Cursor cursor, final int mailIndex) {
        boolean result = false;
        // A null column shows as empty text rather than leaving the adapter to bind it.
        final String mail = CursorUtils.getStringWithDefault(cursor, mailIndex, "");

        if (view instanceof TextView) {
            ((TextView) view).setText(mail);
            result = true;
        }
        return result;
    }

    /**
     * The stored registration date string is inserted unchanged into the registration_date_format
     * resource, using the application context rather than the view's.
     */
    private boolean processRegistrationDate(final View view, final Cursor cursor, final int idx){
        boolean result = false;
        final String registrationDateJson = CursorUtils.getStringWithDefault(cursor, idx, "");

        if(view instanceof TextView){
            ((TextView)view).setText(HektorApplication.getContext().getString(R.string.registration_date_format, registrationDateJson));
            result = true;
        }
        return result;
    }

    private boolean processPhotoUser(final View view, final Cursor cursor, final int idx) {
        boolean result = false;
        final String photoUser = CursorUtils.getStringWithDefault(cursor, idx, "");

        // Any ImageView gets the URL, including an empty one from a null column, and the view is
        // reported as handled.
        if (view instanceof ImageView) {
            final ImageView photoView = (ImageView) view;
            UrlImageViewHelper.setUrlDrawable(photoView, photoUser);
            result = true;
        }
        return result;
    }

    /**
     * Counts comma-separated ids: "12,40,7" gives 3 and an empty column gives 0; String.split
     * drops trailing empty pieces, so "12,40," gives 2.
     */
    private boolean processPropertyIds(final View view, final Cursor cursor, final int idx) {
        boolean result = false;
        final String propertiesString = CursorUtils.getStringWithDefault(cursor, idx, "");
        String propertiesCount = "0";
        final boolean isPropertiesEmpty = StringUtils.isEmpty(propertiesString);
        if(!isPropertiesEmpty){
            propertiesCount = Integer.toString(propertiesString.split(",").length);
        }

        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, propertiesCount);
            result = true;
        }
        return result;
    }

    /**
     * Joins title, first name and last name through PersonUtils; a null result is shown as empty
     * text.
     */
    private boolean processBuyerName(final View view, final Cursor cursor, final int idx) {
        boolean result = false;
        final int bFirstNameIdx = cursor.getColumnIndex("b_first_name");
        final int titleIdx = cursor.getColumnIndex("title");
        final String title = CursorUtils.getStringWithDefault(cursor, titleIdx, "");
        final String bFirstName = CursorUtils.getStringWithDefault(cursor, bFirstNameIdx, "");
        final String bLastName = CursorUtils.getStringWithDefault(cursor, idx, "");
        String bName = PersonUtils.getFullName(title, bFirstName, bLastName);

        if (bName == null) {
            bName = "";
        }

        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, bName);
            result = true;
        }
        return result;
    }

    /**
     * Same as the buyer name, but the first name comes from the first_name column instead of a
     * prefixed one.
     */
    private boolean processSellerName(final View view, final Cursor cursor, final int sellerIndex) {
        boolean result = false;
        final int sFirstNameIdx = cursor.getColumnIndex("first_name");
        final int titleIdx = cursor.getColumnIndex("title");
        final String title = CursorUtils.getStringWithDefault(cursor, titleIdx, "");
        final String sFirstName = CursorUtils.getStringWithDefault(cursor, sFirstNameIdx, "");
        final String sLastName = CursorUtils.getStringWithDefault(cursor, sellerIndex, "");
        String sName = PersonUtils.getFullName(title, sFirstName, sLastName);

        if (sName == null) {
            sName = "";
        }

        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, sName);
            result = true;
        }

        return result;
    }

    /**
     * The connections column holds a JSON object of four counts. The untreated agency and network
     * counts add up to the new total, shown in green_counter, and the treated ones add up to the
     * old total, shown in red_counter.
     */
    private boolean processConnections(final View view, final Cursor cursor) {
        boolean result = false;
        final int connectionsIndex = cursor.getColumnIndex("connections");

        // The counters are siblings of the bound view, so they are looked up from its parent, not
        // from the view itself.
        View parentView = (View) view.getParent();
        final String connections = CursorUtils.getStringWithDefault(cursor, connectionsIndex, "");
        final boolean isConnectionEmpty = StringUtils.isEmpty(connections);

        try {
            int newConnections = 0;
            int oldConnections = 0;
            String newConnectionsString;
            String oldConnectionsString;

            // An empty column returns false and leaves both counters' text and visibility as they
            // were.
            if (!isConnectionEmpty) {
                // Malformed JSON throws here, before any counter is changed, and the method
                // returns false.
                JSONObject connectionsJsonObject = new JSONObject(connections);
                if (connectionsJsonObject != null) {
                    newConnections += connectionsJsonObject.optInt("agenceNonTraite", 0);
                    newConnections += connectionsJsonObject.optInt("reseauNonTraite", 0);
                    oldConnections += connectionsJsonObject.optInt("agenceTraite", 0);
                    oldConnections += connectionsJsonObject.optInt("reseauTraite", 0);
                }
                TextView newConnectionsTextView = (TextView) parentView.findViewById(R.id.green_counter);
                TextView oldConnectionsTextView = (TextView) parentView.findViewById(R.id.red_counter);

                // Both counters must exist in the row; otherwise neither is shown or updated and
                // false is returned.
                if (newConnectionsTextView != null && oldConnectionsTextView != null) {
                    newConnectionsTextView.setVisibility(View.VISIBLE);
                    oldConnectionsTextView.setVisibility(View.VISIBLE);

                    // Counts above 99 are capped for display: 80 untreated agency plus 25
                    // untreated network gives 105, shown as 99+.
                    if (newConnections > 99) {
                        newConnectionsString = "99+";
                    } else {
                        newConnectionsString = Integer.toString(newConnections);
                    }
                    if (oldConnections > 99) {
                        oldConnectionsString = "99+";
                    } else {

                        oldConnectionsString = Integer.toString(oldConnections);
                    }

                    ViewsUtils.setText(newConnectionsTextView, newConnectionsString);
                    ViewsUtils.setText(oldConnectionsTextView, oldConnectionsString);

                    result = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shows the number PersonUtils.getPhone picks from the mobile, work and home columns, or empty
     * text if it returns null; the column is always reported as handled.
     */
    private boolean processPhones(final View view, final Cursor cursor, boolean result, final int phoneIndex) {
        final int workPhoneIndex = cursor.getColumnIndex("work_phone");
        final int homePhoneIndex = cursor.getColumnIndex("home_phone");

        String mobilePhone = CursorUtils.getStringWithDefault(cursor, phoneIndex, "");
        final String workPhone = CursorUtils.getStringWithDefault(cursor, workPhoneIndex, "");
        final String homePhone = CursorUtils.getStringWithDefault(cursor, homePhoneIndex, "");

        mobilePhone = PersonUtils.getPhone(mobilePhone, workPhone, homePhone);
        if (mobilePhone == null) {
            mobilePhone = "";
        }
        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, mobilePhone);
        }
        return true;
    }
}
