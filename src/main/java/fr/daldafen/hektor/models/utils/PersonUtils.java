/*
 * Builds display strings for people and opens a mail chooser. Full names are built as title, last
 * name, then first name, with each null part turned into an empty string. The phone pick prefers
 * mobile, then work, then home. The BaseContact overloads apply these rules to a contact and
 * return null when the contact is null.
 */
package fr.daldafen.hektor.models.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.utils.StringUtils;

/**
 * Centralize processing of person-related fields.
 * 
 */
public class PersonUtils {
    
    // @formatter:off
    public final static String getFullName(String title, String firstName, String lastName) {
        // Empty parts are still joined. Title "T", first "F" and last "L" give "T L F", while no
        // title gives " L F" with a leading space.
        return TextUtils.join(" ", new Object[] { title == null ? "" : title, lastName == null ? "" : lastName, firstName == null ? "" : firstName });
    }
    public final static String getFullName(String firstName, String lastName) {
        return getFullName(null, firstName, lastName);
    }
    /**
     * Uses first and last name only, so the contact's title is left out.
     */
    public final static String getFullName(BaseContact contact) {
        String name = null;
        if (null != contact) {
            name = getFullName(contact.getFirstName(), contact.getLastName());
        }
        return name;
    }
    // @formatter:on
  
    // @formatter:off
    public final static String getPhone(String mobilePhone, String workPhone, String homePhone) {
        // Returns the first non-empty number in mobile, work, home order, or null when all three
        // are empty.
        String phone = null;
        if (!StringUtils.isEmpty(mobilePhone)) {
            phone = mobilePhone;
        } else if (!StringUtils.isEmpty(workPhone)) {
            phone = workPhone;
        } else if (!StringUtils.isEmpty(homePhone)) {
            phone = homePhone;
        }
        return phone;
    }
    public final static String getMainPhone(BaseContact contact) {
        String phone = null;
        if (null != contact) {
            phone = getPhone(contact.getMobilePhone(), contact.getWorkPhone(), contact.getHomePhone());
        }
        return phone;
    }
    // @formatter:on

    public static void processEmail(Context context, String email, String subject, String body) {
        // The message/rfc822 type asks for apps that handle mail. When no app can take the intent,
        // a short toast is shown instead of letting ActivityNotFoundException escape.
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(Intent.createChooser(i, context.getString(R.string.email_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
        }
    }
}
