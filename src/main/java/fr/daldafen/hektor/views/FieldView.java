/*
 * Displays a labelled value for an AttributeDescriptor and reports clicks on its status icon.
 * Constructors read XML attributes first, because the label and expansion flags decide which
 * layout getLayoutId inflates. init then styles the inflated label and input, which are found by
 * string tags built from integer resources. setDescriptor joins the descriptor's current values
 * into the input text and syncs the label both ways, and setValue also paints Toggle fields as on
 * or off. Editability combines the editable flag with read-only descriptor types, and it controls
 * the arrow and clickability.
 */
package fr.daldafen.hektor.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.utils.OnStatusClickedListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

/**
 * Class responsible for displaying a labelled field value.
 *
 */
public class FieldView extends RelativeLayout implements View.OnClickListener {

    private static final String DELIMITER = ", ";
    /**
     * findViewWithTag compares tags as Strings, so the layouts must tag the label and input with
     * the decimal text of these integer resources.
     */
    protected String LABEL_TAG = Integer.toString(getResources().getInteger(R.integer.label));
    protected String INPUT_TAG = Integer.toString(getResources().getInteger(R.integer.input));

    private AttributeDescriptor descriptor;
    private String paramName;

    protected ColorStateList textColor;

    protected ColorStateList valueTextColor;
    private String initialText;
    private String objectExternalId;
    private OnStatusClickedListener listener;

    /**
     * Starts as the labelled layout; getLayoutId overwrites it only when hasLabel is false.
     */
    private int layoutId = R.layout.field_view;

    /**
     * These are set from XML in processStyle and read by setLayout and init.
     */
    protected boolean customized = false;
    protected boolean hasLabel = true;
    protected boolean expanded = true;
    protected boolean narrow = false;

    private boolean editable = true;

    private int textStyle = Typeface.NORMAL;

    public FieldView(Context context) {
        super(context);

        setLayout();

        init();
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        processStyle(attrs);

        setLayout();

        init();
    }

    public FieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        processStyle(attrs);

