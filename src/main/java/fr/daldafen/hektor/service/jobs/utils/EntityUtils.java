/*
 * Turns model objects such as appointments, buyers, sellers, properties, news, notifications,
 * criteria and lookup lists into ContentValues rows, and writes them through the application's
 * ContentResolver using the URIs in HektorContentProviderContract. Most process methods insert one
 * row per entity and return the external ids they handled, in input order; the buyer and seller
 * list methods store every entity but return only the ids that pass their filters. A few methods
 * first delete the whole target table (credentials, cities, sources), so it holds only the new
 * data afterwards. State outside the database is touched in three places: the static type list in
 * AppointmentTypesUtils, the current user held by HektorApplication, and a broadcaster posted to
 * the main thread after property details are stored. Several methods are synchronized on the
 * class, so those writers never run at the same time as each other.
 */
package fr.daldafen.hektor.service.jobs.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.models.Buyer;
import fr.daldafen.hektor.models.BuyerCriteriaSummary;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Comment;
import fr.daldafen.hektor.models.Criteria;
import fr.daldafen.hektor.models.CriteriaResponse;
import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.models.Infos;
import fr.daldafen.hektor.models.Layout;
import fr.daldafen.hektor.models.MainContent;
import fr.daldafen.hektor.models.News;
import fr.daldafen.hektor.models.Notification;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyAppointment;
import fr.daldafen.hektor.models.PropertyAppointmentStatus;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.PropertyTypeSummary;
import fr.daldafen.hektor.models.Reservation;
import fr.daldafen.hektor.models.Rights;
import fr.daldafen.hektor.models.Seller;
import fr.daldafen.hektor.models.SellerPerson;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.WizardFieldCollection;
import fr.daldafen.hektor.models.utils.IdUtils;
import fr.daldafen.hektor.service.helper.utils.CursorCallbackUtils;
import fr.daldafen.hektor.utils.AppointmentTypesUtils;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers with no instance state; apart from the format constant it keeps no
 * fields, and the writing methods take the Context whose resolver they use.
 */
public class EntityUtils {
	
	/**
	 * Format for field collection ids: two values joined by a double bar, so offer "12" and type
	 * "3" give "12||3".
	 */
	public static final String FIELD_COLLECTION_ID_FORMAT = "%s||%s";
	
	/**
	 * Answers whether at least one row at uri has column key equal to one of keys. A null or empty
	 * list returns false without any query. Only the key column is projected, because only the row
	 * count is used; for keys ["a","b"] the result is true if either value matches a row.
	 */
	public static boolean hasData(Context ctx, Uri uri, String key, ArrayList<String> keys) {
		boolean result = false;
		if(!CollectionUtils.isEmpty(keys)) {
			String placeholders = "?";
			int count = keys.size();
			if(keys != null && count > 0){
				// The selection binds one argument per key, so the placeholder string is sized to
				// keys.size() to match the array passed as selection arguments.
				placeholders = CursorCallbackUtils.makePlaceholders(count);
			}
			Cursor c = ctx.getContentResolver().query(
				uri, 
				new String[] { key },
				key + " IN (" + placeholders + ")", 
				keys.toArray(new String[0]), 
				null
			);
			result = c.getCount() > 0;
			c.close();
		}			
		return result;
	}
	
