/*
 * A TextView that applies a custom typeface named in XML. The constructors chain to the
 * three-argument one, which reads the FontStyledTextView attributes unless it is running in the
 * layout editor.
 */
package fr.daldafen.hektor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.Typefaces;

/**
 * Class responsible for using font styles.
 *
 */
public class FontStyledTextView extends TextView {

    public FontStyledTextView(Context context) {
        this(context, null);
    }

    public FontStyledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontStyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // isInEditMode is true in the layout editor, where the custom font lookup is skipped and
        // the default typeface stays.
        if (!isInEditMode()) { /* Don't bother processing style attribute in designer */
            processStyle(attrs);
        }
    }

    protected void processStyle(AttributeSet attrs) {

        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.FontStyledTextView);
        final int length = attributes.getIndexCount();

        for (int i = 0; i < length; ++i) {
            final int current = attributes.getIndex(i);

            switch (current) {
                // The attribute at index 0 holds a font name, and Typefaces.get turns it into a
                // Typeface for this context; any other index is only logged.
                case 0:
                    final String customFont = attributes.getString(0);
                    Typeface typeface = Typefaces.get(getContext(), customFont);
                    setTypeface(typeface);
                    break;

                default:
                    Log.d("TAG", "Unknown attribute for " + getClass().toString() + ": " + current);
                    break;
            }
        }

        attributes.recycle();
    }
}
