/*
 * Binds one comment row of a cursor to its views for a SimpleCursorAdapter. setViewValue looks up
 * each known column by name and passes the view to the helper for that column. A helper returns
 * true when it has set the view itself, and false lets the adapter apply its default binding.
 */
package fr.daldafen.hektor.viewbinders;

import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.joda.time.DateTime;

public class CommentBinder implements SimpleCursorAdapter.ViewBinder {

	/**
	 * Column indexes are looked up on every call; a column missing from the cursor gets -1, which
	 * never equals a real columnIndex, so it is not handled here.
	 */
	@Override
	public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
		boolean result = false;
		final int urlIndex = cursor.getColumnIndex("photo_url");
		final int dateIndex = cursor.getColumnIndex("date");
		final int nameIndex = cursor.getColumnIndex("n_last_name");
		final int textIndex = cursor.getColumnIndex("text");
		final int sourceIndex = cursor.getColumnIndex("source");

		if (columnIndex == dateIndex) {
			result = processDate(view, cursor, dateIndex);
		} else if (columnIndex == urlIndex) {
			result = processPhotoUrl(view, cursor, urlIndex);
		} else if (columnIndex == nameIndex) {
			result = processName(view, cursor, nameIndex);
		} else if (columnIndex == textIndex) {
			result = processText(view, cursor, textIndex);
		} else if (columnIndex == sourceIndex) {
			result = processSource(view, cursor, sourceIndex);
		}

		return result;
	}

	/**
	 * The stored date text is parsed by DateUtils and shown as an elapsed time; a null column is
	 * passed on as an empty string.
	 */
	private boolean processDate(final View view, final Cursor cursor, final int dateIndex) {
		boolean result = false;
		final String dateJsonString = CursorUtils.getStringWithDefault(cursor, dateIndex, "");
		final DateTime dateTime = DateUtils.parseDateTime(dateJsonString);

		final Resources res = view.getResources();
		final String elapsedTime = DateUtils.formatElapsedTime(res, dateTime);
		if (view instanceof TextView) {
			ViewsUtils.setText((TextView) view, elapsedTime);
			result = true;
		}
		return result;
	}

	private boolean processPhotoUrl(final View view, final Cursor cursor, final int idx) {
		boolean result = false;
		final String imageUrl = CursorUtils.getStringWithDefault(cursor, idx, "");
		// An empty URL returns false, so the adapter's default binding handles the view.
		if (view != null && !StringUtils.isEmpty(imageUrl)) {
			if (view instanceof ImageView) {
				final ImageView commentImage = (ImageView) view;
				UrlImageViewHelper.setUrlDrawable(commentImage, imageUrl);
				result = true;
			}
		}
		return result;
	}

	private boolean processName(final View view, final Cursor cursor, final int nameIndex) {
		boolean result = false;
		final int firstnameIndex = cursor.getColumnIndex("n_first_name");
		final int lastnameIndex = cursor.getColumnIndex("n_last_name");
		final String firstName = CursorUtils.getStringWithDefault(cursor, firstnameIndex, "");
		final String lastName = CursorUtils.getStringWithDefault(cursor, lastnameIndex, "");
		final String fullName = PersonUtils.getFullName(firstName, lastName);
		if (view instanceof TextView) {
			((TextView) view).setText(fullName);
			result = true;
		}
		return result;
	}

	private boolean processText(final View view, final Cursor cursor, final int textIndex) {
		boolean result = false;
		final String textValue = CursorUtils.getStringWithDefault(cursor, textIndex, "");
		if (view instanceof TextView) {
			((TextView) view).setText(textValue);
			result = true;
		}
		return result;
	}

	/**
	 * Always returns true, even for a null or non-text view, so the adapter never binds this
	 * column itself; the value is placed into the source_format string resource.
	 */
	private boolean processSource(final View viewTemp, final Cursor cursor, final int textIndex) {
		boolean result = true;
		if (viewTemp != null) {
			String textValue = CursorUtils.getStringWithDefault(cursor, textIndex, "");
			String formatedText = viewTemp.getContext().getString(R.string.source_format, textValue);
			if (viewTemp instanceof TextView) {
				((TextView) viewTemp).setText(formatedText);
			}
		}
		return result;
	}
}
