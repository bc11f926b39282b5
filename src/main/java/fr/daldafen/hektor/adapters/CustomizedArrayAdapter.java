/*
 * Array adapter that inflates its own row and drop-down views so each can go through the app's
 * dynamic styling and get a lightened background selector in the current color. The constructors
 * keep copies of the layout and text view ids. Both getView and getDropDownView go through
 * createViewFromResource, which reuses convertView when given, finds the TextView, sets its text
 * from formatItemValue, then applies the styles. Subclasses change the displayed text by
 * overriding formatItemValue.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

public class CustomizedArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * The layout inflated for each row. Constructors taking a single id store it here and leave
     * textViewId at 0, so the whole layout is taken to be the TextView.
     */
    protected int layoutId;

    /**
     * Stays 0 until setDropDownViewResource is called; until then drop-down views use the item
     * layout.
     */
    protected int dropDownLayoutId;

    /**
     * 0 means the inflated root itself is the TextView; any other value is looked up inside the
     * layout.
     */
    protected int textViewId;

    public CustomizedArrayAdapter(final Context context, final int textViewResourceId, final T[] objects) {
        super(context, textViewResourceId, objects);
        layoutId = textViewResourceId;
    }

    public CustomizedArrayAdapter(final Context context, final int textViewResourceId, final List<T> objects) {
        super(context, textViewResourceId, objects);
        layoutId = textViewResourceId;
    }

    public CustomizedArrayAdapter(final Context context, final int resource, final int textViewResourceId,
            final T[] objects) {
        super(context, resource, textViewResourceId, objects);
        layoutId = resource;
        textViewId = textViewResourceId;
    }

    public CustomizedArrayAdapter(final Context context, final int resource, final int textViewResourceId,
            final List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        layoutId = resource;
        textViewId = textViewResourceId;
    }

    public CustomizedArrayAdapter(final Context context, final int resource, final int textViewResourceId) {
        super(context, resource, textViewResourceId);
        layoutId = resource;
        textViewId = textViewResourceId;
    }

    public CustomizedArrayAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
        layoutId = textViewResourceId;
    }

    @Override
    public void setDropDownViewResource(final int resource) {
        super.setDropDownViewResource(resource);
        // Recorded so getDropDownView can inflate the drop-down layout through the shared creation
        // path.
        this.dropDownLayoutId = resource;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, layoutId);
    }

    private View createViewFromResource(final int position, final View convertView, final ViewGroup parent,
            final int resource) {
        View result;
        TextView text;
        // Reusing convertView skips inflation. The recycled view still has its text and styles
        // re-applied below.
        if (convertView == null) {
            result = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        } else {
            result = convertView;
        }
        try {
            if (textViewId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) result;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) result.findViewById(textViewId);
            }
        } catch (ClassCastException exception) {
            // A root or child that is not a TextView is reported as an IllegalStateException
            // carrying the original cast error.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", exception);
        }
        T item = getItem(position);
        ViewsUtils.setText(text, formatItemValue(item));
        // Styling runs after the text is set, on every call, so recycled views are restyled with
        // the current color too.
        CustomizationUtils.setDynamicStyles(result);
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(result, currentColor);
        return result;
    }

    /**
     * Subclasses override this to control the label. The base version returns Strings unchanged
     * and calls toString on anything else.
     */
    protected String formatItemValue(T item) {
        String result;
        if (item instanceof String) {
            // If it is already a String, no need to convert it
            result = (String) item;
        } else {
            // Otherwise fallback on the default toString method
            result = item.toString();
        }
        return result;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // With no drop-down resource set, dropDownLayoutId is 0 and the item layout is used. After
        // setDropDownViewResource(r), the layout r is inflated instead.
        return createViewFromResource(position, convertView, parent,
                dropDownLayoutId != 0 ? dropDownLayoutId : layoutId);
    }
}
