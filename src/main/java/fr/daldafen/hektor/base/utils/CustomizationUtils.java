/*
 * Applies the signed-in user's color to views, either by building and swapping their background
 * drawables or by setting their text color. Every styler reads only the ColorStateList's default
 * color, so any per-state colors it holds are ignored. setDynamicStyles walks a view tree
 * depth-first and picks a styler from each view's id. Its one-argument overload fetches the color
 * from the current user and does nothing when no user is signed in. The selector stylers keep the
 * view's existing background as the fallback state of a StateListDrawable, so what they produce
 * depends on the background the view had before the call. Backgrounds are set through
 * setBackground on API 16 and later, and through setBackgroundDrawable on older releases.
 */
package fr.daldafen.hektor.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.utils.ColorUtils;

public class CustomizationUtils {

    private static final ColorDrawable whiteColor = new ColorDrawable(0xFFFFFF);
    
    /**
     * Loads the left-button resource and fills it with the default color. The cast means that
     * resource must inflate to a GradientDrawable, or a ClassCastException follows.
     */
    public static Drawable createStyledLeftButton(Resources res, ColorStateList currentColor) {

        GradientDrawable colorDrawable = (GradientDrawable)res.getDrawable(R.drawable.left_button);
        
        colorDrawable.setColor(currentColor.getDefaultColor());
        
        return colorDrawable;
        
    }

    /**
     * Mirror of the left-button version, using the right-button resource, with the same cast
     * requirement.
     */
    public static Drawable createStyledRightButton(Resources res, ColorStateList currentColor) {

        GradientDrawable colorDrawable = (GradientDrawable)res.getDrawable(R.drawable.right_button);
        
        colorDrawable.setColor(currentColor.getDefaultColor());
        
        return colorDrawable;
        
    }

    /**
     * Returns a plain color drawable in the default color at the color's own alpha. It gets
     * neither the 192 alpha nor the tinting that createStyledDrawable applies.
     */
    public static Drawable createLightenStyledDrawable(Resources res, ColorStateList currentColor) {

        int color = currentColor.getDefaultColor();		

        ColorDrawable styledDrawable = new ColorDrawable(color);

        return styledDrawable;
    }

    /**
     * Tints the given drawable with the default color. When the source is null, it returns instead
     * a color drawable at 192/255 alpha, about 75% opaque.
     */
    public static Drawable createStyledDrawable(Drawable sourceDrawable, ColorStateList currentColor) {

        // Get color.
        int color = currentColor.getDefaultColor();		

        ColorDrawable styledDrawable = new ColorDrawable(color);
        styledDrawable.setAlpha(192);

        // Get source drawable.
        Drawable currentDrawable = sourceDrawable;

        if(currentDrawable != null) {
            // The source is mutated first so the tint set below stays on this instance and does
            // not reach other drawables sharing its constant state.
            Drawable[] drawables = new Drawable[] { 
                    currentDrawable.mutate(),
                    styledDrawable
            };

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            // A color filter set on a LayerDrawable is passed to each of its layers, so the source
            // picks up SRC_ATOP: its drawn pixels take the color and its transparent pixels stay
            // clear.
            layerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // The mutated, tinted source is returned rather than the layer, so in this branch the
            // 192-alpha color drawable is never drawn.
            currentDrawable = drawables[0];
        }
        else {
            currentDrawable = styledDrawable;
        }

        return currentDrawable;
    }

