/*
 * Shows a property's photo tab: a main image, a strip of thumbnails, a performance image, a static
 * map of the location, and one row per section of additional details, all filled from the details
 * cursor passed to onFinished. Only the cursor whose request key matches the current details
 * request id is handled here. onMoveUp and onMoveDown replace that id with a reorder request, so
 * the refreshed cursor rebuilds the gallery. Thumbnail clicks swap the main image and keep its Uri
 * across state saves, while taps on the main image go to a PhotoDetailsListener taken from the
 * host activity in onResume and dropped in onPause. Swipes are caught across the whole container
 * tree, and a right swipe pops the fragment off the back stack.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.PhotosAdapter;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.utils.PhotoDetailsListener;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.ColorUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.utils.SlideAnimationsUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.PhotoItemListener;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPhotosFragment extends PropertyDetailsBaseFragment
    implements
        AdapterView.OnItemClickListener, PhotoItemListener {

    /**
     * Bundle key under which the current main image Uri is written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String IMAGE_URI_KEY = "image_uri";
    /**
     * Template filled in onFinished with, in order, latitude and longitude for the center, width
     * and height in pixels, the marker color, then latitude and longitude again for the marker;
     * each doubled %% becomes a literal percent, so %7C stays in the URL as an encoded separator.
     */
    private static final String STATIC_MAP_FORMAT =
        "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=14&size=%sx%s&sensor=true&markers=color:0x%s%%7Clabel:H%%7C%s,%s&key=YOUR_API_KEY";
    /**
     * Set only between onResume and onPause, so main image taps while the fragment is paused do
     * nothing.
     */
    private PhotoDetailsListener listener;
    /**
     * Uri of the photo shown in the main image; null until a thumbnail is chosen or saved state
     * restores it.
     */
    private Uri imageUri;
    /**
     * Tag marking the FieldView rows built by createAdditionalDetailsButtons, so onClick can tell
     * them apart from other clickable views.
     */
    private static final String ADDITIONAL_DETAILS_TAG = "additional_details";

    public PropertyPhotosFragment() {
        setCacheSupported(false);
    }

    public PhotoDetailsListener getMainDetailsListener() {
        return listener;
    }

    public void setMainDetailsListener(PhotoDetailsListener mainDetailsListener) {
        this.listener = mainDetailsListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.property_photo;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and taken again from the activity in onResume, so no listener is held while
        // the fragment is not in the foreground.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start there is no bundle and imageUri stays null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IMAGE_URI_KEY)) {
                imageUri = savedInstanceState.getParcelable(IMAGE_URI_KEY);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(IMAGE_URI_KEY, imageUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // The activity becomes the listener or gets its header title set only when it implements
        // the matching type; otherwise that step is skipped.
        if (activity instanceof PhotoDetailsListener) {
            listener = (PhotoDetailsListener) activity;
        }
        if (activity instanceof CustomizedActivity) {
            CustomizedActivity customActivity = (CustomizedActivity) activity;
            customActivity.setHeaderTitle(R.string.photos_tab_title);
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View publicButton = view.findViewById(R.id.publicButton);
        publicButton.setOnClickListener(this);
        View privateButton = view.findViewById(R.id.privateButton);
        privateButton.setOnClickListener(this);
        // The private button starts disabled, and performClick runs the public branch of onClick,
        // so the public button begins selected and unclickable.
        privateButton.setEnabled(false);
        publicButton.performClick();
        View image = view.findViewById(R.id.main_image);
        image.setOnClickListener(this);
        return view;
    }

    @Override
    protected void setTouchListener(View v, View.OnTouchListener touchListener) {
        // Installs the same listener on this view and, recursively, on every descendant, so a
        // swipe is seen wherever the touch lands; a group with two children that each hold one
        // child gets it on all five views.
        v.setOnTouchListener(touchListener);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            final int length = group.getChildCount();
            for (int i = 0; i < length; i++) {
                View child = group.getChildAt(i);
                setTouchListener(child, touchListener);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwipeTouchListener touchListener =
            new SwipeTouchListener(getActivity());
        touchListener.setListener(this);
        // Applied from the parent container downward, so swipes anywhere in the containing layout
        // reach this fragment.
        View parent = (View) view.getParent();
        setTouchListener(parent, touchListener);
        onInit();
    }

    @Override
    public void onFinished(String requestKey, Cursor cursor) {
        super.onFinished(requestKey, cursor);
        // Other finished requests are left to the base class; this tab is filled only for the
        // current details request, when the cursor has a first row and the fragment still has an
        // activity.
        if (requestKey != null && requestKey.equals(getDetailsRequestId())) {
            Context context = getActivity();
            if (cursor.moveToFirst() && context != null) {
                createAdditionalDetailsButtons(cursor);
                View view = getView();
                if (view != null) {
                    ImageView performanceImage =
                        (ImageView) view.findViewById(R.id.performanceImage);
                    if (performanceImage != null) {
                        int performanceImageCI =
                            cursor
                                .getColumnIndex("performance_image");
                        String pImageUrl =
                            cursor.getString(performanceImageCI);
                        UrlImageViewHelper.setUrlDrawable(performanceImage,
                            pImageUrl);
                    }
                    ImageView locationImage =
                        (ImageView) view.findViewById(R.id.locationImage);
                    if (locationImage != null) {
                        int latitudeCI =
                            cursor.getColumnIndex("LATITUDE");
                        int longitudeCI =
                            cursor.getColumnIndex("LONGITUDE");
                        String latitude = cursor.getString(latitudeCI);
                        String longitude = cursor.getString(longitudeCI);
                        // Before layout the width or height can still be 0; each missing side
                        // falls back to 200dp in pixels, for example 400 at a density of 2.0, so
                        // the map request always carries a positive size.
                        int imageWidth = locationImage.getWidth();
                        int imageHeight = locationImage.getHeight();
                        if (imageWidth <= 0) {
                            Resources res = getResources();
                            DisplayMetrics metrics = res.getDisplayMetrics();
                            imageWidth =
                                (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 200, metrics);
                        }
                        if (imageHeight <= 0) {
                            Resources res = getResources();
                            DisplayMetrics metrics = res.getDisplayMetrics();
                            imageHeight =
                                (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 200, metrics);
                        }
                        ColorStateList color =
                            CustomizationUtils.getCurrentColor();
                        // The map marker takes the current customization color.
                        String colorStr = ColorUtils.formatColor(color);
                        String mapUrl =
                            String.format(STATIC_MAP_FORMAT, latitude,
                                longitude, imageWidth, imageHeight, colorStr,
                                latitude, longitude);
                        UrlImageViewHelper.setUrlDrawable(locationImage,
                            mapUrl);
                    }
                }
                int photosCI =
                    cursor.getColumnIndex("PHOTOS");
                // An empty string skips parsing and leaves the gallery as it was; a parse failure
                // is printed and also leaves it unchanged.
                String photosStr = CursorUtils.getStringWithDefault(cursor, photosCI, "");
                if (!StringUtils.isEmpty(photosStr)) {
                    SerializableFactory<Photos> factory =
                        new Photos().getFactory();
                    try {
                        Photos photos = factory.parseEntity(photosStr);
                        if (view != null) {
                            AdapterView<PhotosAdapter> pictures =
                                (AdapterView<PhotosAdapter>) view
                                    .findViewById(R.id.photos);
                            PhotosAdapter adapter =
                                new PhotosAdapter(getActivity(), photos);
                            adapter.setListener(this);
                            pictures.setAdapter(adapter);
                            pictures.setOnItemClickListener(this);
                            // Fills the main image with position 0 at once by calling the click
                            // handler directly, with no item view.
                            onItemClick(pictures, null, 0, 0);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected List<Integer> getFieldIds() {
        return null;
    }

    @Override
    protected String getSectionName() {
        return null;
    }

    @Override
    protected String getStructureColumn() {
        return "STRUCTURE";
    }

    @Override
    protected String getTabName() {
        // Key of the structure object read in createAdditionalDetailsButtons, and the tab name
        // sent with additional details selections.
        return "secteur";
    }

    @Override
    protected String getEditabilityColumnName() {
        return "mode";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        Adapter adapter = parent.getAdapter();
        // Clicks from any adapter other than PhotosAdapter are ignored.
        if (adapter instanceof PhotosAdapter) {
            PhotosAdapter photosAdapter = (PhotosAdapter) adapter;
            String pictureId = photosAdapter.getItem(position);
            String folder = photosAdapter.getPhotos().getFolder();
            View v = getView();
            if (v != null) {
                ImageView mainImage =
                    (ImageView) v.findViewById(R.id.main_image);
                // Built from the photos folder and the picture id at the clicked position, then
                // kept so main image taps and saved state reuse it.
                imageUri = PropertyUtils.createPhotoUri(folder, pictureId);
                UrlImageViewHelper.setUrlDrawable(mainImage, imageUri.toString());
            }
        }
    }

    @Override
    public void onMoveUp(int position) {
        FragmentActivity activity = getActivity();
        // Acts only when selectedPosition indexes into the inherited externalIds list; the
        // returned request id becomes the details request id, so onFinished handles the result and
        // reloads the tab.
        if (externalIds != null && externalIds.size() > selectedPosition
            && selectedPosition >= 0) {
            String externalId = externalIds.get(selectedPosition);
            if (activity instanceof DataAwareActivity) {
                DataAwareActivity dataActivity = (DataAwareActivity) activity;
                String requestId =
                    dataActivity.moveUpPhoto(externalId,
                        Integer.toString(position));
                setDetailsRequestId(requestId);
            }
        }
    }

    @Override
    public void onMoveDown(int position) {
        FragmentActivity activity = getActivity();
        // Same guard and flow as onMoveUp, passing position + 1 to moveUpPhoto.
        if (externalIds != null && externalIds.size() > selectedPosition
            && selectedPosition >= 0) {
            String externalId = externalIds.get(selectedPosition);
            if (activity instanceof DataAwareActivity) {
                DataAwareActivity dataActivity = (DataAwareActivity) activity;
                String requestId =
                    dataActivity.moveUpPhoto(externalId,
                        Integer.toString(position + 1));
                setDetailsRequestId(requestId);
            }
        }
    }

    @Override
    public void onLeftSwipe() {
    }

    @Override
    public void onRightSwipe() {
        // Starts the slide-out animation on this fragment's view and pops the back stack right
        // away, returning to the previous fragment.
        Animation outToLeftAnimation =
            SlideAnimationsUtils.getOutToRightAnimation();
        View view = getView();
        view.startAnimation(outToLeftAnimation);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        // The public and private buttons act as a pair: the tapped one becomes selected and
        // unclickable, and the other is deselected and made clickable again.
        int id = v.getId();
        switch (id) {
            case R.id.publicButton:
                View view = getView();
                if (view != null) {
                    View privateButton = view.findViewById(R.id.privateButton);
                    privateButton.setSelected(false);
                    privateButton.setClickable(true);
                }
                v.setSelected(true);
                v.setClickable(false);
                break;
            case R.id.privateButton:
                view = getView();
                if (view != null) {
                    View publicButton = view.findViewById(R.id.publicButton);
                    publicButton.setSelected(false);
                    publicButton.setClickable(true);
                }
                v.setSelected(true);
                v.setClickable(false);
                break;
            case R.id.main_image:
                // Passes the current main image Uri to the activity listener when one is attached.
                if (listener != null) {
                    listener.onImageSelected(imageUri);
                }
                break;
            default:
                Object tag = v.getTag();
                // Tagged rows report their section id, stored as the descriptor's param name,
                // together with this tab's name; every other view falls through to the base class.
                if (ADDITIONAL_DETAILS_TAG.equals(tag)) {
                    FieldView field = (FieldView) v;
                    AttributeDescriptor descriptor = field.getDescriptor();
                    String sectionName = descriptor.getParamName();
                    if (getDetailsListener() != null) {
                        getDetailsListener().onAdditionalDetailsSelected(
                            getTabName(), sectionName);
                    }
                }
                else {
                    super.onClick(v);
                }
                break;
        }
    }

    /**
     * Rebuilds the additional details container from the STRUCTURE column's JSON, turning each key
     * of the object under getTabName into one clickable FieldView labelled from its parsed
     * FieldCollection.
     */
    protected void createAdditionalDetailsButtons(Cursor cursor) {
        ViewGroup additionalDetails =
            getView() == null ? null
                : (ViewGroup) getView().findViewById(R.id.additionalDetails);
        if (additionalDetails != null) {
            // Cleared first so a repeated cursor delivery replaces the rows instead of appending
            // duplicates.
            additionalDetails.removeAllViews();
            int stuctureCI = cursor.getColumnIndex(getStructureColumn());
            String stuctureStr = cursor.getString(stuctureCI);
            try {
                JSONObject structure = new JSONObject(stuctureStr);
                JSONObject fields = structure.getJSONObject(getTabName());
                JSONArray sections = fields.names();
                // names() gives null for an empty object, which here means zero sections and an
                // empty container.
                final int length = sections == null ? 0 : sections.length();
                LayoutInflater inflater =
                    LayoutInflater.from(getActivity());
                boolean first = true;
                for (int i = 0; i < length; i++) {
                    String sectionID = sections.getString(i);
                    JSONObject section = fields.getJSONObject(sectionID);
                    FieldCollection fieldColection =
                        new FieldCollection().getFactory()
                            .parseEntity(section);
                    AttributeDescriptor descriptor =
                        new AttributeDescriptor();
                    descriptor.setLabel(fieldColection.getLabel());
                    descriptor.setParamName(sectionID);
                    FieldView field = new FieldView(getActivity());
                    field.setDescriptor(descriptor);
                    field.setOnClickListener(this);
                    field.setTag(ADDITIONAL_DETAILS_TAG);
                    // Separators go only between rows, so three sections give field, separator,
                    // field, separator, field.
                    if (first) {
                        first = false;
                    }
                    else {
                        View separator =
                            inflater.inflate(
                                R.layout.export_horizontal_separator,
                                additionalDetails, false);
                        additionalDetails.addView(separator);
                    }
                    additionalDetails.addView(field);
                }
            }
            catch (JSONException e) {
                // A JSON error stops the loop at that section; rows already added stay in place.
                e.printStackTrace();
            }
        }
    }
}
