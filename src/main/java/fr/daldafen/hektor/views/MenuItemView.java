package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;

/**
 * Item for list and grid. Structure:
 * <ul>
 * <li>Icon (optional)</li>
 * <li>Text</li>
 * <li>State text (optional)</li>
 * </ul>
 */
public class MenuItemView extends RelativeLayout {

    // =========================================================================
    // ATTRIBUTES
    // =========================================================================

    /**
     * View state. Boolean.
     */
    private boolean editable = true;

    /**
     * Item parameters. Hashmap with typed values.
     */
    private Bundle params;

    // =========================================================================
    // INITIALIZATION
    // =========================================================================

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public MenuItemView(final Context context) {
        super(context);
        // init() must run before processStyle(), because the XML setters look up the label, icon
        // and state views that init() inflates.
        init();
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs XML attributes.
     */
    public MenuItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();

        // Only the XML constructors apply styleable attributes. The one-argument constructor keeps
        // the layout defaults.
        processStyle(attrs);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs XML attributes.
     * @param defStyle Default style id resource.
     */
    public MenuItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();

        processStyle(attrs);
    }

    /**
     * Initialize view with XML attributes.
     *
     * @param attrs XML attributes.
     */
    protected void processStyle(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        // getIndexCount() covers only the attributes actually set in XML, so unset ones are never
        // visited and keep their layout defaults.
        final int N = array.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);

            // Indexes inside the MenuItemView styleable
            switch (attr) {
                // The values 0, 1 and 2 follow the declaration order of the attributes in the
                // styleable. Reordering that declaration remaps them, and any other index is only
                // logged.
                case 0:
                    Drawable icon = array.getDrawable(attr);
                    setIconDrawable(icon);
                    break;
                case 1:
                    String text = array.getString(attr);
                    setText(text);
                    break;
                case 2:
                    CharSequence stateText = array.getText(attr);
                    setStateText(stateText);
                    break;
                default:
                    Log.d("TAG", "Unknown attribute for " + getClass().toString() + ": " + attr);
                    break;
            }
        }

        // The array is released here and must not be read after this line.
        array.recycle();
    }

    // =========================================================================
    // GETTERS / SETTERS
    // =========================================================================

    /**
     * Getter.
     *
     * @return Item user information.
     */
    public Bundle getParams() {
        // Returns the stored Bundle itself, not a copy. It is null until setParams() is called.
        return params;
    }

    /**
     * Setter.
     *
     * @param params Item user information.
     */
    public void setParams(final Bundle params) {
        this.params = params;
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
        // A background drawable can replace the view padding with its own, so the fixed spacing is
        // reapplied after every background change. This also overwrites any padding set in XML.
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
        // This is also reached from init() during construction. initPadding() only reads
        // resources, so it does not depend on the inflated children.
        initPadding();
    }

    // =========================================================================
    // INITIALIZATION
    // =========================================================================

    /**
     * Initialize layout.
     */
    private void init() {
        // Inflate view from layout, only once
        if (findViewById(R.id.label) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.menu_item, this);
        }

        // Set background
        setBackgroundResource(R.drawable.menu_list_item_background);

        // Applied after the background resource. A later setBackground* call installs a new
        // drawable and does not repeat this step.
        ColorStateList color = CustomizationUtils.getCurrentColor();
        CustomizationUtils.setBackgroundSelectorColor(this, color);

        final TextView labelView = (TextView) findViewById(R.id.label);
        // During construction editable is always true, because field initialisers have already
        // run. Only setEditable() can reach the else branch.
        if (editable) {
            // Nothing here sets clickable back to false, so a view made non-editable keeps the
            // clickable state it already had.
            setClickable(true);

            // Fix text color
            labelView.setTextColor(getResources().getColorStateList(android.R.color.black));
        } else {
            labelView.setTextColor(getResources().getColorStateList(android.R.color.secondary_text_dark));
        }
    }

    // =========================================================================
    // GENERAL
    // =========================================================================

    /**
     * Reset paddings.
     */
    private void initPadding() {
        Resources resources = getContext().getResources();
        // getDimension() returns pixels for the current density, and the int cast truncates: 7.5
        // px becomes 7.
        final int verticalSpacingBottom = (int) resources.getDimension(
            R.dimen.small_vertical_spacing);
        final int verticalSpacing = (int) resources.getDimension(R.dimen.minimal_vertical_spacing);
        final int horizontalSpacing = (int) resources.getDimension(
            R.dimen.minimal_horizontal_spacing);

        // The bottom uses small_vertical_spacing and the top uses minimal_vertical_spacing. Left
        // and right share one value.
        setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacingBottom);
    }

    // =========================================================================
    // LAYOUT
    // =========================================================================

    /**
     * Setter.
     *
     * @param iconId Icon drawable.
     */
    public void setIconDrawable(final Drawable iconId) {
        final ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageDrawable(iconId);
    }

    /**
     * Setter.
     *
     * @param iconId Icon resource id.
     */
    public void setIconResource(int iconId) {
        final ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(iconId);
    }

    /**
     * Setter.
     *
     * @param text Text label.
     */
    public void setText(final String text) {
        final TextView label = (TextView) findViewById(R.id.label);
        label.setText(text);
    }

    /**
     * Setter.
     *
     * @param text Text label resource id.
     */
    public void setText(final int text) {
        final TextView label = (TextView) findViewById(R.id.label);
        label.setText(text);
    }

    /**
     * Setter.
     *
     * @param stateText State label.
     */
    public void setStateText(final CharSequence stateText) {
        final TextView stateLabel = (TextView) findViewById(R.id.state);
        stateLabel.setText(stateText);

        // Null or empty text hides the state label with GONE, so it takes no layout space.
        if ((stateText != null) && (stateText.length() > 0)) {
            stateLabel.setVisibility(View.VISIBLE);
        } else {
            stateLabel.setVisibility(View.GONE);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Reruns init(), which reapplies the background, selector colour, clickability and label
        // colour for the new state.
        init();
    }
}
