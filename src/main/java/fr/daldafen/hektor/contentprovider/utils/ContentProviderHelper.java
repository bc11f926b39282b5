package fr.daldafen.hektor.contentprovider.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import fr.daldafen.hektor.database.utils.TableDescriptor;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Shared implementation of ContentProvider operations. Each call receives the database helper and
 * table descriptor, and every write notifies the content resolver on the URI it was given. The
 * context must be set before any method that notifies or registers for changes.
 */
public class ContentProviderHelper {

	/**
	 * The context instance forwarded by the calling class.
	 */
	private Context context;

	/**
	 * @return the context
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Default class constructor.
	 * 
	 * @param context The calling context instance.
	 */
	public ContentProviderHelper(Context context) {
		setContext(context);
	}

	/**
	 * Operate a query on the ContentProvider.
	 * 
	 * @param database
	 * @param table
	 * @param isSingular
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return The resulting cursor.
	 */
	public Cursor query(SQLiteOpenHelper database, TableDescriptor table, boolean isSingular, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Set the queried table...
		queryBuilder.setTables(table.getTableName());

		// just pick the given ID & display...
		if (isSingular) {
			// Adding the ID to the original query, escaped as an SQL string literal.
			queryBuilder.appendWhere(table.getColumnId() + "=");
			// The ID is appended as a quoted SQL string literal, not a placeholder, so
			// selectionArgs keep their own positions. SQLiteQueryBuilder ANDs this clause with the
			// caller's selection. A URI with no path segment produces the literal 'null'.
			queryBuilder.appendWhereEscapeString(String.valueOf(uri.getLastPathSegment()));
		}

		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Insert a data record in the database.
	 * 
	 * @param table The table descriptor. 
	 * @param uri The table's URI. 
	 * @param values The data to be inserted.
	 * @return The newly created row's URI.
	 */
	public Uri insert(SQLiteOpenHelper database, TableDescriptor table, Uri uri, ContentValues values) {
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		// If a data set is already existing in the database, we make
		// it to be replaced by the new set...
		long id = sqlDB.insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);

		// We then return the concatenation of the table's URI and
		// the newly created row ID as the function's result.

		return Uri.withAppendedPath(getTableUri(table), Long.toString(id));
	}

	/**
	 * Delete one or more items in the database.
	 * 
	 * @param database
	 * @param table
	 * @param isSingular
	 * @param uri
	 * @param selection Item selection.
	 * @param selectionArgs Arguments for item selection.
	 * @return The number of affected rows.
	 */
	public int delete(SQLiteOpenHelper database, TableDescriptor table, boolean isSingular, Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		// We check whether the delete request wants all items...
		if (!isSingular) {
			// ... in that case, we directly operate the query. 
			int rowsDeleted = sqlDB.delete(table.getTableName(), selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return rowsDeleted;
		} else {
			// otherwise, we check whether the delete method operates only on one item.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// In case the selection is empty, we only place our item...
				int rowsDeleted = sqlDB.delete(table.getTableName(), table.getColumnId() + "=?", withIdArgument(id, null));
				getContext().getContentResolver().notifyChange(uri, null);
				return rowsDeleted;
			} else {
				// ... otherwise, we operate the query with the item and the selection parameters.
				int rowsDeleted = sqlDB.delete(table.getTableName(), table.getColumnId() + "=? and (" + selection + ")", withIdArgument(id, selectionArgs));
				getContext().getContentResolver().notifyChange(uri, null);
				return rowsDeleted;
			}
		}
	}

	/**
	 * Update one or more items in the database.
	 * 
	 * @param database
	 * @param table
	 * @param isSingular
	 * @param uri
	 * @param values The data set to be inserted.
	 * @param selection Item selection.
	 * @param selectionArgs Arguments for item selection.
	 * @return The number of affected rows.
	 */
	public int update(SQLiteOpenHelper database, TableDescriptor table, boolean isSingular, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		// TODO : remove duplicated code.

		if (!isSingular) {
			// A null selection updates every row of the table.
			int rowsUpdated = sqlDB.update(table.getTableName(), values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return rowsUpdated;
		} else {
			// otherwise, we check whether the update method operates only on one item.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// In case the selection is empty, we only place our item...
				int rowsUpdated = sqlDB.update(table.getTableName(), values, table.getColumnId() + "=?", withIdArgument(id, null));
				getContext().getContentResolver().notifyChange(uri, null);
				return rowsUpdated;
			} else {
				// ... otherwise, we operate the query with the item and the selection parameters.
				int rowsUpdated = sqlDB.update(table.getTableName(), values, table.getColumnId() + "=? and (" + selection + ")", withIdArgument(id, selectionArgs));
				getContext().getContentResolver().notifyChange(uri, null);
				return rowsUpdated;
			}
		}

	}