        setLayout();
        init();
    }

    public AttributeDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(AttributeDescriptor descriptor) {
        this.descriptor = descriptor;

        // Each value's name, or the formatter's formatName result when a formatter exists, is
        // joined with ", "; e.g. values A and B give "A, B". A null list and an empty list both
        // show an empty string.
        List<AttributeValue> currentValue = this.descriptor.getCurrentValue();
        if (currentValue != null) {
            int valuesCount = currentValue.size();
            String[] valueNames = new String[valuesCount];
            for (int index = 0; index < valuesCount; index++) {
                AttributeValue v = currentValue.get(index);

                String name = v.getName();

                // Check the formatter
                AttributeValueFormatter formatter = this.descriptor.getFormatter();
                if (formatter != null) {
                    name = formatter.formatName(v);
                }

                valueNames[index] = name;
            }
            String name = TextUtils.join(DELIMITER, valueNames);
            setValue(name);
        } else {
            setValue("");
        }

        // A descriptor label wins and is shown. Without one, the descriptor takes this view's
        // initial text, so both end up with the same label.
        String label = this.descriptor.getLabel();

        if (label != null) {
            setInitialText(label);
        } else {
            this.descriptor.setLabel(getInitialText());
        }
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    private void setLayout() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutId(), this, true);
    }

    protected int getLayoutId() {

        // Only the unlabelled case chooses between layouts: expanded gives the full no-label
        // layout and collapsed gives the small one. With a label, the default field layout is used
        // whatever expanded is.
        if (!hasLabel) {
            if (expanded) {

                layoutId = R.layout.field_view_no_label;

            } else {
                layoutId = R.layout.field_view_no_label_small;
            }
        }
        return layoutId;
    }

    public String getInitialText() {
        return initialText;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;

        // Without a label only the text is stored and no view is looked up.
        if (hasLabel) {
            TextView label = (TextView) findViewWithTag(LABEL_TAG);
            ViewsUtils.setText(label, getInitialText());
        }
    }

    public boolean isEditable() {
        boolean readOnly = false;

        if (descriptor != null) {
            ValueTypes type = descriptor.getType();

            // Either read-only type overrides the editable flag; with no descriptor only the flag
            // counts.
            if (ValueTypes.ReadOnly.equals(type) || ValueTypes.ReadOnlyNegotiatorChooser.equals(type)) {
                readOnly = true;
            }
        }

        return (editable && !readOnly);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;

        View arrow = findViewById(R.id.arrow);
        // The arrow can be missing, for instance when processStyle calls this before any layout is
        // inflated, so visibility is changed only when the arrow is found.
        if (arrow != null) {
            if (isEditable()) {
                arrow.setVisibility(VISIBLE);
            } else {
                arrow.setVisibility(GONE);
            }
        }
    }

    @SuppressLint("CutPasteId")
    public void init() {
        initPadding();
        setClickable(true); // We need to have the whole layout clickable
        // Get the current color
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();

        CustomizationUtils.setBackgroundSelectorColor(this, currentColor);

        if (hasLabel) {

            TextView label = (TextView) findViewWithTag(LABEL_TAG);
            ViewsUtils.setText(label, getInitialText());

            if (textColor != null) {
                label.setTextColor(textColor);
            }

            //set style
            label.setTypeface(Typeface.defaultFromStyle(textStyle));
        }

        TextView input = (TextView) findViewWithTag(INPUT_TAG);

        // The customization color takes precedence over a valueTextColor from XML; with neither,
        // the layout's own color stays.
        if (customized) {

            CustomizationUtils.setTextColor(input, currentColor);
        } else if (valueTextColor != null) {

            input.setTextColor(valueTextColor);
        }

        //set style for input
        input.setTypeface(Typeface.defaultFromStyle(textStyle));

        // Collapsed fields replace their layout params so that they wrap both width and height.
        if (!expanded) {

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            setLayoutParams(params);
        }

        if (!this.isClickable()) {

            View arrow = findViewById(R.id.arrow);
            arrow.setVisibility(View.INVISIBLE);
        }

        // Non-editable fields hide the arrow but keep its space (INVISIBLE), stop being clickable
        // and grey out the label.
        if (!isEditable()) {

            View arrow = findViewById(R.id.arrow);
            arrow.setVisibility(View.INVISIBLE);
            this.setClickable(false);

            if (hasLabel) {
                TextView label = (TextView) findViewWithTag(LABEL_TAG);
                label.setTextColor(getResources().getColorStateList(android.R.color.secondary_text_dark));
            }
        }

        // The status icon is the same arrow view; clicks on it go to onClick and then to the
        // OnStatusClickedListener.
        View statusIcon = findViewById(R.id.arrow);
        if (statusIcon != null) {
            statusIcon.setOnClickListener(this);
        }
    }

    protected void initPadding() {
        // Only expanded fields get padding, with medium vertical spacing and minimal horizontal
        // spacing; a collapsed field keeps whatever padding it had.
        if (expanded) {
            Resources res = getContext().getResources();
            int bottomSpacing = (int) res.getDimension(R.dimen.medium_vertical_spacing);
            int topSpacing = (int) res.getDimension(R.dimen.medium_vertical_spacing);
            int horizontalSpacing = (int) res.getDimension(R.dimen.minimal_horizontal_spacing);

            setPadding(horizontalSpacing, topSpacing, horizontalSpacing, bottomSpacing);
        }
    }

    /**
     * A new background can replace the padding with the drawable's own, so each background setter
     * re-applies initPadding afterwards.
     */
    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        initPadding();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        initPadding();
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        initPadding();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        initPadding();
    }

    protected void processStyle(AttributeSet attrs) {

        // Indices are matched to fields by their position in the FieldView styleable. Only
        // attributes present in the XML are visited, so missing ones keep the field defaults.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.FieldView);
        final int length = attributes.getIndexCount();

        for (int i = 0; i < length; ++i) {
            final int current = attributes.getIndex(i);

            switch (current) {
                case 2:

                    setInitialText(attributes.getString(current));
                    break;

                case 3:

                    customized = attributes.getBoolean(current, false);
                    break;

                // hasLabel and expanded, read here, decide the layout that getLayoutId picks later
                // in the constructor.
                case 5:

                    hasLabel = attributes.getBoolean(current, false);
                    break;

                case 6:

                    expanded = attributes.getBoolean(current, true);
                    break;

                case 7:

                    setEditable(attributes.getBoolean(current, true));
                    break;

                case 8:

                    narrow = attributes.getBoolean(current, false);
                    break;

                case 1:

                    textColor = attributes.getColorStateList(current);
                    break;

                case 4:

                    valueTextColor = attributes.getColorStateList(current);
                    break;

                case 9:

                    this.setParamName(attributes.getString(current));
                    break;

                case 0:
                    textStyle = attributes.getInteger(current, Typeface.NORMAL);
                    break;

                default:

                    Log.d("TAG", "Unknown attribute for " + getClass().toString() + ": " + current);
                    break;
            }
        }

        // The TypedArray is recycled once every index has been read and is not used after.
        attributes.recycle();
    }

    public void setValue(String value) {

        TextView input = (TextView) findViewWithTag(INPUT_TAG);

        ViewsUtils.setText(input, value);

        // This reads the descriptor's type, so a descriptor must be set before setValue is called.
        ValueTypes type = descriptor.getType();
        if (ValueTypes.Toggle.equals(type)) {
            List<AttributeValue> values = descriptor.getValues();
            List<AttributeValue> currentValue = descriptor.getCurrentValue();

            // Toggle styling needs at least two possible values and a non-empty current value. The
            // field shows on when the first current value equals the first possible value and off
            // otherwise, and its text turns white.
            if ((values != null) && (2 <= values.size()) && (!CollectionUtils.isEmpty(currentValue))) {
                AttributeValue current = currentValue.get(0);
                AttributeValue first = values.get(0);

                if (first.equals(current)) {
                    input.setBackgroundResource(R.drawable.toggle_button_on);
                } else {
                    input.setBackgroundResource(R.drawable.toggle_button_off);
                }
                input.setTextColor(getResources().getColorStateList(android.R.color.white));
            }
        }
    }

    public String getObjectExternalId() {
        return objectExternalId;
    }

    public void setObjectExternalId(String objectExternalId) {
        this.objectExternalId = objectExternalId;
    }

    public void setStatusDrawable(int resId) {
        ImageView statusIcon = (ImageView) findViewById(R.id.arrow);
        // Replaces the arrow's image, which is also the icon that forwards clicks to the status
        // listener.
        statusIcon.setImageResource(resId);
    }

    public OnStatusClickedListener getOnStatusClickedListener() {
        return listener;
    }

    public void setOnStatusClickedListener(OnStatusClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // The listener receives this FieldView; with no listener set, the click does nothing.
            case R.id.arrow: {

                if (listener != null) {
                    listener.onStatusClicked(this);
                }
            }
            break;

            default:
                break;
        }
    }

    public void setInputBackground(int resId) {
        // Overrides any toggle background set by setValue until setValue runs again.
        TextView input = (TextView) findViewWithTag(INPUT_TAG);

        input.setBackgroundResource(resId);
    }
}
