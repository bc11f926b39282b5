/*
 * Displays one comment row built from a database cursor. Construction inflates the default row
 * layout and sizes the view to full width. loadData then fills the date, author name, text and
 * profile image, switching to the self-comment layout when the row's user_id equals the current
 * user's external id. Lifting a finger off the row brings it in front of its siblings.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.joda.time.DateTime;

/**
 * Class responsible for displaying a comment in a comment row.
 * 
 */
public class CommentRowView extends RelativeLayout {
	private static final String NAME_DELIMITER = " ";

	/**
	 * The default layout, inflated by every constructor through init(); SELF_COMMENT_ROW takes its
	 * place in loadData.
	 */
	private static final int NON_SELF_COMMENT_ROW = R.layout.comment_item_right;
	private static final int SELF_COMMENT_ROW = R.layout.comment_item_left;

	/**
	 * Read through getParams and setParams; loadData replaces it with a new empty Bundle on each
	 * call.
	 */
	private Bundle params;

	public CommentRowView(Context context) {
		super(context);

		init();
	}

	public CommentRowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@TargetApi(11)
	public CommentRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public Bundle getParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	private void init() {
		init(NON_SELF_COMMENT_ROW);
	}

	/**
	 * Inflation attaches the layout's views as children of this view, so removeAllViews must run
	 * before a layout switch, or the children of both layouts would sit side by side.
	 */
	private void init(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(layoutId, this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		initPadding();
	}
	
	private void initPadding() {
	}
	
	/**
	 * A new background can replace the view's padding with the drawable's own, so each background
	 * setter calls the padding hook after the base call.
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
	
	/**
	 * Load data from the given cursor into a
	 * view of the specified layout, or the self-comment layout
	 * depending on the user id.
	 * 
	 * @param cursor
	 */
	public void loadData(Cursor cursor) {
		// Get indexes
		int dateColumnIndex = cursor.getColumnIndex("date");
		// Columns are looked up by name, so the query behind this cursor must supply all six;
		// getColumnIndex returns -1 for a missing one.
		int firstNameColumnIndex = cursor.getColumnIndex("n_first_name");
		int lastNameColumnIndex = cursor.getColumnIndex("n_last_name");
		int photoUrlColumnIndex = cursor.getColumnIndex("photo_url");
		int textColumnIndex = cursor.getColumnIndex("text");
		int userIdColumnIndex = cursor.getColumnIndex("user_id");
		
		// Get the data
		String dateString = cursor.getString(dateColumnIndex);
		DateTime dateTime = DateUtils.parseDateTime(dateString);
		String date = DateUtils.formatElapsedTime(getResources(), dateTime);
		
		String[] names = new String[] {
			cursor.getString(firstNameColumnIndex),
			cursor.getString(lastNameColumnIndex)
		};
		// First and last name are joined with one space, e.g. "Ana" and "Roy" give "Ana Roy".
		String name = TextUtils.join(NAME_DELIMITER, names);

		String photoUrl = cursor.getString(photoUrlColumnIndex);
		String text = cursor.getString(textColumnIndex);
		String userId = cursor.getString(userIdColumnIndex);
		
		User currentUser = HektorApplication.getCurrentUser();
		// The external id is null-checked before equals, so a missing current user or id keeps the
		// default layout, and a null userId never matches.
		if (currentUser != null && currentUser.getExternalId() != null &&
				currentUser.getExternalId().equals(userId)) {
			
			// Self-comment: replace the default layout
			removeAllViews();
			init(SELF_COMMENT_ROW);
		}
		params = new Bundle();

		ViewsUtils.setText(this, R.id.date, date);
		ViewsUtils.setText(this, R.id.name, name);
		ViewsUtils.setText(this, R.id.content, text);
		
		// Configure the image
		ImageView imageView = (ImageView) findViewById(R.id.profile);
		// UrlImageViewHelper loads photoUrl into the profile view of whichever layout is now
		// inflated.
		UrlImageViewHelper.setUrlDrawable(imageView, photoUrl);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handling runs first and its result is returned unchanged; bringing to front
		// only reorders this row among its parent's children.
		boolean result = super.onTouchEvent(event);
		
		// Get the action
		int action = event.getAction();
		if (MotionEvent.ACTION_UP == action) {
			
			// Bring the comment in front of the other ones
			bringToFront();
		}
		
		// Return the result of the super method
		return result;
	}
}