	/**
	 * Builds the arguments of a single-item request: the item ID first, followed by the caller's arguments.
	 */
	private static String[] withIdArgument(String id, String[] selectionArgs) {
		// A null selectionArgs counts as zero extra arguments, so the result always has at least
		// the ID.
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[extra + 1];
		// String.valueOf turns a null ID into the string "null" rather than leaving an empty slot.
		// For example, id "7" with {"a", "b"} gives {"7", "a", "b"}, and id "7" with null gives
		// {"7"}.
		args[0] = String.valueOf(id);
		if (extra > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, extra);
		}
		return args;
	}

	/**
	 * Checks whether the table contains the requested columns...
	 * 
	 * @param table The requested table's descriptor.
	 * @param projection The result set's projection
	 */
	public void checkColumns(TableDescriptor table, String[] projection) {
		String[] available = table.getAvailableColumns();

		// A null projection means all columns, so the check is skipped. An empty projection passes
		// as well.
		if (projection != null) {
			// Duplicate names in the projection collapse in the set and are accepted. Matching is
			// exact and case-sensitive.
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

			// Check if all columns which are requested are available 
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

	/**
	 * Maps a table name to its content URI by exact, case-sensitive comparison. It returns null
	 * for any name not listed, and insert then has no base URI to build on.
	 */
	protected Uri getTableUri(TableDescriptor table) {
		Uri result = null;

		String tableName = table.getTableName();

		if ("credentials".equals(tableName)) {
			result = HektorContentProviderContract.CREDENTIALS_CONTENT_URI;
		} else if ("users".equals(tableName)) {
			result = HektorContentProviderContract.USERS_CONTENT_URI;
		} else if ("notifications".equals(tableName)) {
			result = HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI;
		} else if ("properties".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTIES_CONTENT_URI;
		} else if ("properties_search".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTIES_SEARCH_CONTENT_URI;
		} else if ("properties_search_properties_linking".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTIES_SEARCH_PROPERTIES_LINKING_CONTENT_URI;
		} else if ("offers".equals(tableName)) {
			result = HektorContentProviderContract.OFFERS_CONTENT_URI;
		} else if ("appointments".equals(tableName)) {
			result = HektorContentProviderContract.APPOINTMENTS_CONTENT_URI;
		} else if ("buyers".equals(tableName)) {
			result = HektorContentProviderContract.BUYERS_CONTENT_URI;
		} else if ("sellers".equals(tableName)) {
			result = HektorContentProviderContract.SELLERS_CONTENT_URI;
		} else if ("news".equals(tableName)) {
			result = HektorContentProviderContract.NEWSFEED_CONTENT_URI;
		} else if ("appointment_types".equals(tableName)) {
			result = HektorContentProviderContract.APPOINTMENT_TYPES_CONTENT_URI;
		} else if ("appointments_with_type".equals(tableName)) {
			result = HektorContentProviderContract.APPOINTMENT_WITH_TYPE_CONTENT_URI;
		} else if ("buyer_with_data".equals(tableName)) {
			result = HektorContentProviderContract.BUYERS_WITH_DATA_CONTENT_URI;
		} else if ("cities".equals(tableName)) {
			result = HektorContentProviderContract.CITY_CONTENT_URI;
		} else if ("property_details".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTY_DETAILS_CONTENT_URI;
		} else if ("property_details_with_negotiator_data".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_CONTENT_URI;
		} else if ("property_types".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTY_TYPES_CONTENT_URI;
		} else if ("appointments_with_type_and_contacts".equals(tableName)) {
			result = HektorContentProviderContract.APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_URI;
		} else if ("comments".equals(tableName)) {
			result = HektorContentProviderContract.COMMENTS_CONTENT_URI;
		} else if ("comment_with_user".equals(tableName)) {
			result = HektorContentProviderContract.COMMENT_WITH_USER_CONTENT_URI;
		} else if ("surfaces".equals(tableName)) {
			result = HektorContentProviderContract.SURFACES_CONTENT_URI;
		} else if ("wizard_field_collections".equals(tableName)) {
			result = HektorContentProviderContract.WIZARD_FIELD_COLLECTION_CONTENT_URI;
		} else if ("criteria".equals(tableName)) {
			result = HektorContentProviderContract.CRITERIA_CONTENT_URI;
		} else if ("seller_with_data".equals(tableName)) {
			result = HektorContentProviderContract.SELLERS_WITH_DATA_CONTENT_URI;
		} else if ("criteria_with_offer".equals(tableName)) {
			result = HektorContentProviderContract.CRITERIA_WITH_OFFER_CONTENT_URI;
		} else if ("property_details_with_negotiator_and_offer_data".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_URI;
		} else if ("buyer_details".equals(tableName)) {
			result = HektorContentProviderContract.BUYER_DETAILS_CONTENT_URI;
		} else if ("seller_details".equals(tableName)) {
			result = HektorContentProviderContract.SELLER_DETAILS_CONTENT_URI;
		} else if ("reservations".equals(tableName)) {
			result = HektorContentProviderContract.RESERVATION_CONTENT_URI;
		} else if ("buyers_backup".equals(tableName)) {
			result = HektorContentProviderContract.BUYERS_BACKUP_CONTENT_URI;
		} else if ("property_appointments".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTY_APPOINTMENT_CONTENT_URI;
		} else if ("property_appointment_statuses".equals(tableName)) {
			result = HektorContentProviderContract.PROPERTY_APPOINTMENT_STATUS_CONTENT_URI;
		} else if ("exports".equals(tableName)) {
			result = HektorContentProviderContract.EXPORT_CONTENT_URI;
		} else if ("sources".equals(tableName)) {
			result = HektorContentProviderContract.SOURCE_CONTENT_URI;
		}

		return result;
	}

}
