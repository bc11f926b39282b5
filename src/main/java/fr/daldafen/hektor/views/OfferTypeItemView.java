package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.simplified.BasicOfferType;
import fr.daldafen.hektor.views.utils.ViewsUtils;

/**
 * Item for list and grid. Structure
 * <ul>
 * <li>Text</li>
 * <li>Arrow (optional)</li>
 * </ul>
 */
public class OfferTypeItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Optional. Every notification is skipped while it is null.
     */
    private OfferTypeListener listener;

    private BasicOfferType offerType;

    /**
     * Returns the item last passed to loadData(), or null before the first call.
     */
    public BasicOfferType getPropertyType() {
        return offerType;
    }

    /**
     * Event listener.
     */
    public interface OfferTypeListener {

        /**
         * Method called when the user selects the offer type.
         *
         * @param offerType the selected offer type
         */
        public void onOfferTypeSelected(BasicOfferType offerType);

        /**
         * Method called when the user unselects the offer type.
         *
         * @param offerType the unselected offer type
         */
        public void onOfferTypeUnselected(BasicOfferType offerType);
    }

    public OfferTypeListener getListener() {
        return listener;
    }

    public void setListener(OfferTypeListener listener) {
        this.listener = listener;
    }

    // =========================================================================
    // INITIALIZATION
    // =========================================================================

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public OfferTypeItemView(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs XML attributes.
     */
    public OfferTypeItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs XML attributes.
     * @param defStyle Default style id resource.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public OfferTypeItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize layout.
     */
    private void init() {
        // Inflate view from layout
        LayoutInflater.from(getContext()).inflate(R.layout.offer_type_item, this);

        setClickable(true);

        final View infoView = findViewById(R.id.arrow);
        if (infoView != null) {
            // Other methods cast findViewById(R.id.arrow) without a null check, so the layout must
            // still provide the arrow ImageView.
            infoView.setOnClickListener(this);
        }

        // Set background
        setOnClickListener(this);
        // Both the row and the arrow send clicks to onClick(). This call goes through the override
        // below, which also resets the padding.
        setBackgroundResource(R.drawable.list_item_backgound);

        CustomizationUtils.setBackgroundSelectorColor(this,
                                                      CustomizationUtils.getCurrentColor());
    }

    /**
     * Reset paddings.
     */
    private void initPadding() {
        // getDimensionPixelSize() rounds, and non-zero sizes stay at least 1 px: 7.5 px becomes 8.
        // Top and bottom both use small_vertical_spacing.
        final int verticalSpacingBottom = getResources().getDimensionPixelSize(
            R.dimen.small_vertical_spacing);
        final int verticalSpacing = getResources().getDimensionPixelSize(
            R.dimen.small_vertical_spacing);
        // No side padding is used, whatever padding the background drawable carries.
        final int horizontalSpacing = 0;

        setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacingBottom);
    }

    // =========================================================================
    // GETTER / SETTER
    // =========================================================================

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
     * Method called when a data are updated.
     *
     */
    public void loadData(final BasicOfferType item) {
        // item must not be null. It is kept so that later selection events can report it.
        offerType = item;

        // Data
        final String title = item.title;

        // Set data
        ViewsUtils.setText(this, R.id.title, title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
                ImageView imageView = ((ImageView) v);
                Drawable drawable = imageView.getDrawable();

                // A drawable on the arrow means the item is currently selected, so this click
                // unselects it. The listener is told after the image changes.
                if (drawable != null) {
                    markNotSelected(imageView);

                    if (listener != null) {
                        listener.onOfferTypeUnselected(offerType);
                    }
                } else {
                    markSelected(imageView);

                    if (listener != null) {
                        listener.onOfferTypeSelected(offerType);
                    }
                }
                break;
            default:
                // Only a click on the row itself toggles the selection. Clicks on any other child
                // view are ignored.
                if (this.equals(v)) {
                    ImageView image = (ImageView) findViewById(R.id.arrow);
                    Drawable dr = image.getDrawable();

                    if (dr != null) {
                        markNotSelected(image);

                        if (listener != null) {
                            listener.onOfferTypeUnselected(offerType);
                        }
                    } else {
                        markSelected(image);

                        if (listener != null) {
                            listener.onOfferTypeSelected(offerType);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Mark the offer type as selected.
     *
     * @param imageView the check mark view
     */
    protected void markSelected(ImageView imageView) {
        // A new check mark, tinted with the current customization colour, is created on every
        // call.
        Drawable icon = getResources().getDrawable(R.drawable.check_mark);

        ColorStateList color = CustomizationUtils.getCurrentColor();
        Drawable coloredIcon = CustomizationUtils.createStyledDrawable(icon, color);

        imageView.setImageDrawable(coloredIcon);
    }

    /**
     * Mark the offer type as not selected.
     *
     * @param imageView the check mark view
     */
    protected void markNotSelected(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /**
     * Selection is held only as whether the arrow image has a drawable. View's own selected flag
     * is ignored.
     */
    @Override
    public boolean isSelected() {
        ImageView image = (ImageView) findViewById(R.id.arrow);

        Drawable dr = image.getDrawable();

        return dr != null;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // This changes only the check mark. super.setSelected() is not called, and unlike a click,
        // the listener is not notified.
        ImageView image = (ImageView) findViewById(R.id.arrow);

        if (isSelected) {
            markSelected(image);
        } else {
            markNotSelected(image);
        }
    }

    public void toggleSelected() {
        ImageView image = (ImageView) findViewById(R.id.arrow);

        // This goes through onClick() as an arrow click, so the listener is notified just as for a
        // tap.
        image.performClick();
    }

    /**
     * Display or not the select/unselect button
     *
     * @param isSelectable true to display the button
     */
    public void setSelectable(boolean isSelectable) {
        View arrow = findViewById(R.id.arrow);

        if (isSelectable) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the arrow from the layout. The selection stays stored in its drawable
            // and isSelected() still reads it.
            arrow.setVisibility(View.GONE);
        }
    }
}