    /**
     * Set dynamic styles to selected view.
     * @param currentView The view to style.
     * @param currentColor The currentColor.
     */
    public static void setDynamicStyles(View currentView, ColorStateList currentColor) {

        // Only one styler runs per view, chosen by its id. A view with an unlisted id is left as
        // it is, but its children are still visited.
        int id = currentView.getId();

        // Header Row.
        if(R.id.headerRow == id) {
            // Header rows and separators get a fully applied flat color. Price, header, time and
            // name get a text color, but only if they are TextViews. Month, day and list get a
            // press and selection highlight. Picture count and notification counter get their own
            // background tinted.
            CustomizationUtils.setBackgroundColor(currentView, currentColor);			
        }	
        // Price component.
        else if(R.id.price == id) {

            CustomizationUtils.setTextColor(currentView, currentColor);
        }
        // Header component.
        else if(R.id.header == id) {
            CustomizationUtils.setTextColor(currentView, currentColor);
        }
        // Separator.
        else if(R.id.separator == id) {

            CustomizationUtils.setBackgroundColor(currentView, currentColor);

        }
        // Month.
        else if(R.id.month == id) {

            CustomizationUtils.setBackgroundSelectorColor(currentView, currentColor);
        }
        // Day.
        else if(R.id.day == id) {

            CustomizationUtils.setBackgroundSelectorColor(currentView, currentColor);
        }
        // List.
        else if(R.id.list == id) {
            CustomizationUtils.setBackgroundSelectorColor(currentView, currentColor);
        }
        // Time.
        else if(R.id.time == id) {
            CustomizationUtils.setTextColor(currentView, currentColor);
        }
        // Name.
        else if(R.id.name == id) {
            CustomizationUtils.setTextColor(currentView, currentColor);
        }
        // Picture count.
        else if(R.id.pictureCount == id) {
            CustomizationUtils.addColorMask(currentView, currentColor);
        }
        // Notification counter.
        else if(R.id.notificationCounter == id) {
            CustomizationUtils.addColorMask(currentView, currentColor);
        }
        
        // Recursion runs after the view's own styling, so a matching group is styled together with
        // every descendant. The depth of the recursion matches the depth of the hierarchy.
        if(currentView instanceof ViewGroup) {

            ViewGroup currentContainer = (ViewGroup)currentView;
            int childCout = currentContainer.getChildCount();

            for(int index = 0; index < childCout; index++) {
                CustomizationUtils.setDynamicStyles(currentContainer.getChildAt(index), currentColor);
            }

        }

    }