	/**
	 * Stores each appointment as a row in the appointments table and returns their external ids in
	 * list order; a null list gives an empty result. Besides the plain fields, each row gets a
	 * property_names column. The properties field is read as a JSON array of property external
	 * ids, those ids are looked up in the local properties table, and the titles found are joined
	 * with ", ".
	 */
	public static ArrayList<String> processAppointmentsData(Context ctx, List<Appointment> entities) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(Appointment entity : entities) {
				ContentValues values = new ContentValues();
				values.put("agency_id", entity.getAgencyId());
				values.put("buyer", entity.getBuyer());
				values.put("content", entity.getContent());
				values.put("end_date", entity.getEndDate());
				values.put("external_id", entity.getExternalId());
				values.put("first_name", entity.getFirstName());
				values.put("last_name", entity.getLastName());
				values.put("negotiator_id", entity.getNegotiatorId());
				values.put("phone", entity.getPhone());
				values.put("place", entity.getPlace());
				// The raw properties JSON is also kept unchanged in the properties column, so the
				// id list is stored next to the readable names built below.
				values.put("properties", entity.getProperties());
				values.put("seller", entity.getSeller());
				values.put("start_date", entity.getStartDate());
				values.put("type", entity.getType());
				// Example: properties ["p1","p2"], where the local table has title "Flat" for p1
				// and "House" for p2, gives property_names "Flat, House", in the order the cursor
				// returns the rows, since no sort order is passed. Ids with no local property add
				// nothing, so the text can list fewer names than the array holds, or none.
				String propertiesJSON = entity.getProperties();
				if(!StringUtils.isEmpty(propertiesJSON)) {
					try {
						// Text that is not a JSON array throws JSONException, which is caught
						// below; the row is then still inserted, only without property_names.
						JSONArray jsonArray = new JSONArray(propertiesJSON);
						if(jsonArray != null) {
							StringBuilder propertiesBuilder = new StringBuilder();
							int count = jsonArray.length();
							// An empty array skips the query but still stores an empty
							// property_names string at the put after this block.
							if(jsonArray.length() > 0) {
								String[] pids = new String[count];
								for (int i = 0; i < count; i++) {
									pids[i] = jsonArray.getString(i);
								}
								// One placeholder per id, matching the length of pids passed as
								// selection arguments.
								String placeholders = CursorCallbackUtils.makePlaceholders(count);
								Cursor c = null;
								try {
									c = ctx.getContentResolver().query(
											HektorContentProviderContract.PROPERTIES_CONTENT_URI, 
											new String[] { "title" },
											"external_id IN (" + placeholders + ")", 
											pids, 
											null);
										String title;
										int idxTitle;
										boolean isFirst = true;
										// The column index and title are read for each row;
										// isFirst suppresses the separator before the first title,
										// so no leading ", " appears.
										if(c.moveToFirst()) {
										   while(!c.isAfterLast()) {
											   idxTitle = c.getColumnIndex("title");
											   title = c.getString(idxTitle);
											   if(!isFirst) {
												   propertiesBuilder.append(", ");
											   }
											   else {
												   isFirst = false;
											   }
											   propertiesBuilder.append(title);
										       c.moveToNext();
										    }
										}
									
								} finally {
									// Closing in finally releases the cursor even when reading a
									// title throws; c stays null if the query call itself throws.
									if (c != null) {
										c.close();
									}
								}
								
								
							}
							
							// Written after the lookup, so property_names is present, possibly
							// empty, whenever the array parsed.
							values.put("property_names", propertiesBuilder.toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Inserted even when the property names could not be resolved or the JSON failed
				// to parse.
				ctx.getContentResolver().insert(
						HektorContentProviderContract.APPOINTMENTS_CONTENT_URI, 
						values);
				entitiesIds.add(entity.getExternalId());
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Single-appointment variant of the list method: same columns and the same title lookup into
	 * property_names, plus properties_collection, which the list variant does not write. A null
	 * entity inserts nothing and returns an empty list; otherwise the list holds that one external
	 * id.
	 */
	public static ArrayList<String> processAppointmentDetailsData(Context ctx, Appointment entity) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entity != null) {
			ContentValues values = new ContentValues();
			values.put("agency_id", entity.getAgencyId());
			values.put("buyer", entity.getBuyer());
			values.put("content", entity.getContent());
			values.put("end_date", entity.getEndDate());
			values.put("external_id", entity.getExternalId());
			values.put("first_name", entity.getFirstName());
			values.put("last_name", entity.getLastName());
			values.put("negotiator_id", entity.getNegotiatorId());
			values.put("phone", entity.getPhone());
			values.put("place", entity.getPlace());
			values.put("properties", entity.getProperties());
			values.put("seller", entity.getSeller());
			values.put("start_date", entity.getStartDate());
			values.put("type", entity.getType());
			String propertiesJSON = entity.getProperties();
			if(!StringUtils.isEmpty(propertiesJSON)) {
				try {
					JSONArray jsonArray = new JSONArray(propertiesJSON);
					if(jsonArray != null) {
						StringBuilder propertiesBuilder = new StringBuilder();
						int count = jsonArray.length();
						if(jsonArray.length() > 0) {
							String[] pids = new String[count];
							for (int i = 0; i < count; i++) {
								pids[i] = jsonArray.getString(i);
							}
							String placeholders = CursorCallbackUtils.makePlaceholders(count);
							// Here the cursor is obtained before the try, so only reading the rows
							// and closing are covered by the finally block.
							Cursor c = ctx.getContentResolver().query(
										HektorContentProviderContract.PROPERTIES_CONTENT_URI, 
										new String[] { "title" },
										"external_id IN (" + placeholders + ")", 
										pids, 
										null);								
								String title;
								int idxTitle;
								boolean isFirst = true;
								try {
									if(c.moveToFirst()) {
									   while(!c.isAfterLast()) {
										   idxTitle = c.getColumnIndex("title");
										   title = c.getString(idxTitle);
										   if(!isFirst) {
											   propertiesBuilder.append(", ");
										   }
										   else {
											   isFirst = false;
										   }
										   propertiesBuilder.append(title);
									       c.moveToNext();
									    }
									}
								}
								finally {
									if(c != null) c.close();
								}							
						}
						
						values.put("property_names", propertiesBuilder.toString());
					}						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// properties_collection is stored whether or not the properties JSON parsed.
			values.put("properties_collection", entity.getPropertiesCollection());
			ctx.getContentResolver().insert(
					HektorContentProviderContract.APPOINTMENTS_CONTENT_URI, 
					values);
			entitiesIds.add(entity.getExternalId());
		}
		return entitiesIds;
	}
	
	/**
	 * Stores appointment types, one row each, and returns their external ids in order.
	 */
	public static ArrayList<String> processAppointmentTypesData(Context ctx, List<AppointmentType> entities) {
		// Replaces the static type list in AppointmentTypesUtils before anything is stored, so
		// other code reading it sees the new list at once; a null argument sets it to null as well
		// as storing nothing.
		AppointmentTypesUtils.types = entities;
		
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(AppointmentType entity : entities) {
				ContentValues values = new ContentValues();
				values.put("external_id", entity.getExternalId());
				values.put("has_contact", entity.getHasContact());
				values.put("has_properties", entity.getHasProperties());
				values.put("name", entity.getName());
				// The model's order value goes into the type_order column.
				values.put("type_order", entity.getOrder());
				ctx.getContentResolver().insert(
						HektorContentProviderContract.APPOINTMENT_TYPES_CONTENT_URI, 
						values);
				entitiesIds.add(entity.getExternalId());
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Unpacks a buyer into its person, property ids and appointments and stores them as one buyer
	 * details row. buyer itself must not be null, since its getters are called directly. Returns
	 * whatever processBuyerPersonData returns.
	 */
	public static ArrayList<String> processBuyerData(Context ctx, Buyer buyer) {
		BuyerPerson person = buyer.getBuyerPerson();
		List<String> propertyIds = buyer.getPropertyIds();
		List<Appointment> appointments = buyer.getAppointments();
		ArrayList<String> entitiesIds = processBuyerPersonData(ctx, person, propertyIds, appointments);
		return entitiesIds;
	}
	
	/**
	 * Writes one buyer details row; names go into b_first_name and b_last_name. propertyIds and
	 * appointments are optional: a null list leaves its column out of the row, while an empty list
	 * is still written. Returns the person's external id, or an empty list when the person is
	 * null.
	 */
	public static ArrayList<String> processBuyerPersonData(Context ctx, BuyerPerson entity,
			List<String> propertyIds, List<Appointment> appointments) {
		
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entity != null) {
			ContentValues values = new ContentValues();
			values.put("address", entity.getAddress());
			values.put("agency", entity.getAgency());
			values.put("archived", entity.getArchived());
			values.put("city_id", entity.getCityId());
			values.put("comment", entity.getComment());
			values.put("external_id", entity.getExternalId());
			values.put("fax", entity.getFax());
			values.put("b_first_name", entity.getFirstName());
			values.put("home_phone", entity.getHomePhone());
			values.put("language", entity.getLanguage());
			values.put("b_last_name", entity.getLastName());
			values.put("lock_version", entity.getLockVersion());
			values.put("mail", entity.getMail());
			values.put("mobile_phone", entity.getMobilePhone());
			values.put("negotiator_id", entity.getNegotiatorId());
			values.put("pays", entity.getPays());
			values.put("registration_date", entity.getRegistrationDate());
			values.put("title", entity.getTitle());
			values.put("type", entity.getType());
			values.put("work_phone", entity.getWorkPhone());
			
			if(propertyIds != null) {
				// Property ids are stored as the single string that IdUtils.formatIds builds from
				// the list.
				final String csvPropertyIds = IdUtils.formatIds(propertyIds);
				values.put("property_ids", csvPropertyIds);
			}
			
			if(appointments != null) {
				// Appointments are serialized to JSON text through the Appointment factory, so the
				// whole list fits in one column; a fresh Appointment instance is created only to
				// reach that factory.
				final SerializableFactory<Appointment> appointmentFactory 
					= new Appointment().getFactory();
				values.put("appointments", appointmentFactory.formatEntities(appointments).toString());
			}
			
			values.put("mode", entity.getMode());
			
			ctx.getContentResolver().insert(
					HektorContentProviderContract.BUYER_DETAILS_CONTENT_URI, 
					values);
			entitiesIds.add(entity.getExternalId());
		}
		return entitiesIds;
	}
	
	/**
	 * Replaces the stored credentials. The delete passes no selection, so it targets all
	 * credentials rows before the new url, username and password are inserted as one row.
	 */
	public static void processCredentials(Context ctx, String url, String username, String password) {
		ctx.getContentResolver().delete(HektorContentProviderContract.CREDENTIALS_CONTENT_URI, null, null);
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("username", username);
		values.put("password", password);
		ctx.getContentResolver().insert(
				HektorContentProviderContract.CREDENTIALS_CONTENT_URI, values);
	}
	
	/**
	 * Inserts the user row and returns the Uri the provider gives for it; entity must not be null.
	 * The external id goes into the id column and the names into n_first_name and n_last_name.
	 * Rights columns are written only when the user carries a Rights object.
	 */
	public static Uri processUserData(Context ctx, User entity) {

		ContentValues values = new ContentValues();
		values.put("address", entity.getAddress());
		values.put("agency", entity.getAgency());
		values.put("agency_id", entity.getAgencyId());
		values.put("city_id", entity.getCityId());
		values.put("color", entity.getColor());
		values.put("email", entity.getEmail());
		values.put("id", entity.getExternalId());
		values.put("n_first_name", entity.getFirstName());
		values.put("function", entity.getFunction());
		values.put("n_last_name", entity.getLastName());
		values.put("latitude", entity.getLatitude());
		values.put("login", entity.getLogin());
		values.put("logo_url", entity.getLogoUrl());
		values.put("longitude", entity.getLongitude());
		values.put("phone", entity.getPhone());
		values.put("photo_url", entity.getPhotoUrl());
		values.put("title", entity.getTitle());
		values.put("user_dype", entity.getUserType());
		values.put("website", entity.getWebsite());
		values.put("offers_summary", entity.getOffersSummary());
		Rights rights = entity.getRights();
		if(rights != null) {
			values.put("edition_rights", rights.getEdition());
			values.put("protexa_rights", rights.getProtexa());
		}
		Uri userUri = ctx.getContentResolver().insert(
				HektorContentProviderContract.USERS_CONTENT_URI, values);
		return userUri;
	}
	
	/**
	 * Inserts notifications one row at a time, tags each with userId in user_external_id, and
	 * returns their external ids in order. Unlike processNotificationsByUser, it also stores
	 * author_image.
	 */
	public static ArrayList<String> processNotifications(Context ctx, List<Notification> entities, String userId) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(Notification entity : entities) {
				ContentValues values = new ContentValues();
				values.put("author", entity.getAuthor());
				values.put("authorId", entity.getAuthorId());
				values.put("comment", entity.getComment());
				values.put("date", entity.getDate());
				values.put("description", entity.getDescription());
				values.put("eventType", entity.getEventType());
				values.put("id", entity.getExternalId());
				values.put("label", entity.getLabel());
				values.put("objectId", entity.getObjectId());
				values.put("objectType", entity.getObjectType());
				values.put("author_image", entity.getAuthorImage());
				values.put("user_external_id", userId);
				ctx.getContentResolver().insert(
						HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI, 
						values);
				String id = entity.getExternalId();
				entitiesIds.add(id);
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Stores the notifications carried by user in one bulkInsert call instead of one insert per
	 * row, tagging them with the user's external id; user must not be null. A null list writes
	 * nothing, while an empty list sends a zero-length array. author_image is not included here,
	 * and nothing is returned.
	 */
	public static void processNotificationsByUser(Context ctx, User user) {
		// notifications
		final List<Notification> notifications = user.getNotifications();
		if(notifications != null) {
			final int count = notifications.size();
			// The array is sized from the list and filled by index, so slot i holds the values for
			// notifications.get(i).
			final ContentValues[] valuesArr = new ContentValues[count];
			for (int i = 0; i < count; i++) {
				
				final Notification notification = notifications.get(i);
				
				final ContentValues values = new ContentValues();
				values.put("author", notification.getAuthor());
				values.put("authorId", notification.getAuthorId());
				values.put("comment", notification.getComment());
				values.put("date", notification.getDate());
				values.put("description", notification.getDescription());
				values.put("eventType", notification.getEventType());
				values.put("id", notification.getExternalId());
				values.put("label", notification.getLabel());
				values.put("objectId", notification.getObjectId());
				values.put("objectType", notification.getObjectType());
				values.put("user_external_id", user.getExternalId());
				
				valuesArr[i]  = values;
			}
			
			ctx.getContentResolver().bulkInsert(
					HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI, 
					valuesArr);
		}
	}
	
	/**
	 * Writes one seller details row from the seller's contact, with property ids and appointments
	 * serialized to JSON text, and returns a one-element list with the contact's external id.
	 * seller and its contact must not be null. It builds the same values for the same URI as
	 * processSellerData, and it holds the class lock while doing so.
	 */
	public static synchronized ArrayList<String> processSellerDetailsData(Context ctx, Seller seller) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		
		// seller props
		SellerPerson entity = seller.getSellerContact();
		ContentValues values = new ContentValues();
		
		values.put("address", entity.getAddress());
		values.put("agency", entity.getAgency());
		values.put("archived", entity.getArchived());
		values.put("city_id", entity.getCityId());
		values.put("comment", entity.getComment());
		values.put("external_id", entity.getExternalId());
		values.put("fax", entity.getFax());
		values.put("first_name", entity.getFirstName());
		values.put("home_phone", entity.getHomePhone());
		values.put("language", entity.getLanguage());
		values.put("s_last_name", entity.getLastName());
		values.put("lock_version", entity.getLockVersion());
		values.put("mail", entity.getMail());
		values.put("mobile_phone", entity.getMobilePhone());
		values.put("negotiator_id", entity.getNegotiatorId());
		values.put("pays", entity.getPays());
		values.put("registration_date", entity.getRegistrationDate());
		values.put("title", entity.getTitle());
		values.put("type", entity.getType());
		values.put("work_phone", entity.getWorkPhone());
		// seller props
		
		List<Property> propertiesIds = seller.getPropertyIds();
		// Property ids are written only for a non-empty list, whereas appointments below are
		// written for any non-null list, including an empty one.
		if(!CollectionUtils.isEmpty(propertiesIds)) {
			// The list holds Property objects, which the Property factory turns into JSON text.
			String jsonPropertyIds = 
					new Property().getFactory().formatEntities(propertiesIds).toString();
			values.put("property_ids", jsonPropertyIds);
		}
		
		// appointments
		
		List<Appointment> appointments = seller.getAppointments();
		if(appointments != null) {
			final SerializableFactory<Appointment> appointmentFactory 
				= new Appointment().getFactory();
			values.put("appointments", appointmentFactory.formatEntities(appointments).toString());
		}
		
		// appointments
		
		values.put("mode", entity.getMode());
		
		ctx.getContentResolver().insert(
				HektorContentProviderContract.SELLER_DETAILS_CONTENT_URI, 
				values);
		entitiesIds.add(entity.getExternalId());
		

		return entitiesIds;
	}
	
	/**
	 * Stores one seller as a row in the seller details table and returns its contact's external
	 * id; processSellersData calls it for each element. The contact's last name goes into
	 * s_last_name. seller and its contact must not be null.
	 */
	public static synchronized ArrayList<String> processSellerData(Context ctx, Seller seller) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		
		// seller props
		SellerPerson entity = seller.getSellerContact();
		ContentValues values = new ContentValues();
		
		values.put("address", entity.getAddress());
		values.put("agency", entity.getAgency());
		values.put("archived", entity.getArchived());
		values.put("city_id", entity.getCityId());
		values.put("comment", entity.getComment());
		values.put("external_id", entity.getExternalId());
		values.put("fax", entity.getFax());
		values.put("first_name", entity.getFirstName());
		values.put("home_phone", entity.getHomePhone());
		values.put("language", entity.getLanguage());
		values.put("s_last_name", entity.getLastName());
		values.put("lock_version", entity.getLockVersion());
		values.put("mail", entity.getMail());
		values.put("mobile_phone", entity.getMobilePhone());
		values.put("negotiator_id", entity.getNegotiatorId());
		values.put("pays", entity.getPays());
		values.put("registration_date", entity.getRegistrationDate());
		values.put("title", entity.getTitle());
		values.put("type", entity.getType());
		values.put("work_phone", entity.getWorkPhone());
		// seller props
		
		List<Property> propertiesIds = seller.getPropertyIds();
		if(!CollectionUtils.isEmpty(propertiesIds)) {
			String jsonPropertyIds = 
					new Property().getFactory().formatEntities(propertiesIds).toString();
			values.put("property_ids", jsonPropertyIds);
		}
		
		// appointments
		
		List<Appointment> appointments = seller.getAppointments();
		if(appointments != null) {
			final SerializableFactory<Appointment> appointmentFactory 
				= new Appointment().getFactory();
			values.put("appointments", appointmentFactory.formatEntities(appointments).toString());
		}
		
		// appointments
		
		values.put("mode", entity.getMode());
		
		ctx.getContentResolver().insert(
				HektorContentProviderContract.SELLER_DETAILS_CONTENT_URI, 
				values);
		entitiesIds.add(entity.getExternalId());
		

		return entitiesIds;
	}
	
	/**
	 * Stores every seller in the list, then returns only the contact ids whose archived value
	 * equals archived; an empty or null filter returns them all. Example: with archived "1", a
	 * seller whose contact has archived "0" is stored but left out of the result. Calling the
	 * synchronized processSellerData from here works because Java monitors are reentrant for the
	 * thread that already holds the class lock.
	 */
	public static synchronized ArrayList<String> processSellersData(Context ctx, List<Seller> entities, String archived) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(Seller entity : entities) {
				SellerPerson person = entity.getSellerContact();
				
				// The seller is stored before the filter check, so filtering changes only the
				// returned ids, never what is written.
				processSellerData(ctx, entity);
				
				// equals is called on the filter value, so a null archived value on the person
				// fails the match instead of throwing.
				if(!StringUtils.isEmpty(archived) && !archived.equals(person.getArchived())) {
					continue;
				}
				entitiesIds.add(person.getExternalId());
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Stores one news item through insertNews and returns its external id; a null item gives an
	 * empty list. Unlike the list variant, no check on the external id is made here.
	 */
	public static ArrayList<String> processNewsData(Context ctx, News entity) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entity != null) {
			insertNews(ctx, 
					entity);
			entitiesIds.add(entity.getExternalId());			
		}
		return entitiesIds;
	}	
	
	/**
	 * Stores news items and returns their external ids. Items with an empty external id are
	 * skipped entirely: they are neither inserted nor returned.
	 */
	public static ArrayList<String> processNewsData(Context ctx, List<News> entities) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(News entity : entities) {
				if(!StringUtils.isEmpty(entity.getExternalId())) {
					insertNews(ctx, 
							entity);
					entitiesIds.add(entity.getExternalId());
				}
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Builds and inserts one newsfeed row. Layout fields are added only when a layout exists. Its
	 * main content is a JSON object whose content, photo and title are copied into their own
	 * columns, and the title may also carry a price.
	 */
	protected static void insertNews(Context ctx, News entity) {
		ContentValues values = new ContentValues();
		values.put("allow_comments", entity.getAllowComments());
		values.put("author", entity.getAuthor());
		values.put("author_id", entity.getAuthorId());
		values.put("comments", entity.getComments());
		values.put("date", entity.getDate());
		values.put("event_type", entity.getEventType());
		values.put("external_id", entity.getExternalId());
		values.put("label", entity.getLabel());
		values.put("object_id", entity.getObjectId());
		values.put("object_type", entity.getObjectType());
		values.put("description", entity.getDescription());
		values.put("layout_type", entity.getLayoutType());
		Layout layout = entity.getLayout();
		if(layout != null) {
			values.put("comments_count", layout.getCommentsCount());
			values.put("content_date", layout.getDate());
			values.put("head_title", layout.getHeadTitle());
			values.put("user_image", layout.getUserImage());
			values.put("user_name", layout.getUserName());
			values.put("characteristics_json", layout.getCharacteristics());
			// A null main content becomes "", which org.json rejects with JSONException, so it
			// lands in the catch branch and content is stored as the empty string.
			String jsonMainContent = layout.getMainContent();
			if(jsonMainContent == null) {
				jsonMainContent = "";
			}
			try {
				final JSONObject jsonModel = new JSONObject(jsonMainContent);
				// The fresh instance exists only to reach the MainContent factory that parses the
				// object.
				final SerializableFactory<MainContent> factory = ((MainContent)new MainContent()).getFactory();
				final MainContent mainContent = factory.parseEntity(jsonModel);
				values.put("content", mainContent.getContent());
				values.put("photo", mainContent.getPhoto());
				String mcTitle = mainContent.getTitle();
				if(!StringUtils.isEmpty(mcTitle)) {
					// Title and price are separated by " -  - " (space, dash, two spaces, dash,
					// space). Example: "T3 near station -  - 250 000" stores title "T3 near
					// station" and price "250 000". A title without the separator is stored whole
					// and no price is written; only the first two pieces are used.
					final String[] bits = mcTitle.split(" -  - ");
					values.put("title", bits[0]);
					if(1 < bits.length) {
						values.put("price", bits[1]);
					}
				}
				
			} catch(JSONException e) {
				// When the text is not valid JSON, the raw text is kept as content, while photo,
				// title and price stay unset.
				values.put("content", jsonMainContent);
			}
		}
		ctx.getContentResolver().insert(
				HektorContentProviderContract.NEWSFEED_CONTENT_URI, 
				values);
	}
	
	/**
	 * Records a new offers summary both on the in-memory current user and in that user's row,
	 * matched by _id; when no current user is set, nothing happens. The in-memory copy changes
	 * first, so it is updated even if the database update matches no row.
	 */
	public static void processOffersSummary(Context context, String offersSummary) {
		User currentUser = HektorApplication.getCurrentUser();
		if(currentUser != null) {
			currentUser.setOffersSummary(offersSummary);
			ContentValues vUser = new ContentValues();
			vUser.put("offers_summary", offersSummary);
			context.getContentResolver().update(
					HektorContentProviderContract.USERS_CONTENT_URI, vUser, 
					"_id = ?", 
					new String[] {currentUser.getId()});
		}
	}
	
	/**
	 * Inserts one row per offer and returns the offer external ids in order; a null list gives an
	 * empty result.
	 */
	public static ArrayList<String> processOffersData(Context context, List<Offer> offers) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(offers != null) {
			for(Offer offer : offers) {
				ContentValues values = new ContentValues();
				values.put("name", offer.getName());
				values.put("description", offer.getDescription());
				values.put("statuses", offer.getStatuses());
				values.put("properties_count", offer.getPropertiesCount());
				values.put("external_id", offer.getExternalId());
				
				context.getContentResolver().insert(
						HektorContentProviderContract.OFFERS_CONTENT_URI, 
						values);
				entitiesIds.add(offer.getExternalId());
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Same as the four-argument form with an empty buyer id, so stored rows carry buyer_id "".
	 */
	public static synchronized ArrayList<String> processPropertiesData(Context context, List<Property> properties, String offerId) {
		return processPropertiesData(context, properties, "", offerId);
	}
	
	/**
	 * Stores each property through processPropertyData, linking it to buyerId and offerId, and
	 * returns the external ids in order. It holds the class lock like the other synchronized batch
	 * writers.
	 */
	public static synchronized ArrayList<String> processPropertiesData(Context context, List<Property> properties, String buyerId, String offerId) {
		ArrayList<String> currentIds = new ArrayList<String>();
		if(properties != null) {
			for(Property property : properties) {
				processPropertyData(context, buyerId, property, offerId);
					
				currentIds.add(property.getExternalId());
			}
		}
		return currentIds;
	}
	
	/*buyerId links the stored property to a buyer*/
	public static void processPropertyData(Context context, String buyerId, Property property, String offerId) {
		// Maps a Property onto one properties row. The city is stored as JSON text from the City
		// factory next to city_id. The infos and photos columns are filled only when those objects
		// exist.
		ContentValues values = new ContentValues();
		values.put("agency_id", property.getAgencyId());
		City city = property.getCity();
		if(city != null) {
			values.put("city", city.getFactory().formatEntity(city).toString());
		}
		values.put("city_id", property.getCityId());
		values.put("description", property.getDescription());
		values.put("expiration_date", property.getExpirationDate());
		values.put("external_id", property.getExternalId());
		Infos infos = property.getInfos();
		if(infos != null) {
			values.put("infos_construction_year", infos.getConstructionYear());
			values.put("infos_surface", infos.getSurface());
			values.put("infos_terrain_surface", infos.getTerrainSurface());			
		}
		Photos photos = property.getPhotos();
		if(photos != null) {
			values.put("photos_folder", photos.getFolder());
			values.put("photos_ids_description", photos.getPictureIdsDescription());
			values.put("photos_thumbfolder", photos.getThumbfolder());	
		}
		values.put("price", property.getPrice());
		values.put("ref", property.getRef());
		values.put("registration_date", property.getRegistrationDate());
		values.put("rooms", property.getRooms());
		values.put("surface", property.getSurface());
		values.put("terrain_surface", property.getTerrainSurface());
		values.put("title", property.getTitle());
		values.put("type", property.getType());
		values.put("type_id", property.getTypeId());
		values.put("user_id", property.getUserId());
		values.put("state", property.getState());
		values.put("status", property.getStatus());

		values.put("shared", property.getShared());
		values.put("mode", property.getMode());
		// buyer_id is always written, even when empty, while offer is written only for a non-empty
		// offerId, so a blank offer id leaves that column out instead of storing "".
		values.put("buyer_id", buyerId);

		if(!StringUtils.isEmpty(offerId)) {
			values.put("offer", offerId);			
		}		
		values.put("characteristics", property.getCharacteristics());
		
		context.getContentResolver().insert(
				HektorContentProviderContract.PROPERTIES_CONTENT_URI, 
				values);	
	}
	
	/**
	 * Stores a PropertyDetails into the same properties table as the Property overload, mapping
	 * detail fields onto summary columns. The update date fills expiration_date, the Carrez
	 * surface fills both infos_surface and surface, the cadastral reference fills ref, the rooms
	 * number fills rooms and the negotiator id fills user_id. No offer or characteristics column
	 * is written.
	 */
	public static void processPropertyData(Context context, String buyerId, PropertyDetails property) {
		ContentValues values = new ContentValues();
		values.put("agency_id", property.getAgencyId());
		City city = property.getCity();
		if(city != null) {
			values.put("city", city.getFactory().formatEntity(city).toString());
		}
		values.put("city_id", property.getCityId());
		values.put("description", property.getDescription());
		values.put("expiration_date", property.getUpdateDate());
		values.put("external_id", property.getExternalId());
		values.put("infos_construction_year", property.getConstructionYear());
		values.put("infos_surface", property.getCarrezSurface());
		values.put("infos_terrain_surface", property.getTerrainSurface());
		Photos photos = property.getPhotos();
		if(photos != null) {
			values.put("photos_folder", photos.getFolder());
			values.put("photos_ids_description", photos.getPictureIdsDescription());
			values.put("photos_thumbfolder", photos.getThumbfolder());
		}
		values.put("price", property.getPrice());
		values.put("ref", property.getCadastralReference());
		values.put("registration_date", property.getRegistrationDate());
		values.put("rooms", property.getRoomsNumber());
		values.put("surface", property.getCarrezSurface());
		values.put("terrain_surface", property.getTerrainSurface());
		values.put("title", property.getTitle());
		values.put("type", property.getTypeName());
		values.put("type_id", property.getTypeId());
		values.put("user_id", property.getNegotiatorId());
		values.put("state", property.getState());
		values.put("status", property.getStatus());
		values.put("shared", property.getShared());
		values.put("mode", property.getMode());
		values.put("buyer_id", buyerId);
		
		context.getContentResolver().insert(
				HektorContentProviderContract.PROPERTIES_CONTENT_URI, 
				values);	
	}
	
	/**
	 * Inserts every buyer into the buyers table and returns only the external ids that pass all
	 * the given filters. Besides the person fields, a row gets connections_count, summed from its
	 * connections JSON, and criteria columns built from its criteria summary. These derived values
	 * are then checked against archived, inter, city, types, offers, minPrice and maxPrice.
	 */
	public static synchronized ArrayList<String> processBuyersData(Context context, List<BuyerPerson> buyers, String archived,
			boolean inter, String city, ArrayList<String> types, ArrayList<String> offers, String minPrice, String maxPrice) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(buyers != null) {
			int count = buyers.size();
			for (int i = 0; i < count; i++) {
				BuyerPerson entity = buyers.get(i);
				ContentValues values = new ContentValues();
				values.put("address", entity.getAddress());
				values.put("agency", entity.getAgency());
				values.put("archived", entity.getArchived());
				values.put("city_id", entity.getCityId());
				values.put("comment", entity.getComment());
				values.put("external_id", entity.getExternalId());
				values.put("fax", entity.getFax());
				values.put("b_first_name", entity.getFirstName());
				values.put("home_phone", entity.getHomePhone());
				values.put("language", entity.getLanguage());
				values.put("b_last_name", entity.getLastName());
				values.put("lock_version", entity.getLockVersion());
				values.put("mail", entity.getMail());
				values.put("mobile_phone", entity.getMobilePhone());
				values.put("negotiator_id", entity.getNegotiatorId());
				values.put("pays", entity.getPays());
				values.put("registration_date", entity.getRegistrationDate());
				values.put("title", entity.getTitle());
				values.put("type", entity.getType());
				values.put("work_phone", entity.getWorkPhone());
				values.put("mode", entity.getMode());

				String jsonConnections = entity.getConnectionsJson();
				
				// connectionsCount stays 0 when the JSON is empty or invalid, so such a buyer
				// fails the inter filter whenever inter is true.
				int connectionsCount = 0;
				
				values.put("connections", jsonConnections);
				
				if(!StringUtils.isEmpty(jsonConnections)) {

					try {
						// Example: {"agenceNonTraite":2,"reseauNonTraite":3} gives 5; a missing
						// key counts as 0 through optInt.
						final JSONObject jsonModel = new JSONObject(jsonConnections);
						if(jsonModel != null) {
							connectionsCount += jsonModel.optInt("agenceNonTraite", 0);
							connectionsCount += jsonModel.optInt("reseauNonTraite", 0);
						}
						// connections_count is written only after a successful parse, so rows with
						// empty or invalid connections JSON carry no value for it.
						values.put("connections_count", connectionsCount);
						
					} catch(JSONException e) {
					e.printStackTrace();
					}
				}

				values.put("photo_user", entity.getPhotoUser());

				// Defaults used when the buyer has no criteria summary: a minimum of 0, a maximum
				// of Integer.MAX_VALUE and empty id strings. Such a buyer fails any non-empty city
				// or type filter and any maxPrice below Integer.MAX_VALUE.
				int minPriceValue 	= 0;
				int maxPriceValue 	= Integer.MAX_VALUE;
				String typesValue 	= "";
				String citiesValue 	= "";
				String offerValue 	= "";

				// The summary is optional; without one, no criteria columns are written for this
				// buyer.
				BuyerCriteriaSummary summary = entity.getCriteriaSummary();
				StringBuilder citiesBuilder;
				StringBuilder citiesNamesBuilder;
				if(summary != null) {
					List<City> entityCities = summary.getCities();
					
					if(!CollectionUtils.isEmpty(entityCities)) {
						citiesBuilder = new StringBuilder();
						citiesNamesBuilder = new StringBuilder();
						for (City entityCity : entityCities) {
							// Each id is wrapped in bars so a filter can match a whole id: cities
							// 75 and 92 give "|75||92|", and a search for "|7|" cannot match
							// inside "|75|". Names are stored the same way.
							citiesBuilder.append("|");
							citiesBuilder.append(entityCity.getExternalId());
							citiesBuilder.append("|");
							
							citiesNamesBuilder.append("|");
							citiesNamesBuilder.append(entityCity.getName());
							citiesNamesBuilder.append("|");
						}
						citiesValue = citiesBuilder.toString();
						values.put("criteria_city_ids", citiesValue);
						values.put("criteria_city_names", citiesNamesBuilder.toString());
					}
					
					List<PropertyTypeSummary> entityTypes = summary.getTypes();
					
					if(!CollectionUtils.isEmpty(entityTypes)) {
						// The same builders are reused for property types, producing "|id|"
						// segments for the type ids and their names.
						citiesBuilder 		= new StringBuilder();
						citiesNamesBuilder 	= new StringBuilder();
						for (PropertyTypeSummary typeSummary : entityTypes) {
							citiesBuilder.append("|");
							citiesBuilder.append(typeSummary.getExternalId());
							citiesBuilder.append("|");
							
							citiesNamesBuilder.append("|");
							citiesNamesBuilder.append(typeSummary.getName());
							citiesNamesBuilder.append("|");
						}
						typesValue = citiesBuilder.toString();
						values.put("criteria_type_ids", typesValue);
						values.put("criteria_type_names", citiesNamesBuilder.toString());
					}
					
					// The summary's offer and prices replace the defaults, so the buyer's own
					// bounds are what the price filters below compare against.
					offerValue = summary.getOfferId();
					minPriceValue = summary.getMinPrice();
					maxPriceValue = summary.getMaxPrice();
					
					values.put("criteria_offer_id",  offerValue);
					values.put("criteria_min_price", minPriceValue);
					values.put("criteria_max_price", maxPriceValue);
				}
				
				context.getContentResolver().insert(
						HektorContentProviderContract.BUYERS_CONTENT_URI, 
						values);
				
				// Check filters by price
				int minFilterPrice = 0;
				// The filter bounds are parsed again for each buyer. An empty value, or text that
				// is not an integer, keeps the default of 0 or Integer.MAX_VALUE, because the
				// catch blocks discard the error.
				int maxFilterPrice = Integer.MAX_VALUE;
				
				
				if(!StringUtils.isEmpty(minPrice)) {
					try {
						minFilterPrice = Integer.parseInt(minPrice);
					} catch(Exception e) {
						
					}
				}
				
				if(!StringUtils.isEmpty(maxPrice)) {
					try {
						maxFilterPrice = Integer.parseInt(maxPrice);
					} catch(Exception e) {
						
					}
				}
				
				
				// A buyer is kept only when all of these hold: archived is unset or matches; inter
				// is false or the connections count is positive; city is unset or appears as
				// "|city|" among the buyer's city ids; types is empty or StringUtils.containsMany
				// accepts it with the "|%s|" pattern; offers is empty or contains the buyer's
				// offer id; the filter minimum is not above the buyer's minimum and the filter
				// maximum is not below the buyer's maximum. Example: minPrice "100000" keeps a
				// buyer whose minimum is 150000 and drops one whose minimum is 80000.
				if((StringUtils.isEmpty(archived) || (archived.equals(entity.getArchived()))) 
						&& (!inter || connectionsCount > 0)
						&& (StringUtils.isEmpty(city) || citiesValue.contains("|" + city + "|"))
						&& (CollectionUtils.isEmpty(types) || StringUtils.containsMany(typesValue, types, "|%s|"))
						&& (CollectionUtils.isEmpty(offers) || offers.contains(offerValue))
						&& (minFilterPrice <= minPriceValue)
						&& (maxFilterPrice >= maxPriceValue)) {
				
					entitiesIds.add(entity.getExternalId());
				}
			}
		}
		return entitiesIds;
	}
	
	/**
	 * Replaces the city table. The delete has no selection, so all city rows are targeted before
	 * the given cities are inserted one by one, and their external ids are returned in order. A
	 * null list still runs the delete.
	 */
	public static ArrayList<String> processCitiesData(Context context, List<City> cities) {
		ArrayList<String> cityIds = new ArrayList<String>();
		context.getContentResolver().delete(HektorContentProviderContract.CITY_CONTENT_URI, null, null);
		if(cities != null) {
			for(City city : cities) {
				processCityData(context, city);
					
				cityIds.add(city.getExternalId());
			}
		}
		return cityIds;
	}
	
	/**
	 * Inserts one city row and returns the provider's Uri for it.
	 */
	public static Uri processCityData(Context context, City city) {
		ContentValues values = new ContentValues();
		values.put("external_id", city.getExternalId());
		values.put("latitude", city.getLatitude());
		values.put("longitude", city.getLongitude());
		values.put("name", city.getName());
		values.put("zip_code", city.getZipCode());
		
		Uri userUri = context.getContentResolver().insert(
				HektorContentProviderContract.CITY_CONTENT_URI, values);
		return userUri;
	}
	
	/**
	 * Stores a PropertyDetails into the property details table under upper-case column names, with
	 * photos, private photos and city serialized to JSON text by their factories, then posts a
	 * PropertyDetailsBroadcaster for it. Returns a one-element list with the external id, or an
	 * empty list for null details.
	 */
	public static ArrayList<String> processAndBroadcastPropertyDetailsData(Context context, PropertyDetails details) {
		ArrayList<String> eventsIds = new ArrayList<String>();
		if(details != null) {
			ContentValues values = new ContentValues();
			values.put("EXTERNAL_ID", details.getExternalId());
			values.put("WATER_ENERGY", details.getWaterEnergy());
			values.put("LEVEL_NUMBERS", details.getLevelNumbers());
			values.put("FLOOR", details.getFloor());
			values.put("LAST_FLOOR", details.getLastFloor());
			values.put("GARDEN", details.getGarden());
			values.put("GARDEN_SURFACE", details.getGardenSurface());
			values.put("PRIVATE_GARDEN", details.getPrivateGarden());
			values.put("CELLAR", details.getCellar());
			values.put("CELLAR_SURFACE", details.getCellarSurface());
			values.put("BASEMENT", details.getBasement());
			values.put("BALCONY", details.getBalcony());
			values.put("BALCONIES_NUMBER", details.getBalconiesNumber());
			values.put("BALCONIES_SURFACE", details.getBalconiesSurface());
			values.put("TERRACE", details.getTerrace());
			values.put("TERRACES_NUMBER", details.getTerracesNumber());
			values.put("TERRACES_SURFACE", details.getTerracesSurface());
			values.put("INTERNAL_PARKS_NUMBER", details.getInternalParksNumber());
			values.put("EXTERNAL_PARKS_NUMBER", details.getExternalParksNumber());
			values.put("GARAGE_BOX", details.getGarageBox());
			values.put("SURFACE_GARAGE", details.getSurfaceGarage());
			values.put("LODGE", details.getLodge());
			values.put("LODGE_SURFACE", details.getLodgeSurface());
			values.put("VERANDA", details.getVeranda());
			values.put("VERANDA_SURFACE", details.getVerandaSurface());
			values.put("POOL", details.getPool());
			values.put("POOL_DIMENSION", details.getPoolDimension());
			values.put("POOL_TYPE", details.getPoolType());
			values.put("SWIMMING_POOL", details.getSwimmingPool());
			values.put("HEATED_POOL", details.getHeatedPool());
			values.put("NATURE_POOL", details.getNaturePool());
			values.put("POOL_HOUSE", details.getPoolHouse());
			values.put("ENVIRONMENT", details.getEnvironment());
			values.put("RESIDENCE", details.getResidence());
			values.put("RESIDENCE_TYPE", details.getResidenceType());
			values.put("ROOMS_NUMBER", details.getRoomsNumber());
			values.put("BEDROOMS_NUMBER", details.getBedroomsNumber());
			values.put("WC_NUMBER", details.getWcNumber());
			values.put("BATHROOMS_NUMBER", details.getBathroomsNumber());
			values.put("WATER_ROOMS_NUMBER", details.getWaterRoomsNumber());
			values.put("APARTMENT_SURFACE", details.getApartmentSurface());
			values.put("CARREZ_SURFACE", details.getCarrezSurface());
			values.put("LIVING_ROOM_SURFACE", details.getLivingRoomSurface());
			values.put("ATTIC", details.getAttic());
			values.put("KITCHEN", details.getKitchen());
			values.put("KITCHEN_EQUIPMENT", details.getKitchenEquipment());
			values.put("FURNITURE", details.getFurniture());
			values.put("SLEEPS_NUMBER", details.getSleepsNumber());
			values.put("EXPOSURE", details.getExposure());
			values.put("GRID_HEATER", details.getGridHeater());
			values.put("HEAT_ENERGY", details.getHeatEnergy());
			values.put("HEAT_TYPE", details.getHeatType());
			values.put("WATER_DISTRIBUTION", details.getWaterDistribution());
			values.put("HOT_WATER_ENERGY", details.getHotWaterEnergy());
			values.put("CONSTRUCTION_YEAR", details.getConstructionYear());
			values.put("LUXURY", details.getLuxury());
			values.put("EXTERIOR_STATE", details.getExteriorState());
			values.put("INTERIOR_STATE", details.getInteriorState());
			values.put("SURFACE_NOTES", details.getSurfaceNotes());
			values.put("ECD_CONS", details.getEcdCons());
			values.put("ECD_MANAGEMENT", details.getEcdManagement());
			values.put("ECD_DATE", details.getEcdDate());
			values.put("DIAG_TERMITES", details.getDiagTermites());
			values.put("DIAG_TERMITES_COMMENT", details.getDiagTermitesComment());
			values.put("DIAG_TERMITES_DATE", details.getDiagTermitesDate());
			values.put("DIAG_AMIANTE", details.getDiagAmiante());
			values.put("DIAG_AMIANTE_COMMENT", details.getDiagAmianteComment());
			values.put("DIAG_AMIANTE_DATE", details.getDiagAmianteDate());
			values.put("DIAG_ELECTRIC", details.getDiagElectric());
			values.put("DIAG_ELECTRIC_OMMENT", details.getDiagElectricComment());
			values.put("DIAG_ELECTRIC_DATE", details.getDiagElectricDate());
			values.put("DIAG_CARREZ", details.getDiagCarrez());
			values.put("DIAG_CARREZ_COMMENT", details.getDiagCarrezComment());
			values.put("DIAG_CARREZ_DATE", details.getDiagCarrezDate());
			values.put("DIAG_RISK_NAT_TECH", details.getDiagRiskNatTech());
			values.put("DIAG_RISK_NAT_TECH_COMMENT", details.getDiagRiskNatTechComment());
			values.put("DIAG_RISK_NAT_TECH_DATE", details.getDiagRiskNatTechDate());
			values.put("DIAG_LEAD", details.getDiagLead());
			values.put("DIAG_LEAD_COMMENT", details.getDiagLeadComment());
			values.put("DIAG_LEAD_DATE", details.getDiagLeadDate());
			values.put("DIAG_GAS", details.getDiagGas());
			values.put("DIAG_GAS_COMMENT", details.getDiagGasComment());
			values.put("DIAG_GAS_DATE", details.getDiagGasDate());
			values.put("ELEVATOR", details.getElevator());
			values.put("ARMORED_DOOR", details.getArmoredDoor());
			values.put("HANDICAPED_ACCESS", details.getHandicappedAccess());
			values.put("AIR_CONDITIONING", details.getAirConditioning());
			values.put("AIR_CONDITIONING_SPEC", details.getAirConditioningSpec());
			values.put("WATER", details.getWater());
			values.put("SANITATION", details.getSanitation());
			values.put("BARBEQUE", details.getBarbeque());
			values.put("TENNIS", details.getTennis());
			values.put("PORTAL", details.getPortal());
			values.put("WATERING", details.getWatering());
			values.put("VIDEO_PHONE", details.getVideoPhone());
			values.put("ALARM", details.getAlarm());
			values.put("GUARDIAN", details.getGuardian());
			values.put("DOUBLE_GLAZED", details.getDoubleGlazed());
			values.put("SUMMER_KITCHEN", details.getSummerKitchen());
			values.put("LOCAL_BIKE", details.getLocalBike());
			values.put("FIREPLACE", details.getFireplace());
			values.put("ELECTRIC_SHUTTERS", details.getElectricShutters());
			values.put("INTERCOM", details.getIntercom());
			values.put("PRICE", details.getPrice());
			values.put("NET_PRICE", details.getNetPrice());
			values.put("MASK", details.getMask());
			values.put("FEES", details.getFees());
			values.put("ESTIMATED_AMOUNT", details.getEstimatedAmount());
			values.put("ESTIMATED_DATE", details.getEstimatedDate());
			values.put("DEPOT_WARRANTY", details.getDepotWarranty());
			values.put("HOUSING_TAX", details.getHousingTax());
			values.put("ESTATE_TAX", details.getEstateTax());
			values.put("WORK", details.getWork());
			values.put("EXPENSES", details.getExpenses());
			values.put("EXPENSES_DETAILS", details.getExpensesDetails());
			values.put("SELLERS_LIST", details.getSellersList());
			values.put("SELLER_NUMBER", details.getSellerNumber());
			values.put("SELLER_TYPE", details.getSellerType());
			values.put("SALE_START_DATE", details.getSaleStartDate());
			values.put("SALE_END_DATE", details.getSaleEndDate());
			values.put("FILE_NUMBER", details.getFileNumber());
			values.put("REGISTRATION_DATE", details.getRegistrationDate());
			values.put("UPDATE_DATE", details.getUpdateDate());
			values.put("AVAILABLE_DATE", details.getAvailableDate());
			values.put("AVAILABLE", details.getAvailable());
			values.put("LIBER_DATE", details.getLiberDate());
			values.put("COMPROMISE_OFFER", details.getCompromiseOffer());
			values.put("COMPROMISE_DATE", details.getCompromiseDate());
			values.put("NOTARY_ID", details.getNotaryId());		
			values.put("NOTE", details.getNote());
			values.put("NOTE_NETWORK", details.getNoteNetwork());
			values.put("NOTE_ADMIN", details.getNoteAdmin());
			values.put("OFFER_TYPE", details.getOfferType());
			values.put("TYPE_ID", details.getTypeId());
			values.put("ADDRESS", details.getAddress());
			values.put("CITY_ID", details.getCityId());
			values.put("LATITUDE", details.getLatitude());
			values.put("LONGITUDE", details.getLongitude());
			values.put("DISTRICT", details.getDistrict());
			values.put("TRANSPORT", details.getTransport());
			values.put("PROXIMITY", details.getProximity());
			values.put("SECTOR", details.getSector());
			values.put("TERRAIN_SURFACE", details.getTerrainSurface());
			values.put("COS", details.getCos());
			values.put("COS_RESIDUAL", details.getCosResidual());
			values.put("SHON", details.getShon());
			values.put("POS", details.getPos());
			values.put("PLU_CODING", details.getPluCoding());
			values.put("ACCESS", details.getAccess());
			values.put("BUILDING_PLOT", details.getBuildingPlot());
			values.put("GROUND_SWIMMING_POOL", details.getGroundSwimmingPool());
			values.put("TERRAIN_TOPOGRAPHY", details.getTerrainTopography());
			values.put("CADASTRAL_REFERENCE", details.getCadastralReference());
			values.put("SPORTS_FIELD", details.getSportsField());
			values.put("SERVICED_LAND", details.getServicedLand());
			values.put("FIELD_FENCE", details.getFieldFence());
			values.put("DIVISBLE_FIELD", details.getDivisbleField());
			values.put("GROUND_WATER_CONNECTION", details.getGroundWaterConnection());
			values.put("GROUND_GAS_CONNECTION", details.getGroundGasConnection());
			values.put("GROUND_ELECTRICITY_CONNECTION", details.getGroundElectricityConnection());
			values.put("GROUND_PHONE_CONNECTION", details.getGroundPhoneConnection());
			values.put("GROUND_ACCESS", details.getGroundAccess());
			values.put("GROUND_SEWER", details.getGroundSewer());
			values.put("GROUND_CONDOMONIUM", details.getGroundCondominium());
			values.put("TITLE", details.getTitle());
			values.put("DESCRIPTION", details.getDescription());
			
			Photos photos = details.getPhotos();
			// Each photo set and the city are written only when present, each as JSON text from
			// its own factory.
			if(photos != null) {
				values.put("PHOTOS", photos.getFactory().formatEntity(photos).toString());
			}
			Photos privatePhotos = details.getPrivatePhotos();
			if(privatePhotos != null) {
				values.put("private_photos", privatePhotos.getFactory().formatEntity(privatePhotos).toString());
			}
			values.put("URL", details.getUrl());
			values.put("AGENCY_ID", details.getAgencyId());
			values.put("INACTIVE", details.getInactive());
			values.put("ARCHIVED", details.getArchived());
			values.put("SOLD", details.getSold());
			values.put("SHARING", details.getSharing());
			values.put("STRUCTURE", details.getStructure());
			values.put("NEGOTIATOR_ID", details.getNegotiatorId());
			values.put("TYPE_NAME", details.getTypeName());
			City city = details.getCity();
			if(city != null) {
				values.put("CITY", city.getFactory().formatEntity(city).toString());
			}
			values.put("content", details.getContent());
			values.put("mode", details.getMode());
			
			values.put("state", details.getState());
			values.put("shared", details.getShared());
			values.put("status", details.getStatus());
			
			values.put("performance_image", details.getPerformanceImage());
			
			
			context.getContentResolver().insert(
					HektorContentProviderContract.PROPERTY_DETAILS_CONTENT_URI, 
					values);
			eventsIds.add(details.getExternalId());
		}
		
		// The broadcaster is posted to the main thread after the insert has returned, when there
		// are details to post.
		if (details != null) {
			// The Handler is bound to the main looper, so the broadcaster runs on the main thread
			// even when this method runs on a worker thread; post only queues it, so it runs
			// asynchronously.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new PropertyDetailsBroadcaster(details));
		}
		
		return eventsIds;
	}
	
	/**
	 * Refreshes some columns of an existing properties row (description, photos, price,
	 * registration date, rooms and title), matched by external_id. It only updates, so when no row
	 * has that id nothing is written. It holds the class lock like the other synchronized writers.
	 */
	public static synchronized void updatePropertyShortData(Context ctx, PropertyDetails details) {
		ContentValues values = new ContentValues();
		values.put("description", details.getDescription());
		
		Photos photos = details.getPhotos();
		if(photos != null) {
			values.put("photos_folder", photos.getFolder());
			values.put("photos_ids_description", photos.getPictureIdsDescription());
			values.put("photos_thumbfolder", photos.getThumbfolder());
		}
		values.put("price", details.getPrice());
		values.put("registration_date", details.getRegistrationDate());
		values.put("rooms", details.getRoomsNumber());
		values.put("title", details.getTitle());
		
		ctx.getContentResolver().update(
				HektorContentProviderContract.PROPERTIES_CONTENT_URI, 
				values, 
				"external_id = ?", 
				new String[]{ details.getExternalId() });
	}
	
	/**
	 * Stores each property type through processPropertyTypeData and returns their external ids in
	 * order.
	 */
	public static ArrayList<String> processPropertyTypesData(Context context, List<PropertyType> types) {
		ArrayList<String> typeIds = new ArrayList<String>();
		if(types != null) {
			for(PropertyType type : types) {
				processPropertyTypeData(context, type);
				typeIds.add(type.getExternalId());
			}
		}
		return typeIds;
	}
	
	/**
	 * Inserts one property type row, with singular and plural names, and returns its Uri.
	 */
	public static Uri processPropertyTypeData(Context context, PropertyType type) {
		ContentValues values = new ContentValues();
		values.put("external_id", type.getExternalId());
		values.put("plural_name", type.getPluralName());
		values.put("name", type.getName());
		
		Uri userUri = context.getContentResolver().insert(
				HektorContentProviderContract.PROPERTY_TYPES_CONTENT_URI, values);
		return userUri;
	}
	
	/**
	 * Stores comments one by one through insertComment and returns their external ids in order.
	 */
	public static ArrayList<String> processCommentsData(Context context, List<Comment> entities) {
		ArrayList<String> currentIds = new ArrayList<String>();
		if(entities != null) {
			for(Comment entity : entities) {
				insertComment(context, entity);
				currentIds.add(entity.getExternalId());
			}
		}
		return currentIds;
	}
	
	/**
	 * Inserts a single comment row, linked to its event through event_id and to its author through
	 * user_id.
	 */
	protected static void insertComment(Context ctx, Comment entity) {
		ContentValues values = new ContentValues();
		values.put("date", entity.getDate());
		values.put("event_id", entity.getEventId());
		values.put("external_id", entity.getExternalId());
		values.put("source", entity.getSource());
		values.put("text", entity.getText());
		values.put("user_id", entity.getUserId());
		
		ctx.getContentResolver().insert(
				HektorContentProviderContract.COMMENTS_CONTENT_URI, 
				values);
	}
	
	/**
	 * Inserts one surface row per entry, linked to a property by property_id, and returns their
	 * external ids; the model's order value goes into order_id.
	 */
	public static ArrayList<String> processSurfacesData(Context ctx, List<Surface> entities) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(Surface entity : entities) { 
				ContentValues values = new ContentValues();
				values.put("external_id", entity.getExternalId());
				values.put("group_id", entity.getGroupId());
				values.put("label", entity.getLabel());
				values.put("note", entity.getNote());
				values.put("order_id", entity.getOrder());
				values.put("property_id", entity.getPropertyId());
				values.put("public_note", entity.getPublicNote());
				values.put("size", entity.getSize());
				ctx.getContentResolver().insert(
						HektorContentProviderContract.SURFACES_CONTENT_URI, 
						values);
				entitiesIds.add(entity.getExternalId());
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Wraps a single surface in a list and reuses the list method; entity must not be null, since
	 * the loop reads its fields.
	 */
	public static ArrayList<String> processSurfaceData(Context ctx, Surface entity) {
		List<Surface> entities = new ArrayList<Surface>();
		entities.add(entity);
		return processSurfacesData(ctx, entities);
	}

	
	/**
	 * Inserts one wizard field collection row per entry, keyed by structure, offer and type, and
	 * returns their external ids.
	 */
	public static ArrayList<String> processWizardFieldCollectionsData(Context ctx, List<WizardFieldCollection> entities) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entities != null) {
			for(WizardFieldCollection entity : entities) { 
				ContentValues values = new ContentValues();
				values.put("structure", entity.getStructure());
				values.put("offer", entity.getOffer());
				values.put("type", entity.getType());
				values.put("external_id", entity.getExternalId());
				
				ctx.getContentResolver().insert(
						HektorContentProviderContract.WIZARD_FIELD_COLLECTION_CONTENT_URI, 
						values);
				entitiesIds.add(entity.getExternalId());
			}
			
		}
		return entitiesIds;
	}
	
	/**
	 * Single-entry wrapper around the list method; entity must not be null.
	 */
	public static ArrayList<String> processWizardFieldCollectionData(Context ctx, WizardFieldCollection entity) {
		List<WizardFieldCollection> entities = new ArrayList<WizardFieldCollection>();
		entities.add(entity);
		return processWizardFieldCollectionsData(ctx, entities);
	}
	
	/**
	 * Combines an offer id and a type id into one key through FIELD_COLLECTION_ID_FORMAT;
	 * String.format renders a null argument as the text "null".
	 */
	public static String calculateFieldCollectionId(String offerExternalId, String typeExternalId) {
		return String.format(FIELD_COLLECTION_ID_FORMAT, offerExternalId, typeExternalId);
	}
	
	/**
	 * Stores one criteria response as a single row. It holds the criteria fields, cities and the
	 * new and old result lists as JSON text, type ids and type names as JSON arrays, and the
	 * buyer's external id. Returns the criteria's external id; a null response inserts nothing.
	 * The criteria inside a non-null response must not be null.
	 */
	public static synchronized ArrayList<String> processCriteriaData(Context ctx, CriteriaResponse entity) {
		ArrayList<String> entitiesIds = new ArrayList<String>();
		if(entity != null) {
			Criteria criteria = entity.getCriteria();
			ContentValues values = new ContentValues();
			if(entity != null) {
				List<City> cities = criteria.getCities();
				if(cities != null) {
					// Cities are serialized through a fresh City's factory; a null list leaves the
					// cities column out.
					SerializableFactory<City> factory = ((City)new City()).getFactory();
					values.put("cities", factory.formatEntities(cities).toString());
				}
				
				values.put("external_id", criteria.getExternalId());
				values.put("max_ground_surface", criteria.getMaximalGroundSurface());
				values.put("max_price", criteria.getMaximalPrice());
				values.put("max_rooms", criteria.getMaximalRooms());
				values.put("max_surface", criteria.getMaximalSurface());
				values.put("min_ground_surface", criteria.getMinimalGroundSurface());
				values.put("min_price", criteria.getMinimalPrice());
				values.put("min_roooms", criteria.getMinimalRooms());
				values.put("min_surface", criteria.getMinimalSurface());
				values.put("offer_external_id", criteria.getOfferExternalId());
				
				List<String> typeIds = criteria.getTypeIds();
				if(typeIds != null) {
					// Ids are copied into a JSONArray, so the column holds text such as ["1","4"].
					JSONArray jaTypeIds = new JSONArray();
					for (String typeId : typeIds) {
						jaTypeIds.put(typeId);
					}
					values.put("type_ids", jaTypeIds.toString());
				}
				
				List<String> types = criteria.getTypes();
				if(types != null) {
					JSONArray jaTypes = new JSONArray();
					for (String type : types) {
						jaTypes.put(type);
					}
					values.put("types", jaTypes.toString());
				}
				
			}
			
			// One Property factory serializes both the new and the old results; each list is
			// written only when non-null.
			SerializableFactory<Property> factory = new Property().getFactory();
			
			List<Property> newResults = entity.getNewResults();
			if(newResults != null) {
				values.put("new_results", factory.formatEntities(newResults).toString());
			}
			
			List<Property> oldResults = entity.getOldResults();
			if(oldResults != null) {
				values.put("old_results", factory.formatEntities(oldResults).toString());
			}

			// Links the row to the buyer the criteria belong to.
			values.put("buyer_external_id", entity.getBuyerExternalId());
			
			ctx.getContentResolver().insert(
					HektorContentProviderContract.CRITERIA_CONTENT_URI, 
					values);
			entitiesIds.add(criteria.getExternalId());
		}
		return entitiesIds;
	}
	
	/**
	 * Stores each reservation through processReserveData and returns their external ids in order.
	 */
	public static ArrayList<String> processReservessData(Context context, List<Reservation> reservation) {
		ArrayList<String> reserveIds = new ArrayList<String>();
		if(reservation != null) {
			for(Reservation reservationEntity : reservation) {
				processReserveData(context, reservationEntity);
					
				reserveIds.add(reservationEntity.getExternalId());
			}
		}
		return reserveIds;
	}
	
	/**
	 * Inserts one reservation row and returns its Uri.
	 */
	public static Uri processReserveData(Context context, Reservation reservation) {
		ContentValues values = new ContentValues();
		values.put("external_id", reservation.getExternalId());
		values.put("name", reservation.getName());
		values.put("date", reservation.getDate());
		Uri userUri = context.getContentResolver().insert(
				HektorContentProviderContract.RESERVATION_CONTENT_URI, values);
		return userUri;
	}
	
	/**
	 * Stores the buyers of a property appointment, first the new list and then the old one, each
	 * row flagged through processPropertyAppointment with STATUS_NEW or STATUS_OLD. The returned
	 * ids follow that order, so new buyers come first; a buyer present in both lists is inserted
	 * and listed twice. appointment must not be null.
	 */
	public static synchronized ArrayList<String> processPropertyAppointmentsData(Context context, PropertyAppointment appointment) {
		ArrayList<String> buyerIds = new ArrayList<String>();
		int i, count;
		List<BuyerPerson> buyers = appointment.newAppointments;
		if(buyers != null) {
			count = buyers.size();
			for (i = 0; i < count; i++) {
				BuyerPerson buyer = buyers.get(i);
				processPropertyAppointment(context, buyer, PropertyAppointment.STATUS_NEW);
					
				buyerIds.add(buyer.getExternalId());
			}
		}
		buyers = appointment.oldAppointments;
		if(buyers != null) {
			count = buyers.size();
			for (i = 0; i < count; i++) {
				BuyerPerson buyer = buyers.get(i);
				processPropertyAppointment(context, buyer, PropertyAppointment.STATUS_OLD);
					
				buyerIds.add(buyer.getExternalId());
			}
		}
		return buyerIds;
	}
	
	/*isNew is "1" for new appointments and "0" for old ones*/
	protected static void processPropertyAppointment(Context context, BuyerPerson entity, String isNew) {
		// Same person columns as the buyers table, plus is_new; the connections JSON is copied
		// raw, without the connections_count that processBuyersData derives.
		ContentValues values = new ContentValues();
			values.put("address", entity.getAddress());
			values.put("agency", entity.getAgency());
			values.put("archived", entity.getArchived());
			values.put("city_id", entity.getCityId());
			values.put("comment", entity.getComment());
			values.put("external_id", entity.getExternalId());
			values.put("fax", entity.getFax());
			values.put("b_first_name", entity.getFirstName());
			values.put("home_phone", entity.getHomePhone());
			values.put("language", entity.getLanguage());
			values.put("b_last_name", entity.getLastName());
			values.put("lock_version", entity.getLockVersion());
			values.put("mail", entity.getMail());
			values.put("mobile_phone", entity.getMobilePhone());
			values.put("negotiator_id", entity.getNegotiatorId());
			values.put("pays", entity.getPays());
			values.put("registration_date", entity.getRegistrationDate());
			values.put("title", entity.getTitle());
			values.put("type", entity.getType());
			values.put("work_phone", entity.getWorkPhone());
			values.put("mode", entity.getMode());
			values.put("connections", entity.getConnectionsJson());
			values.put("photo_user", entity.getPhotoUser());
			values.put("is_new", isNew);		
		
			context.getContentResolver().insert(
				HektorContentProviderContract.PROPERTY_APPOINTMENT_CONTENT_URI, 
				values);
	}
	
	/**
	 * Inserts the status code and message. Returns a one-element list holding the last path
	 * segment of the Uri the provider returns for the new row, not any value from the status; the
	 * provider must return a Uri for this to work.
	 */
	public static ArrayList<String> processPropertyAppointmentStatus(Context context, PropertyAppointmentStatus appointment) {
		ArrayList<String> currentIds = new ArrayList<String>();
		ContentValues values = new ContentValues();
		values.put("code", appointment.code);
		values.put("message", appointment.message);
		
		Uri uri = context.getContentResolver().insert(
				HektorContentProviderContract.PROPERTY_APPOINTMENT_STATUS_CONTENT_URI, 
				values);
		
		currentIds.add(uri.getLastPathSegment());
		
		return currentIds;
	}
	
	/**
	 * Stores each export through processExportData and returns their external ids in order.
	 */
	public static ArrayList<String> processExportsData(Context context, List<Export> exports) {
		ArrayList<String> cityIds = new ArrayList<String>();
		if(exports != null) {
			for(Export export : exports) {
				processExportData(context, export);
					
				cityIds.add(export.getExternalId());
			}
		}
		return cityIds;
	}
	
	/**
	 * Inserts one export row and returns its Uri.
	 */
	public static Uri processExportData(Context context, Export export) {
		ContentValues values = new ContentValues();
		values.put("external_id", export.getExternalId());
		values.put("addition_date", export.getAdditionDate());
		values.put("export_date", export.getExportDate());
		values.put("logo", export.getLogo());
		values.put("name", export.getName());
		// published is a nullable Boolean: null leaves the column out, otherwise it is stored as
		// the text "true" or "false".
		Boolean published = export.isPublished();
		if(published != null) {
			values.put("published", published.toString());
		}
		
		Uri userUri = context.getContentResolver().insert(
				HektorContentProviderContract.EXPORT_CONTENT_URI, values);
		return userUri;
	}
	
	/**
	 * Replaces the source table. All source rows are targeted by a delete with no selection, then
	 * each name is inserted, and the names themselves are returned. A null list still runs the
	 * delete.
	 */
	public static ArrayList<String> processSourcesData(Context context, List<String> sources) {
		ArrayList<String> sourceIds = new ArrayList<String>();
		context.getContentResolver().delete(HektorContentProviderContract.SOURCE_CONTENT_URI, null, null);
		if(sources != null) {
			for(String source : sources) {
				processSourceData(context, source);
					
				sourceIds.add(source);
			}
		}
		return sourceIds;
	}
	
	/**
	 * Inserts one source name and returns the provider's Uri for it.
	 */
	public static Uri processSourceData(Context context, String source) {
		ContentValues values = new ContentValues();
		values.put("name", source);
		Uri userUri = context.getContentResolver().insert(
				HektorContentProviderContract.SOURCE_CONTENT_URI, values);
		return userUri;
	}
}
