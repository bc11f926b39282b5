/*
 * Base for binders that copy fields of a JSONObject into the child views of a list row. Subclasses
 * implement bind and call the protected helpers. Each helper finds a child view by resource id,
 * reads one key and writes text through ViewsUtils or an image URL through UrlImageViewHelper. No
 * helper keeps state between calls, and a JSON or parse error is printed and leaves the view as it
 * was.
 */
package fr.daldafen.hektor.viewbinders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicJsonBinder implements JsonBinder {

    /**
     * Subclasses fill convertView from data; the caller supplies index and isFirst for the row
     * being bound.
     */
    @Override
    public abstract void bind(View convertView, JSONObject data, int index, boolean isFirst);

    /**
     * Optional second binding pass, empty here so that subclasses override it only when they need
     * it.
     */
    public void asyncBind(View convertView, JSONObject data, int index) {
        // does nothing by default
    }

    /**
     * Hides the view when the value is empty or equals tooltip, so that text is never shown; a
     * missing key throws before any view is touched.
     */
    protected void processHiddenTextValue(View convertView, JSONObject data, int textviewResId, String key, String tooltip) {
        String text;
        try {
            text = data.getString(key);
            // Turns a JSON null into an empty string, so the view is hidden instead of showing
            // text for it.
            if (text == null || data.isNull(key)) {
                text = "";
            }
            ViewsUtils.setText(convertView, textviewResId, text);
            View tv = convertView.findViewById(textviewResId);

            if (tv != null) {
                if (StringUtils.isEmpty(text) || text.equals(tooltip)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void processTextValue(View convertView, JSONObject data, int textviewResId, String key) {
        String text = "";
        if (text != null && data.isNull(key)) {
        }
        // optString alone gives an empty string only for a missing key; the isNull test also
        // covers an explicit JSON null.
        text = data.isNull(key) ? "" : data.optString(key);
        ViewsUtils.setText(convertView, textviewResId, text);
    }

    /**
     * Reads the nested object's "date" field in yyyy-MM-dd HH:mm:ss and shows it as dd/MM/yyyy
     * HH:mm, both in the device locale; a missing key, a non-object value or unparseable text is
     * printed, and the view keeps its old text.
     */
    protected void processPlainDateTimeTextValue(View convertView, JSONObject data, int textviewResId, String key) {
        String text;
        try {
            JSONObject jsonobject = data.getJSONObject(key);
            text = jsonobject.getString("date");
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = originalFormat.parse(text);
            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

            if (text != null && !data.isNull(key)) {
                text = formater.format(date).toString();
            } else {
                text = "";
            }
            ViewsUtils.setText(convertView, textviewResId, text);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same nested object as processTimeTextValue; DateUtils parses it and formats a
     * short date, and a null result becomes empty text.
     */
    protected void processDateTextValue(View convertView, JSONObject data, int textviewResId, String key) {
        String text;
        try {
            JSONObject jsonobject = data.getJSONObject(key);
            DateTime date = DateUtils.parseDateJsonString(jsonobject);
            text = DateUtils.formatShortDate(date);
            if (text == null || data.isNull(key)) {
                text = "";
            }
            ViewsUtils.setText(convertView, textviewResId, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like processDateTextValue, but shows only the time.
     */
    protected void processTimeTextValue(View convertView, JSONObject data, int textviewResId, String key) {
        String text;
        try {
            JSONObject jsonobject = data.getJSONObject(key);
            DateTime date = DateUtils.parseDateJsonString(jsonobject);
            text = DateUtils.formatClassicTime(date);
            if (text == null || data.isNull(key)) {
                text = "";
            }
            ViewsUtils.setText(convertView, textviewResId, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the id resolves to an ImageView; a missing key yields an empty URL
     * that is still handed to the loader.
     */
    protected boolean processPhotoAttributeValue(View convertView, JSONObject data, int textviewResId, String key) {
        boolean success = false;
        String imageUrl = data.optString(key);
        success = setPhotoUrl(convertView, textviewResId, success, imageUrl);
        return success;
    }

    protected boolean setPhotoUrl(View convertView, int resourceId, boolean success, String imageUrl) {
        return setPhotoUrl(convertView, resourceId, success, imageUrl, false);
    }

    /**
     * success is returned unchanged when the view is not an ImageView, so callers pass false to
     * learn whether a load was requested.
     */
    protected boolean setPhotoUrl(View convertView, int resourceId, boolean success, String imageUrl, boolean showProgressBar) {
        View view = convertView.findViewById(resourceId);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;

            UrlImageViewHelper.setUrlDrawable(imageView, imageUrl);
            success = true;
        }
        return success;
    }

    /**
     * formatId must be a string resource with one placeholder; a missing or null value is
     * formatted as an empty string rather than skipped.
     */
    protected void processTextValueFormat(View convertView, JSONObject data, int textviewResId, String key, int formatId) {
        String text;
        text = data.optString(key);
        if (text == null || data.isNull(key)) {
            text = "";
        }
        Context context = convertView.getContext();
        text = context.getString(formatId, text);
        ViewsUtils.setText(convertView, textviewResId, text);
    }

    /**
     * Stores the raw JSON value as the view's tag so the listener can read it back with getTag; a
     * missing attribute is printed and no listener is set.
     */
    protected void processOnClickListener(View convertView, JSONObject data, View.OnClickListener onClickListener,
            int viewId, String jsonAttribute) {
        try {
            Object contactId = data.get(jsonAttribute);
            View view = convertView.findViewById(viewId);
            if (view != null) {
                view.setTag(contactId);
                view.setOnClickListener(onClickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