    /**
     * Add a color mask to selected view.
     * @param currentView The view to add mask to.
     * @param currentColor The current color.
     */
    @TargetApi(16)
    public static void addColorMask(View currentView, ColorStateList currentColor) {


        // A null background yields a 192-alpha block of the color; any other background comes back
        // tinted in place.
        Drawable styledBackgDrawable = CustomizationUtils.createStyledDrawable(currentView.getBackground(), currentColor);

        // setBackground exists only from API 16. setBackgroundDrawable covers older releases, and
        // @TargetApi keeps lint from flagging the newer call.
        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(styledBackgDrawable);

        } else {
            currentView.setBackgroundDrawable(styledBackgDrawable);
        }

    }

    /**
     * Add right background selector color.
     * @param currentView The view to style.
     * @param currentColor The currentColor.
     */
    @TargetApi(16)
    public static void addRightBackgroundSelectorColor(View currentView, ColorStateList currentColor) {

        // A selected or pressed view shows the right-button shape in the color; in any other state
        // it falls back to its old background.
        Drawable styledBackgDrawable = CustomizationUtils.createStyledRightButton(currentView.getResources(), currentColor);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match. The empty state set
        // matches anything, so it has to be added last or it would hide the highlight entries.
        states.addState(new int[] {android.R.attr.state_selected}, styledBackgDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledBackgDrawable);
        Drawable backg = currentView.getBackground();

        if(backg != null) {
            // getCurrent takes the frame the old background is showing right now, so if that
            // background was itself a state list, only its current state is kept.
            states.addState(new int[] { }, currentView.getBackground().getCurrent());
        }
        else {
            states.addState(new int[] { }, null);
        }
        // The alpha is set on the whole list, so the highlight and the kept default background are
        // both drawn at 192/255.
        states.setAlpha(192);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);
        }
        else {
            currentView.setBackgroundDrawable(states);
        }
    }

    /**
     * Add left background selector color.
     * @param currentView The view to style.
     * @param currentColor The currentColor.
     */
    @TargetApi(16)
    public static void addLeftBackgroundSelectorColor(View currentView, ColorStateList currentColor) {

        // Same as the right-hand version, but using the left-button shape.
        Drawable styledBackgDrawable = CustomizationUtils.createStyledLeftButton(currentView.getResources(), currentColor);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, styledBackgDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledBackgDrawable);
        Drawable backg = currentView.getBackground();

        if(backg != null) {
            states.addState(new int[] { }, currentView.getBackground().getCurrent());
        }
        else {
            states.addState(new int[] { }, null);
        }
        states.setAlpha(192);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);
        }
        else {
            currentView.setBackgroundDrawable(states);
        }
    }

    @TargetApi(16)
    public static void addLightenNonTransperantBackgroundSelectorColor(View currentView, ColorStateList currentColor) {

        // Unlike most of the selector stylers, no setAlpha call follows, so the highlight is the
        // default color at its own alpha.
        Drawable styledBackgDrawable = CustomizationUtils.createLightenStyledDrawable(currentView.getResources(), currentColor);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, styledBackgDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledBackgDrawable);
        Drawable backg = currentView.getBackground();

        if(backg != null) {
            states.addState(new int[] { }, currentView.getBackground().getCurrent());
        }
        else {
            states.addState(new int[] { }, null);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);

        } else {
            currentView.setBackgroundDrawable(states);
        }

    }

    @TargetApi(16)
    public static void addNonTransperantBackgroundSelectorColor(View currentView, ColorStateList currentColor) {

        Drawable source = currentView.getBackground();
        // A fresh copy from the constant state is tinted, so the original background, reused below
        // as the default state, keeps its look. With no constant state, the same object is passed
        // in and gets tinted as well.
        Drawable styledBackgDrawable = CustomizationUtils.createStyledDrawable(source != null && source.getConstantState() != null ? source.getConstantState().newDrawable() : source, currentColor);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, styledBackgDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledBackgDrawable);
        // Read again, this is the view's original background object, not the tinted copy, whenever
        // a constant state existed.
        Drawable backg = currentView.getBackground();

        if(backg != null) {
            states.addState(new int[] { }, currentView.getBackground().getCurrent());
        }
        else {
            states.addState(new int[] { }, null);
        }

        // No alpha is set on the list, so the highlight keeps whatever alpha createStyledDrawable
        // gave it.
        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);

        } else {
            currentView.setBackgroundDrawable(states);
        }

    }	

    @TargetApi(16)
    public static void addBackgroundSelectorColor(View currentView, ColorStateList currentColor) {

        Drawable source = currentView.getBackground();
        // Same copy-then-tint step as in the non-transparent version. The only difference is the
        // 192 alpha set on the whole list below.
        Drawable styledBackgDrawable = CustomizationUtils.createStyledDrawable(source != null && source.getConstantState() != null ? source.getConstantState().newDrawable() : source, currentColor);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, styledBackgDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledBackgDrawable);
        Drawable backg = currentView.getBackground();

        if(backg != null) {
            states.addState(new int[] { }, currentView.getBackground().getCurrent());
        }
        else {
            states.addState(new int[] { }, null);
        }
        states.setAlpha(192);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);

        } else {
            currentView.setBackgroundDrawable(states);
        }

    }

    @TargetApi(16)
    public static void addPaddedBackgroundSelectorColor(View currentView, ColorStateList currentColor) {
        Context context = currentView.getContext();
        Resources res = context.getResources();

        // Get color.
        int color = currentColor.getDefaultColor();		

        // The highlight here is a plain color, not a tinted copy of the background. The default
        // state holds the old background's current frame, or nothing when there was no background.
        ColorDrawable styledDrawable = new ColorDrawable(color);

        // Source drawable.
        Drawable backg = currentView.getBackground();

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, styledDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledDrawable);
        states.addState(new int[] { }, backg != null ? backg.getCurrent() : null);
        states.setAlpha(192);

        // Setting a background resets the padding, so keep the current one.
        int paddingLeft = currentView.getPaddingLeft();
        int paddingTop = currentView.getPaddingTop();
        int paddingRight = currentView.getPaddingRight();
        int paddingBottom = currentView.getPaddingBottom();

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);

        } else {
            currentView.setBackgroundDrawable(states);
        }

        // Must run after the background is set; restoring earlier would have the saved values
        // overwritten again.
        currentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);	

    }

    /**
     * Replaces the background outright. The view is transparent unless selected or pressed, when
     * it shows the color at 192 alpha. The previous background is dropped.
     */
    @TargetApi(16)
    public static void setBackgroundSelectorColor(View currentView, ColorStateList currentColor) {

        Context context = currentView.getContext();
        Resources res = context.getResources();

        // Get color.
        int color = currentColor.getDefaultColor();		

        ColorDrawable styledDrawable = new ColorDrawable(color);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, styledDrawable);
        states.addState(new int[] {android.R.attr.state_pressed}, styledDrawable);
        states.addState(new int[] { }, res.getDrawable(android.R.color.transparent));
        states.setAlpha(192);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(states);

        } else {
            currentView.setBackgroundDrawable(states);
        }

    }

    @TargetApi(16)
    public static void setBackgroundMark(View currentView, ColorStateList currentColor) {

        // Source drawable.
        Drawable backg = currentView.getBackground();		
        Drawable mark = currentView.getResources().getDrawable(R.drawable.appointment_mark);

        Drawable[] drawables = {backg, mark};

        // Uses the size from the last measure pass, minus one so the points land on the last pixel
        // column and row. For example, a measured size of 100 × 80 gives width 99 and height 79.
        int width = currentView.getMeasuredWidth() - 1;
        int height = currentView.getMeasuredHeight() - 1;

        // Triangle in the bottom right corner.
        Path path = new Path();
        // With those numbers, the triangle runs (99,79) → (99,59) → (74,79) and back. Integer math
        // gives 3*79/4 = 59 and 3*99/4 = 74, so the triangle covers the last quarter of each edge.
        path.moveTo(width, height);
        path.lineTo(width, 3*height/4);	
        path.lineTo(3*width/4, height);
        path.lineTo(width, height);

        // Passing the same width and height as the shape's standard size makes the path scale to
        // the drawable's bounds, so the corner mark follows any resize.
        PathShape ps = new PathShape(path, width, height);
        ShapeDrawable sd = new ShapeDrawable(ps);
        sd.getPaint().setColor(currentColor.getDefaultColor());

        // The triangle layer sits above the old background. When there is no old background, that
        // entry is left out below and only the triangle is layered.
        drawables[1] = sd;

        // Handle case where source drawable is not set.
        if(backg == null) {
            drawables = new Drawable[] { sd };
        }

        LayerDrawable drawable = new LayerDrawable(drawables);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(drawable);

        } else {
            currentView.setBackgroundDrawable(drawable);
        }

    }

    @TargetApi(16)
    public static void setBorder(View currentView, ColorStateList currentColor) {

        Drawable[] drawables = new Drawable[2];
        Drawable backg = currentView.getBackground();
        drawables[0] = backg;

        Resources res = currentView.getResources();
        int transperant = res.getColor(android.R.color.transparent);
        // Two equal transparent stops give an empty fill, so only the stroke shows, drawn as an
        // outline over the old background.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { transperant, transperant });

        // Converts 2dp to pixels for this screen. For example, density 1.5 gives 3.0, and density
        // 2.625 gives 5.25, which the cast truncates to 5.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
        gradientDrawable.setStroke((int)px, currentColor.getDefaultColor());

        drawables[1] = gradientDrawable;

        // Handle case where source drawable is not set.
        if(drawables[0] == null) {
            drawables = new Drawable[] { gradientDrawable };
        }

        LayerDrawable drawable = new LayerDrawable(drawables);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(drawable);

        } else {
            currentView.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Uses the color at its own alpha, unlike the 192 alpha applied by
     * setSemiTransperantBackgroundColor.
     */
    public static void setBackgroundColor(View currentView, ColorStateList currentColor) {
        currentView.setBackgroundColor(currentColor.getDefaultColor());
    }

    @TargetApi(16)
    public static void setCalendarSemiTransperantBackgroundColor(View currentView, ColorStateList currentColor) {

        // Source drawable.
        Drawable[] drawables = new Drawable[2];
        Drawable backg = currentView.getBackground();
        drawables[0] = backg;

        Resources res = currentView.getResources();

        // Shape drawable.
        DisplayMetrics dm = res.getDisplayMetrics();
        // Converts 4dp to whole pixels, truncated by the cast; density 3 gives 12.
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        // With no shape set, a ShapeDrawable fills its bounds as a rectangle, here in the color at
        // 192 alpha.
        ShapeDrawable shapeDraw = new ShapeDrawable();
        shapeDraw.setAlpha(192);
        shapeDraw.getPaint().setColor(currentColor.getDefaultColor());

        // Inset drawable.
        InsetDrawable insetDraw = new InsetDrawable(shapeDraw, pixels);

        // The inset shrinks that rectangle by the same amount on all four sides, so a band of the
        // old background shows around a translucent block.
        drawables[1] = insetDraw;

        // Handle case where source drawable is not set.
        if(drawables[0] == null) {
            drawables = new Drawable[] { insetDraw };
        }

        LayerDrawable drawable = new LayerDrawable(drawables);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(drawable);

        } else {
            currentView.setBackgroundDrawable(drawable);
        }
    }

    @TargetApi(16)
    public static void setSemiTransperantBackgroundColor(View currentView, ColorStateList currentColor) {

        // Replaces the background with the color at 192/255 alpha; nothing of the old background
        // remains.
        ColorDrawable colorDraw = new ColorDrawable(currentColor.getDefaultColor());
        colorDraw.setAlpha(192);

        if (Build.VERSION.SDK_INT >= 16) {
            currentView.setBackground(colorDraw);

        } else {
            currentView.setBackgroundDrawable(colorDraw);
        }
    }

    public static void setTextColor(View currentView, ColorStateList currentColor) {

        // instanceof is already false for a null view. Subclasses of TextView, such as Button,
        // also qualify.
        if((currentView instanceof TextView) && currentColor != null && currentView != null) {
            ((TextView)currentView).setTextColor(currentColor.getDefaultColor());
        }

    }

    /**
     * Set dynamic style to current view.
     * @param currentView The view to style.
     */
    public static void setDynamicStyles(View currentView) {

        // Get current logged in user.
        User currentUser = HektorApplication.getCurrentUser();
        // With no signed-in user, the tree is left untouched. The user's color string is parsed in
        // ColorUtils.
        if (currentUser != null) {
            ColorStateList myColor = ColorUtils.parseColor(currentUser.getColor());

            // Update view style.
            CustomizationUtils.setDynamicStyles(currentView, myColor);
        }

    }

    /**
     * Get current color.
     * @return currentColor
     */
    public static ColorStateList getCurrentColor() {

        // Stays null when no user is signed in. setTextColor tolerates a null color, but the
        // background stylers call getDefaultColor on it directly.
        ColorStateList currentColor = null;

        // Get current logged in user.
        User currentUser = HektorApplication.getCurrentUser();
        if (currentUser != null) {
            currentColor = ColorUtils.parseColor(currentUser.getColor());
        }

        return currentColor;

    }


}
