/*
 * Base for appointment detail screens that fetch one appointment through the activity's
 * getAppointmentDetails and describe its fields with the appointment descriptors. As each field
 * loads, the start and end date values are captured and kept across recreation through the saved
 * state. When the user edits one of the two dates, generatedEditParams puts the other date, as
 * epoch milliseconds, into the edit params.
 */
package fr.daldafen.hektor.fragments.utils;

import android.database.Cursor;
import android.os.Bundle;

import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;

import org.joda.time.DateTime;

public abstract class AppointmentDetailsBaseFragment extends EntityDetailsBaseFragment {
    private static final String START_DATE_KEY = "start_date";
    /**
     * This is only the saved-state key; the end date field itself is matched by the literal param
     * name "end_date".
     */
    private static final String END_DATE_KEY = "end_date_key";
    private String startDate;
    private String endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(START_DATE_KEY)) {
                startDate = savedInstanceState.getString(START_DATE_KEY);
            }
            if (savedInstanceState.containsKey(END_DATE_KEY)) {
                endDate = savedInstanceState.getString(END_DATE_KEY);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(START_DATE_KEY, startDate);
        outState.putString(END_DATE_KEY, endDate);
    }

    @Override
    protected String invokeDataLoadingRequest(boolean useCache, DataAwareActivity dataContext, String id) {
        String requestId = dataContext.getAppointmentDetails(id);
        return requestId;
    }

    @Override
    protected AttributeDescriptor getAttributeDescriptorByParamName(String paramName) {
        return AttributeDescriptorUtils.getAppointmentDescriptorByName(paramName);
    }

    @Override
    protected void loadFieldData(Cursor data, FieldView field, AttributeDescriptor descriptor) {
        super.loadFieldData(data, field, descriptor);

        String paramName = descriptor.getParamName();
        // START_DATE_KEY doubles as the start date's param name, while the end date is matched by
        // its literal name. In both cases the stored string is the key of the descriptor's single
        // current value.
        if (START_DATE_KEY.equals(paramName)) {
            startDate = descriptor.getSingluarCurrentValue().getKey();
        } else if ("end_date".equals(paramName)) {
            endDate = descriptor.getSingluarCurrentValue().getKey();
        }
    }

    @Override
    protected Bundle generatedEditParams(FieldView field) {
        Bundle result = null;
        DateTime dateTime;

        String name = field.getParamName();

        // Editing the start date sends the loaded end date under "end_date", and editing the end
        // date sends the start date under "start_date". If the other date is empty or not yet
        // loaded, or the field is neither date, the result is null.
        if (START_DATE_KEY.equals(name)) {
            if (!StringUtils.isEmpty(endDate)) {
                dateTime = DateUtils.parseDateTime(endDate);

                result = new Bundle();
                result.putLong("end_date", dateTime.getMillis());
            }
        } else if ("end_date".equals(name)) {
            if (!StringUtils.isEmpty(startDate)) {
                dateTime = DateUtils.parseDateTime(startDate);

                result = new Bundle();
                result.putLong(START_DATE_KEY, dateTime.getMillis());
            }
        }

        return result;
    }
}
