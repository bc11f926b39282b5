/*
 * Shows comment rows from a cursor in two layouts, chosen by whether the row's user_id column
 * equals the external id of the current application user. getViewType makes that choice. newView
 * uses it to pick the layout to inflate, and getItemViewType reports it so that list recycling
 * only hands back a view built with the matching layout. Each view from getView is restyled with
 * the dynamic customization styles.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.User;

public class CommentsCursorAdapter extends SimpleCursorAdapter {

    /**
     * View type ids must stay within 0..getViewTypeCount()-1. These two constants use 0 and 1.
     */
    private static int SELF_COMMENT_TYPE = 0;

    private static int NON_SELF_COMMENT_TYPE = 1;

    @Override
    public int getItemViewType(final int position) {
        // CursorAdapter.getItem moves the shared cursor to the requested row and returns it, so
        // getViewType reads that row.
        Cursor commentsCursot = (Cursor) getItem(position);
        int result = getViewType(commentsCursot);
        return result;
    }

    protected int getViewType(final Cursor commentsCursot) {
        int result = NON_SELF_COMMENT_TYPE;
        // A closed cursor cannot be read, so its rows fall back to the non-self layout.
        if (!commentsCursot.isClosed()) {
            int indexOfUserId = commentsCursot.getColumnIndex("user_id");
            String userId = commentsCursot.getString(indexOfUserId);
            User currentUser = HektorApplication.getCurrentUser();
            // With no current user or no external id, every comment is treated as someone else's.
            // A null user_id never matches either.
            if ((null != currentUser) && (null != currentUser.getExternalId())
                    && (currentUser.getExternalId().equals(userId))) {
                // This is my own comment, displayed on the left side
                result = SELF_COMMENT_TYPE;
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants above. Otherwise the list could recycle a view of the
        // wrong layout.
        return 2;
    }

    public CommentsCursorAdapter(final Context context, final int layout, final Cursor c, final String[] from,
            final int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public CommentsCursorAdapter(final Context context, final int layout, final Cursor c, final String[] from,
            final int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = super.getView(position, convertView, parent);
        CustomizationUtils.setDynamicStyles(result);
        return result;

    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // The right-side layout is the default for other users' comments. The current user's own
        // comments switch to the left-side layout.
        int layoutID = R.layout.comment_item_right;
        int viewType = getViewType(cursor);
        if (SELF_COMMENT_TYPE == viewType) {
            layoutID = R.layout.comment_item_left;
        }
        return LayoutInflater.from(context).inflate(layoutID, parent, false);
    }

}
