/*
 * Specialises the entity details fragment for properties. It requests property details by external
 * ID and resolves attribute descriptors by property parameter name. When its own details request
 * finishes, it reads the JSON structure column to show or hide the hosting activity's mandate
 * price and sector sections. The AdditionalDetailsListener is held only between onResume and
 * onPause, and only when the activity implements that interface.
 */
package fr.daldafen.hektor.fragments.utils;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.PropertyAwareActivity;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract superclass for custom details fragments, representing an UI
 * element used for displaying a property details.
 */
public abstract class PropertyDetailsBaseFragment extends EntityDetailsBaseFragment {

    private AdditionalDetailsListener listener;

    @Override
    protected String invokeDataLoadingRequest(boolean forceRefresh,
            DataAwareActivity context, String externalId) {
        // forceRefresh is not forwarded; true is always passed as the second argument.
        String requestId = context.getPropertyDetails(externalId, true);
        return requestId;
    }

    @Override
    protected AttributeDescriptor getAttributeDescriptorByParamName(
            String paramName) {
        return AttributeDescriptorUtils.getPropertyDescriptorByName(paramName);
    }

    public AdditionalDetailsListener getDetailsListener() {
        return listener;
    }

    public void setDetailsListener(AdditionalDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference while paused means no details callback reaches the activity until
        // onResume sets it again.
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity context = getActivity();
        if (context instanceof AdditionalDetailsListener) {
            this.listener = (AdditionalDetailsListener) context;
        }

    }

    @Override
    public void onFinished(String requestId, Cursor data) {

        super.onFinished(requestId, data);

        // Results of other requests forwarded to this fragment are handled by the superclass
        // alone.
        if (requestId.equals(getDetailsRequestId())) {
            String structureString;

            if (data.getCount() > 0) {

                // We should have a valid cursor at this point
                int structureIndex = data.getColumnIndex(getStructureColumn());

                // Get the JSON representation of the structure for future use
                // with JSONObject methods
                try {
                    structureString = data.getString(structureIndex);

                    // A section is shown when the structure JSON has its tab key at the top level;
                    // for example, a "secteur" key makes the sector VISIBLE, and its absence sets
                    // GONE.
                    JSONObject json = new JSONObject(structureString);

                    FragmentActivity activity = getActivity();
                    // Only activities implementing PropertyAwareActivity receive the flags;
                    // otherwise the JSON is parsed and discarded.
                    if (activity instanceof PropertyAwareActivity) {

                        PropertyAwareActivity context = (PropertyAwareActivity) activity;

                        int priceVisibility = json
                                .has(PropertyDetailsFragmentContract.MANDAT_PRICE_TAB_NAME) ? View.VISIBLE
                                : View.GONE;
                        context.setMandatPriceVisibility(priceVisibility);

                        int sectorVisibility = json
                                .has(PropertyDetailsFragmentContract.SECTOR_TAB_NAME) ? View.VISIBLE
                                : View.GONE;
                        context.setSectorVisibility(sectorVisibility);
                    }

                } catch (JSONException e) {
                    // Text that is not a JSON object fails before either setter is called, so
                    // neither flag is changed.
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // There is not much we could do.
                    // The visibility flags will remain the default one.
                }
            }
        }

    }

}
