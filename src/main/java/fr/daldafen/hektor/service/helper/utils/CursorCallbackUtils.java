/*
 * Builds CursorLoaders for the app's content provider URIs from a loader id and an optional
 * argument Bundle. createCursor picks, per id, the URI, column list, id column, optional filter
 * expression and sort. Most branches go through createSelectionLoader, which turns a list of ids
 * from the Bundle into a parameterised "column IN (?,...)" clause. It appends the filter
 * expression when both the expression and a filter value exist, and joins the sort column with its
 * direction. makePlaceholders supplies the comma-separated run of "?" so that the placeholder
 * count matches the number of bound ids.
 */
package fr.daldafen.hektor.service.helper.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.database.AppointmentTypesTable;
import fr.daldafen.hektor.database.AppointmentWithTypeAndContactsView;
import fr.daldafen.hektor.database.AppointmentWithTypeView;
import fr.daldafen.hektor.database.BuyerWithDataView;
import fr.daldafen.hektor.database.BuyersTable;
import fr.daldafen.hektor.database.CitiesTable;
import fr.daldafen.hektor.database.CommentWithUserView;
import fr.daldafen.hektor.database.CredentialsTable;
import fr.daldafen.hektor.database.CriteriaWithOfferView;
import fr.daldafen.hektor.database.ExportsTable;
import fr.daldafen.hektor.database.NewsTable;
import fr.daldafen.hektor.database.NotificationsTable;
import fr.daldafen.hektor.database.OffersTable;
import fr.daldafen.hektor.database.PropertiesTable;
import fr.daldafen.hektor.database.PropertyAppointmentStatusTable;
import fr.daldafen.hektor.database.PropertyAppointmentsTable;
import fr.daldafen.hektor.database.PropertyDetailsWithNegotiatorAndOfferView;
import fr.daldafen.hektor.database.PropertyTypesTable;
import fr.daldafen.hektor.database.ReservationsTable;
import fr.daldafen.hektor.database.SellerWithDataView;
import fr.daldafen.hektor.database.SellersTable;
import fr.daldafen.hektor.database.SourcesTable;
import fr.daldafen.hektor.database.SurfacesTable;
import fr.daldafen.hektor.database.UsersTable;
import fr.daldafen.hektor.database.WizardFieldCollectionsTable;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.StringUtils;

import java.util.ArrayList;

public class CursorCallbackUtils {

