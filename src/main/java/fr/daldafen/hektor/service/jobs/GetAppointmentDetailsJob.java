/*
 * Loads one appointment together with the records it refers to and stores them locally. Online,
 * the appointment is fetched by external id. Each property id in its JSON "properties" list is
 * resolved from the local properties table or, failing that, fetched from the server and stored.
 * The buyer and seller it names are fetched and stored as well. The gathered properties are
 * serialized back into the appointment before EntityUtils.processAppointmentDetailsData stores it
 * and returns the ids for "data_ids". Offline, the id is reported only when the appointment is
 * already stored.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Buyer;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.Seller;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAppointmentDetailsJob extends BaseJob
{

	public GetAppointmentDetailsJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			Bundle extras = this.intent.getExtras();

			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

			String url = HektorApplication.getCurrentUrl();

			Response<Appointment> response = DataManager.getAppointmentDetails(this.current, url, externalId);
			// An interrupt during the appointment request discards the response, whatever its
			// outcome.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else
			{
				if (response.isOK())
				{
					success = true;
					Appointment appointment = response.getEntity();
					if (appointment != null)
					{

						String properties = appointment.getProperties();
						List<Property> propertiesCollection = new ArrayList<Property>();

						// An empty or absent properties string leaves the collection empty, so an
						// empty JSON array is still serialized onto the appointment later.
						if ( !StringUtils.isEmpty(properties) )
						{
							try
							{
								JSONArray idsArray = new JSONArray(properties);
								if (idsArray != null)
								{
									int length = idsArray.length();

									ContentResolver resolver = this.context.getContentResolver();

									// Each id is checked for interruption before and after its
									// local lookup; returning from inside the try still closes the
									// cursor in the finally block.
									for (int i = 0; i < length; i++)
									{
										if (Thread.currentThread().isInterrupted())
										{
											this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
											return false;
										}

										String idString = idsArray.getString(i);

										// The local table is tried first, so a network request is
										// made only for property ids that are not found there.
										Cursor cursor = resolver.query(HektorContentProviderContract.PROPERTIES_CONTENT_URI, null,
												"external_id = ?",
												new String[] { idString }, null);

										try
										{
											if (Thread.currentThread().isInterrupted())
											{
												this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
												return false;
											}

											Property property = null;
											if (cursor.moveToFirst())
											{
												property = Property.from(cursor);
											}
											else
											{
												//-- get property details

												Response<PropertyDetails> propertyDetailsResponse = DataManager.getPropertyDetailsById(
														HektorOperations.GetPropertyDetails, url, idString);

												if (Thread.currentThread().isInterrupted())
												{
													this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
													return false;
												}

												// A failed detail request leaves property null, so
												// that id is left out of the collection without
												// failing the job.
												if (propertyDetailsResponse.isOK())
												{
													PropertyDetails propertyDetails = propertyDetailsResponse.getEntity();

													// The fetched details go to processPropertyData with
													// an empty string argument, then are converted into
													// a Property for the collection.
													EntityUtils.processPropertyData(this.context, "", propertyDetails);
													property = Property.from(propertyDetails);
												}
											}

											if (property != null)
											{
												propertiesCollection.add(property);
											}

										}
										finally
										{
											if (cursor != null)
											{
												cursor.close();
											}
										}

									}
								}
							}
							catch (JSONException e)
							{
								// malformed property list: keep what was collected so far
							}
						}

						String buyer = appointment.getBuyer();
						if ( !StringUtils.isEmpty(buyer) )
						{
							if (Thread.currentThread().isInterrupted())
							{
								this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							}

							// The nested detail requests use fixed HektorOperations values, not
							// this job's own operation. A failed buyer or seller request is
							// ignored: the appointment is still stored and the job still succeeds.
							Response<Buyer> buyerResponse = DataManager.getBuyerDetails(HektorOperations.GetBuyerDetails, url, buyer);
							if ( buyerResponse.isOK() )
							{
								Buyer buyerDetails = buyerResponse.getEntity();
								EntityUtils.processBuyerData(this.context, buyerDetails);
							}
						}

						String seller = appointment.getSeller();
						if ( !StringUtils.isEmpty(seller) )
						{
							if (Thread.currentThread().isInterrupted())
							{
								this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							}

							Response<Seller> sellerResponse = DataManager.getSellerDetails(HektorOperations.GetSellerDetails, url, seller);
							if ( sellerResponse.isOK() )
							{
								Seller sellerDetails = sellerResponse.getEntity();
								EntityUtils.processSellerDetailsData(this.context, sellerDetails);
							}
						}

						if (Thread.currentThread().isInterrupted())
						{
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}

						// The resolved properties, whether read locally or fetched, are formatted
						// as a JSON array and set as the appointment's properties collection
						// before it is stored.
						SerializableFactory<Property> propertiesFactory = new Property().getFactory();
						properties = propertiesFactory.formatEntities(propertiesCollection).toString();
						appointment.setPropertiesCollection(properties);

						if (Thread.currentThread().isInterrupted())
						{
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}

						ArrayList<String> currentIds = EntityUtils.processAppointmentDetailsData(this.context, appointment);
						this.basicResults.putStringArrayList("data_ids", currentIds);
					}
				}
				else
				{
					if ( StatusCodes.AccessDenied.equals(response.getResponseStatus()) )
					{
						this.requestAuthenticate();
					}
					// Access denied also requests re-authentication before the server's status and
					// message are stored.
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());
				}
			}
		}
		return success;
	}

	@Override
	protected boolean processOffline()
	{
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{

			Bundle extras = this.intent.getExtras();

			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

			ArrayList<String> currentIds = new ArrayList<String>();
			currentIds.add(externalId);

			// The id is reported only when EntityUtils.hasData finds it in the appointments table.
			// Success is true either way, so an appointment that is not stored shows up as an
			// absent "data_ids" key.
			if ( EntityUtils.hasData(this.context, HektorContentProviderContract.APPOINTMENTS_CONTENT_URI,
					"external_id", currentIds) == true )
			{
				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
			success = true;
		}
		return success;
	}

}
