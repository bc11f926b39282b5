/*
 * Binds appointment JSON objects to agenda row views and opens an appointment editor when a row is
 * tapped. bind fills the date, time and type labels from start_date and type, registers this
 * object as the row's click listener and stores the appointment id under the R.id.value tag.
 * onClick reads that tag back and shows an AppointmentDetailsEditFragment under the
 * "large_content" tag, first removing a previous one of that kind.
 */
package fr.daldafen.hektor.viewbinders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.EntityAwareActivity;
import fr.daldafen.hektor.fragments.AppointmentDetailsEditFragment;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.utils.AppointmentTypesUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class SellerAgendaJsonBinder extends BasicJsonBinder implements View.OnClickListener {
    /**
     * Supplies the fragment manager for onClick; when null, clicks do nothing.
     */
    private FragmentActivity activity;

    public SellerAgendaJsonBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bind(View view, JSONObject data, int position, boolean set) {
        String dateString = data.optString("start_date");
        // start_date is parsed once and the same value feeds both the date and the time labels.
        DateTime startTime = DateUtils.parseDateTime(dateString);
        processDate(view, startTime);
        processTime(view, startTime);
        processAppointmentType(view, data);
        view.setOnClickListener(this);
        // The id is stored under the R.id.value key so onClick can recover which appointment the
        // row shows.
        view.setTag(R.id.value, data.optString("id"));
    }

    /**
     * Counts the comma-separated entries in "annonces", e.g. "a,b,c" gives "3"; splitting an empty
     * string yields one element, so the explicit length check is what makes an empty or missing
     * value count as "0".
     */
    public void processPropertiesCount(View view, JSONObject data) {
        String propertiesCount = data.optString("annonces");
        String name = "";
        if (propertiesCount != null) {
            String[] propertiesArray = propertiesCount.split(",");
            int length = propertiesCount.length() == 0 ? 0 : propertiesArray.length;
            name = Integer.toString(length);
        }

        View label = view.findViewById(R.id.propertiesCount);
        if (label instanceof TextView) {
            ViewsUtils.setText((TextView) label, name);
        }
    }

    public void processAppointmentType(View view, JSONObject data) {
        String id = data.optString("type");
        // An unknown type id leaves the type label empty.
        AppointmentType type = AppointmentTypesUtils.findById(id);
        String name = "";
        if (type != null) {
            name = type.getName();
        }

        View label = view.findViewById(R.id.type);
        if (label instanceof TextView) {
            ViewsUtils.setText((TextView) label, name);
        }
    }

    public void processDate(View view, DateTime startTime) {
        String text = DateUtils.formatVerboseDate(startTime);

        View label = view.findViewById(R.id.date);
        if (label instanceof TextView) {
            ViewsUtils.setText((TextView) label, text);
        }
    }

    public void processTime(View view, DateTime startTime) {
        String text = DateUtils.formatClassicTime(startTime);

        View label = view.findViewById(R.id.time);
        if (label instanceof TextView) {
            ViewsUtils.setText((TextView) label, text);
        }
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // An EntityAwareActivity first removes its edit dialogs, before the new editor is
            // added.
            if (activity instanceof EntityAwareActivity) {
                ((EntityAwareActivity) activity).removeEditDialogs(fragmentManager);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ArrayList<String> ids = new ArrayList<String>();
            Object id = v.getTag(R.id.value);
            // Views bound without an id tag have nothing to open, so the click does nothing.
            if (id != null) {
                ids.add(id.toString());
                AppointmentDetailsEditFragment fragment = new AppointmentDetailsEditFragment();
                // The editor gets a single-id list with position 0 and is initialised before it is
                // added.
                fragment.setExternalIds(ids);
                fragment.setSelectedPosition(0);
                fragment.onInit();

                // remove detail fragment if already present
                Fragment prev = fragmentManager.findFragmentByTag("large_content");
                // Only a previous appointment editor under "large_content" is removed, in its own
                // transaction committed before the add; a different fragment under that tag is
                // left in place.
                if (prev != null && prev instanceof AppointmentDetailsEditFragment) {
                    fragmentManager.beginTransaction().remove(prev).commit();
                }
                transaction.add(R.id.content, fragment, "large_content");
                // Adding to the back stack lets the back button remove the editor again.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