    /**
     * Returns null for any id without a case below, so callers such as
     * CursorLoaderCallbacks.onCreateLoader must pass ids from CursorLoaderCallbackContract that
     * appear here.
     */
    public static Loader<Cursor> createCursor(int id, Context context, Bundle args) {
        Loader<Cursor> loader = null;

        String orderBy = null;
        String orderWay = null;

        // Sort column and direction are read from args only here and are used only by the
        // PROPERTIES, SELLER_DETAILS and BUYERS branches; every other branch uses a fixed sort.
        if (args != null) {
            orderBy = BundleUtils.getStringWithDefault(args, "order_by", null);
            orderWay = BundleUtils.getStringWithDefault(args, "order_way", null);
        }

        switch (id) {
            // Credentials and cities skip the id selection entirely: every row is returned, with
            // no selection arguments, in a fixed order.
            case CursorLoaderCallbackContract.CREDENTIALS_LOADER:
                loader = new CursorLoader(context, HektorContentProviderContract.CREDENTIALS_CONTENT_URI,
                        CredentialsTable.getDescriptor().getAvailableColumns(), null, null, "_id DESC");
                break;
            case CursorLoaderCallbackContract.USERS_LOADER:
                // Users match on the "id" column rather than "external_id", as do notifications
                // below; the 7-argument overload adds the ASC direction.
                loader = createSelectionLoader(context, args,
                        HektorContentProviderContract.USERS_CONTENT_URI, UsersTable.getDescriptor().getAvailableColumns(), "id",
                        null, "n_last_name");
                break;
            case CursorLoaderCallbackContract.PROPERTIES_LOADER:
                // With no requested sort, the order becomes "_id" with an empty direction, which
                // createSelectionLoader turns into "_id " and SQL sorts ascending by default.
                if (StringUtils.isEmpty(orderBy))
                    orderBy = "_id";
                if (StringUtils.isEmpty(orderWay))
                    orderWay = "";

                loader = createSelectionLoader(context, args, HektorContentProviderContract.PROPERTIES_CONTENT_URI,
                        PropertiesTable.getDescriptor().getAvailableColumns(), "external_id", null, orderBy,
                        orderWay);
                break;
            case CursorLoaderCallbackContract.OFFERS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.OFFERS_CONTENT_URI,
                        OffersTable.getDescriptor().getAvailableColumns(), "external_id", null,
                        "external_id");
                break;
            case CursorLoaderCallbackContract.CITIES_LOADER:
                loader = new CursorLoader(context, HektorContentProviderContract.CITY_CONTENT_URI,
                        CitiesTable.getDescriptor().getAvailableColumns(), null, null, "name ASC");
                break;
            case CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.BUYERS_WITH_DATA_CONTENT_URI,
                        BuyerWithDataView.getDescriptor().getAvailableColumns(), "external_id", null, "_id");
                break;
            case CursorLoaderCallbackContract.SELLERS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.SELLERS_CONTENT_URI,
                        SellersTable.getDescriptor().getAvailableColumns(), "external_id", null, "_id");
                break;
            case CursorLoaderCallbackContract.SELLER_DETAILS_LOADER:
                if (StringUtils.isEmpty(orderBy))
                    orderBy = "_id";
                if (StringUtils.isEmpty(orderWay))
                    orderWay = "";
                loader = createSelectionLoader(context, args, HektorContentProviderContract.SELLERS_WITH_DATA_CONTENT_URI,
                        SellerWithDataView.getDescriptor().getAvailableColumns(), "external_id", null,
                        orderBy, orderWay);
                break;
            case CursorLoaderCallbackContract.BUYERS_LOADER:
                if (StringUtils.isEmpty(orderBy))
                    orderBy = "_id";
                if (StringUtils.isEmpty(orderWay))
                    orderWay = "";
                loader = createSelectionLoader(context, args, HektorContentProviderContract.BUYERS_CONTENT_URI,
                        BuyersTable.getDescriptor().getAvailableColumns(), "external_id", null, orderBy, orderWay);
                break;
            // The backup loader requests the same BuyersTable columns as BUYERS_LOADER, but from
            // the backup URI and with a fixed ascending "_id" sort.
            case CursorLoaderCallbackContract.BUYERS_BACKUP_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.BUYERS_BACKUP_CONTENT_URI,
                        BuyersTable.getDescriptor().getAvailableColumns(), "external_id", null, "_id");
                break;
            case CursorLoaderCallbackContract.COMMENTS_LOADER:
                // Comments and the news feed sort newest first by passing DESC explicitly; the
                // 7-argument overload would otherwise add ASC.
                loader = createSelectionLoader(context, args, HektorContentProviderContract.COMMENT_WITH_USER_CONTENT_URI,
                        CommentWithUserView.getDescriptor().getAvailableColumns(), "external_id", null,
                        "date", "DESC");
                break;
            case CursorLoaderCallbackContract.APPOINTMENTS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.APPOINTMENT_WITH_TYPE_CONTENT_URI,
                        AppointmentWithTypeView.getDescriptor().getAvailableColumns(), "external_id", null,
                        "start_date");
                break;
            case CursorLoaderCallbackContract.APPOINTMENT_TYPES_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.APPOINTMENT_TYPES_CONTENT_URI,
                        AppointmentTypesTable.getDescriptor().getAvailableColumns(), "external_id", null,
                        "external_id");
                break;
            case CursorLoaderCallbackContract.NEWSFEED_LOADER:
                // This is the only branch with a filter expression: "author LIKE ?" carries its
                // own placeholder, which createSelectionLoader binds to the Bundle's filter string
                // after the ids.
                loader = createSelectionLoader(context, args, HektorContentProviderContract.NEWSFEED_CONTENT_URI, NewsTable.getDescriptor()
                        .getAvailableColumns(), "external_id", "author LIKE ?", "date", "DESC");
                break;
            case CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_URI,
                        PropertyDetailsWithNegotiatorAndOfferView.getDescriptor().getAvailableColumns(), "EXTERNAL_ID", null,
                        "REGISTRATION_DATE");
                break;
            case CursorLoaderCallbackContract.PROPERTY_TYPES_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.PROPERTY_TYPES_CONTENT_URI,
                        PropertyTypesTable.getDescriptor().getAvailableColumns(), "external_id", null, "name");
                break;
            case CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_URI,
                        AppointmentWithTypeAndContactsView.getDescriptor().getAvailableColumns(), "external_id", null,
                        "start_date");
                break;
            case CursorLoaderCallbackContract.SURFACES_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.SURFACES_CONTENT_URI,
                        SurfacesTable.getDescriptor().getAvailableColumns(), "external_id", null, "_id", "ASC");
                break;
            case CursorLoaderCallbackContract.WIZARD_FIELD_COLLECTIONS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.WIZARD_FIELD_COLLECTION_CONTENT_URI,
                        WizardFieldCollectionsTable.getDescriptor().getAvailableColumns(), "external_id", null,
                        "_id", "ASC");
                break;
            case CursorLoaderCallbackContract.CRITERIA_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.CRITERIA_WITH_OFFER_CONTENT_URI,
                        CriteriaWithOfferView.getDescriptor().getAvailableColumns(), "external_id", null,
                        "_id", "ASC");
                break;
            case CursorLoaderCallbackContract.NOTIFICATIONS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI,
                        NotificationsTable.getDescriptor().getAvailableColumns(), "id", null,
                        "_id", "ASC");
                break;
            case CursorLoaderCallbackContract.RESERVATIONS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.RESERVATION_CONTENT_URI,
                        ReservationsTable.getDescriptor().getAvailableColumns(), "external_id", null, "_id", "ASC");
                break;
            case CursorLoaderCallbackContract.PROPERTY_APPOINTMENTS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.PROPERTY_APPOINTMENT_CONTENT_URI,
                        PropertyAppointmentsTable.getDescriptor().getAvailableColumns(), "external_id", null, "_id");
                break;
            case CursorLoaderCallbackContract.PROPERTY_APPOINTMENT_STATUS_LOADER:
                // Appointment statuses match on the local "_id" column and sources on "name", so
                // the values passed under SELECTION_IDS must be values of those columns.
                loader = createSelectionLoader(context, args, HektorContentProviderContract.PROPERTY_APPOINTMENT_STATUS_CONTENT_URI,
                        PropertyAppointmentStatusTable.getDescriptor().getAvailableColumns(), "_id", null, "_id");
                break;

            case CursorLoaderCallbackContract.EXPORTS_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.EXPORT_CONTENT_URI,
                        ExportsTable.getDescriptor().getAvailableColumns(), "external_id", null, "_id");
                break;

            case CursorLoaderCallbackContract.SOURCES_LOADER:
                loader = createSelectionLoader(context, args, HektorContentProviderContract.SOURCE_CONTENT_URI,
                        SourcesTable.getDescriptor().getAvailableColumns(), "name", null, "_id");
                break;
        }

        return loader;
    }

    /**
     * Convenience overload that sorts ascending; a null orderBy still means no sort order is sent
     * at all.
     */
    public static Loader<Cursor> createSelectionLoader(Context context, Bundle args, Uri contentUri, String[] availableColumns, String columnName,
                                                       String filterPropertyName, String orderBy) {
        return createSelectionLoader(context, args, contentUri, availableColumns, columnName, filterPropertyName, orderBy, "ASC");
    }

    /**
     * Returns a CursorLoader whose selection is "columnName IN (...)", optionally followed by "
     * AND " and filterPropertyName. Arguments are ordered as the ids first and then the filter
     * value, so filterPropertyName should hold exactly the one placeholder that the filter value
     * fills.
     */
    public static Loader<Cursor> createSelectionLoader(Context context, Bundle args, Uri contentUri, String[] availableColumns, String columnName,
                                                       String filterPropertyName, String orderBy, String orderWay) {
        Loader<Cursor> loader;

        // The zero-length params array only gives toArray its element type; toArray then allocates
        // a String array of the list's size.
        ArrayList<String> selection = new ArrayList<String>();
        String[] params = new String[0];
        String inClause = "?";


        // Ids under SELECTION_IDS widen the clause to one placeholder per id: three ids give
        // "external_id IN (?,?,?)", with those three values as arguments in the same order.
        if (args != null) {
            ArrayList<String> externalIds = args.getStringArrayList(CursorLoaderCallbackContract.SELECTION_IDS);
            if (externalIds != null) {
                int length = externalIds.size();

                if (length > 0) {
                    inClause = makePlaceholders(length);
                    selection.addAll(externalIds);
                }
            }
        } else {
            // Without args, the single placeholder is bound to an empty string, so only rows whose
            // id column holds an empty string match.
            selection.add("");
        }

        // The sort becomes column plus direction, e.g. "date" and "DESC" give "date DESC"; a null
        // orderBy is passed on unchanged as the loader's sort order.
        if (orderBy != null) {
            orderBy = new StringBuilder(orderBy).append(" ").append(orderWay).toString();
        }


        String filter = BundleUtils.getStringWithDefault(args, CursorLoaderCallbackContract.FILTER, "");
        // Without a filter expression or a non-empty filter value, only the id clause is used, so
        // a filter value given to a loader whose filterPropertyName is null is ignored.
        if (TextUtils.isEmpty(filterPropertyName) || TextUtils.isEmpty(filter)) {
            String idsClause = new StringBuilder(columnName).append(" IN (").append(inClause).append(")").toString();
            loader = new CursorLoader(context, contentUri, availableColumns, idsClause, selection.toArray(params), orderBy);
        } else {
            // The filter value goes last, after every id, to line up with the placeholder inside
            // filterPropertyName. For example, ids [a, b] and filter "abc" for the news feed give
            // "external_id IN (?,?) AND author LIKE ?" with the arguments [a, b, abc].
            selection.add(filter);
            String querySelection = new StringBuilder(columnName).append(" IN (").append(inClause).append(") AND ").append(filterPropertyName).toString();
            loader = new CursorLoader(context, contentUri, availableColumns, querySelection, selection.toArray(params), orderBy);
        }

        return loader;
    }

    /**
     * Returns len question marks separated by commas, e.g. 3 gives "?,?,?". The builder's capacity
     * len*2-1 (5 for 3) is exactly that length. Zero or negative lengths throw, which
     * createSelectionLoader avoids by calling this only for non-empty id lists.
     */
    public static String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
