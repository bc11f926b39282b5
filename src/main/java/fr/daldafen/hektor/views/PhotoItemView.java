package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.views.utils.PhotoItemListener;

/**
 * View for the property photo in the photo list
 */
public class PhotoItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Both stay unset until setPhotos() and setPosition() are called. init() shows an image only
     * once photos is non-null.
     */
    private Photos photos;
    private int position;

    /**
     * Listener fired when the user want to move the photo up/down
     */
    private PhotoItemListener listener;

    public PhotoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initLayout() must come first, because init() looks up R.id.image in the inflated layout.
        // At construction photos is still null, so no image loads; init() has to be called again
        // after setPhotos() and setPosition().
        initLayout();
        init();
    }

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
        init();
    }

    public PhotoItemView(Context context) {
        super(context);
        initLayout();
        init();
    }

    /**
     * Layout the view
     */
    public void initLayout() {

        // Inflate view from layout
        LayoutInflater.from(getContext()).inflate(R.layout.photos_list_item, this);

        final View arrowUp = findViewById(R.id.arrowUp);
        arrowUp.setOnClickListener(this);

        final View arrowDown = findViewById(R.id.arrowDown);
        arrowDown.setOnClickListener(this);
    }

    /**
     * Initialize the view and show the image.
     */
    public void init() {
        // screen_type is a string resource that can differ by configuration qualifier. Only
        // "phone" gets the image background.
        String type = getContext().getString(R.string.screen_type);
        if ("phone".equals(type)) {
            setBackgroundResource(R.drawable.image_background);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }

        // This padding is set after the background override has applied initPadding(), so the 2 dp
        // wins. Any later setBackground* call resets the padding to the initPadding() values.
        // Example: 2 dp at density 1.5 is 3.0 px, while at 1.33 it is 2.66 and is truncated to 2.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                                                            getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        if (this.photos != null) {
            String thumbfolder = this.photos.getThumbfolder();
            SparseArray<String> pictureIds = this.photos.getPictureIds();

            // The guard compares the entry count with position, but get() treats position as a key
            // and returns null when no entry has that key.
            if ((pictureIds != null) && (pictureIds.size() > this.position)) {
                String pictureId = pictureIds.get(this.position);

                ImageView image = (ImageView) findViewById(R.id.image);

                // Layouts without the image view are tolerated.
                if (image != null) {
                    final Uri imageUri = PropertyUtils.createPhotoUri(thumbfolder, pictureId);

                    // UrlImageViewHelper fetches the image, and the drawable may be set after this
                    // call returns.
                    UrlImageViewHelper.setUrlDrawable(image, imageUri.toString());
                }
            }
        }
    }

    /**
     * Set the background to a given Drawable.
     * Restore paddings for XML values.
     *
     * @param background the drawable to use as background
     */
    @TargetApi(16)
    @Override
    public void setBackground(final Drawable background) {
        super.setBackground(background);
        initPadding();
    }

    /**
     * Sets the background color for this view.
     * Restore paddings for XML values.
     *
     * @param color the color of the background.
     */
    @Override
    public void setBackgroundColor(final int color) {
        super.setBackgroundColor(color);
        initPadding();
    }

    /**
     * Set the background to a given Drawable.
     * Restore paddings for XML values.
     *
     * @param background the drawable to use as background
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void setBackgroundDrawable(final Drawable background) {
        super.setBackgroundDrawable(background);
        initPadding();
    }

    /**
     * Set the background to a given resource. Restore paddings for XML values.
     *
     * @param resId the identifier of the resource
     */
    @Override
    public void setBackgroundResource(final int resId) {
        super.setBackgroundResource(resId);
        initPadding();

    }

    /**
     * Reset paddings.
     */
    private void initPadding() {
        Resources resources = getContext().getResources();
        final int verticalSpacingBottom = (int) resources.getDimension(
            R.dimen.small_vertical_spacing);
        final int verticalSpacing = (int) resources.getDimension(R.dimen.minimal_vertical_spacing);
        final int horizontalSpacing = (int) resources.getDimension(
            R.dimen.minimal_horizontal_spacing);

        setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacingBottom);
    }

    /**
     * Sets the photos to handle in this view
     *
     * @param photos the photos
     */
    public void setPhotos(Photos photos) {
        this.photos = photos;
    }

    public Photos getPhotos() {
        return photos;
    }

    /**
     * Sets the position of the photo into the photos list
     *
     * @param position the position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Listener fired when the user want to move the photo up/down
     */
    public void setListener(PhotoItemListener listener) {
        this.listener = listener;
    }

    public PhotoItemListener getListener() {
        return this.listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrowUp:
                if (this.listener != null) {
                    // The listener receives a one-based position: position 0 is reported as 1.
                    this.listener.onMoveUp(this.position + 1);
                }

                break;

            case R.id.arrowDown:
                if (this.listener != null) {
                    // Same one-based shift as for moving up.
                    this.listener.onMoveDown(this.position + 1);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Hide or display the Up arrow
     *
     * @param enable true for displaying the Up arrow.
     */
    public void setMoveUpEnabled(boolean enable) {
        final View arrowUp = findViewById(R.id.arrowUp);
        // The arrow is disabled and hidden with GONE together, so a hidden arrow cannot be clicked
        // and frees its space.
        arrowUp.setEnabled(enable);

        if (!enable) {
            arrowUp.setVisibility(View.GONE);
        } else {
            arrowUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide or display the Down arrow
     *
     * @param enable true for displaying the Down arrow.
     */
    public void setMoveDownEnabled(boolean enable) {
        final View arrowDown = findViewById(R.id.arrowDown);
        arrowDown.setEnabled(enable);

        if (!enable) {
            arrowDown.setVisibility(View.GONE);
        } else {
            arrowDown.setVisibility(View.VISIBLE);
        }
    }
}
