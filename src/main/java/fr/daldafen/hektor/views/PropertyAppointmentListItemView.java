package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

/**
 * Item for property appointments list.
 */
public class PropertyAppointmentListItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set by loadData(). It is null before the first call.
     */
    private BasicBuyer buyer;

    public BasicBuyer getBuyer() {
        return buyer;
    }

    // =========================================================================
    // INITIALIZATION
    // =========================================================================

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public PropertyAppointmentListItemView(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs XML attributes.
     */
    public PropertyAppointmentListItemView(final Context context, final AttributeSet attrs) {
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
    public PropertyAppointmentListItemView(final Context context, final AttributeSet attrs,
                                           final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize layout.
     */
    private void init() {
        // Inflate view from layout
        LayoutInflater.from(getContext()).inflate(R.layout.property_appointment_row, this);

        // The row gives press feedback, but no click listener is set on it, so only the arrow
        // reacts.
        setClickable(true);

        final View infoView = findViewById(R.id.arrow);
        if (infoView != null) {
            // Other methods cast the arrow without a null check, so the layout must provide it.
            infoView.setOnClickListener(this);
        }

        // These params apply only when the view is added with addView(view) alone. addView with
        // explicit params, as XML inflation does, replaces them. FILL_PARENT is the older name of
        // MATCH_PARENT.
        ViewGroup.LayoutParams lp
            = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                         ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);
        // Goes through the override below, which also sets the padding.
        setBackgroundResource(R.drawable.list_item_backgound);
    }

    /**
     * Reset paddings.
     */
    private void initPadding() {
        // Rounded to whole pixels, with non-zero values kept at least 1 px. Top and bottom are
        // equal, and the sides are 0.
        final int verticalSpacingBottom = getResources().getDimensionPixelSize(
            R.dimen.small_vertical_spacing);
        final int verticalSpacing = getResources().getDimensionPixelSize(
            R.dimen.small_vertical_spacing);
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
        // Reapplies the fixed padding that the background drawable's own padding may have
        // replaced.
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
    public void loadData(final BasicBuyer item) {
        // item must not be null. The full name is built from title, first name and last name.
        buyer = item;
        // Data
        final String name = PersonUtils.getFullName(item.title, item.firstName, item.lastName);
        final String email = item.mail;

        // Set data
        ViewsUtils.setText(this, R.id.name, name);
        ViewsUtils.setText(this, R.id.email, email);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.arrow:
                ImageView imageView = ((ImageView) v);
                Drawable drawable = imageView.getDrawable();

                // A drawable means the item is selected, so each click toggles it. No listener is
                // notified, and the state lives only in the image.
                if (drawable != null) {
                    markNotSelected(imageView);
                } else {
                    markSelected(imageView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mark the property appointment as selected.
     *
     * @param imageView the check mark view
     */
    protected void markSelected(ImageView imageView) {
        Drawable icon = getResources().getDrawable(R.drawable.check_mark);

        ColorStateList color = CustomizationUtils.getCurrentColor();
        Drawable coloredIcon = CustomizationUtils.createStyledDrawable(icon, color);

        imageView.setImageDrawable(coloredIcon);
    }

    /**
     * Mark the property appointment as not selected.
     *
     * @param imageView the check mark view
     */
    protected void markNotSelected(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /**
     * Check if the view is selected
     */
    @Override
    public boolean isSelected() {
        // Selection is held only as whether the arrow has a drawable. View's own selected flag is
        // ignored.
        ImageView image = (ImageView) findViewById(R.id.arrow);

        Drawable dr = image.getDrawable();

        return dr != null;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // super.setSelected() is not called, so the View selected flag and drawable state stay
        // unchanged.
        ImageView image = (ImageView) findViewById(R.id.arrow);

        if (isSelected) {
            markSelected(image);
        } else {
            markNotSelected(image);
        }
    }

    public void toggleSelected() {
        ImageView image = (ImageView) findViewById(R.id.arrow);

        // Toggles the selection through onClick() as an arrow click.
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
            // GONE hides the toggle, but the selection stored in its drawable is kept.
            arrow.setVisibility(View.GONE);
        }
    }
}
