/*
 * Builds the cursor for a filterable news list. It queries the newsfeed content URI for rows whose
 * external_id is in the "selection_ids" list from the supplied Bundle, optionally narrows them by
 * an author substring match on the typed constraint, and orders them newest date first. runQuery
 * builds the selection text and its argument list side by side, so placeholders and values must
 * stay in the same order.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FilterQueryProvider;

import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.database.NewsTable;
import fr.daldafen.hektor.service.helper.utils.CursorCallbackUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedFilterQueryProvider implements FilterQueryProvider {

	/**
	 * The doubled percent signs put literal LIKE wildcards around the constraint, so "jo" becomes
	 * "%jo%" and matches any author containing it.
	 */
	private static final String FILTER_FORMAT = "%%%s%%";
	
	private Context context;
	private Bundle args;

	private String filterClause = "author LIKE ?";
	private String selectionColumnName = "external_id";
	private String[] projection = NewsTable.getDescriptor().getAvailableColumns();
	private Uri contentUri = HektorContentProviderContract.NEWSFEED_CONTENT_URI;
	private String orderColumnName = "date";
	private String orderWay = "DESC";
	
	public NewsfeedFilterQueryProvider(Context context, Bundle args) {	
		this.context = context;
		this.args = args;
		
	}
	
	@Override
	public Cursor runQuery(CharSequence constraint) {
		
		// Holds the bound values in placeholder order: the selected ids first, then the author
		// pattern when one is used.
		List<String> argsForQuery = new ArrayList<String>();
		
		String[] selectedIdValues = new String[]{};
		String formattedSelectionClause = "?";
		String selectionClause;
					
		if(args != null) {
			ArrayList<String> selectedIds =
					args.getStringArrayList("selection_ids");
			
			int idsCount = selectedIds != null ? selectedIds.size() : 0;
			if (selectedIds != null && idsCount > 0) {
				formattedSelectionClause = CursorCallbackUtils.makePlaceholders(idsCount); 
				argsForQuery.addAll(selectedIds);
			} else {
				// With no ids, one empty-string value fills the default single "?", so the IN
				// clause still has a value bound to it.
				argsForQuery.add("");
			}
			
		} else {
			argsForQuery.add("");
		}
		
		String filterString = String.format(FILTER_FORMAT, constraint.toString());		
		
		Cursor cursor;
		
		// filterString always contains at least the two wildcards, so with the default
		// filterClause the filtered branch runs. For example, ids [a, b] and constraint "jo" give
		// "external_id IN (...) AND author LIKE ?" with values a, b, "%jo%".
		if (TextUtils.isEmpty(filterClause) || TextUtils.isEmpty(filterString)) {
			selectedIdValues = argsForQuery.toArray(selectedIdValues);
			selectionClause = selectionColumnName + " IN ("
						+ formattedSelectionClause + ")";
			cursor = context
					.getContentResolver()
					.query(contentUri, projection,
							selectionClause, selectedIdValues,
							orderColumnName + " " + orderWay);
			
		} else {
			argsForQuery.add(filterString);
			selectedIdValues = argsForQuery.toArray(selectedIdValues);
			
			selectionClause = selectionColumnName + " IN ("
					+ formattedSelectionClause + ") AND " + filterClause;

			cursor = context
					.getContentResolver()
					.query(contentUri, projection,
							selectionClause, selectedIdValues,
							orderColumnName + " " + orderWay);
		}
					
		return cursor;
	}

}
