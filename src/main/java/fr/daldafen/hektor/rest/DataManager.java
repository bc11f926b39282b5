/*
 * Static client for a remote REST service. Each method turns its arguments into strings and asks
 * the shared helper to build a service URL from the given operation, base url and those values. It
 * then hands that URL to an inherited call that maps the reply onto a model class, onto a list of
 * one, or returns it as a raw string. The static initializer fills the helper and the error
 * handling manager, and Java runs it before the first static method call, so every method sees
 * both set. Only uploadPhoto builds a request body; every other method sends nothing but the built
 * URL.
 */
package fr.daldafen.hektor.rest;

import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.models.Buyer;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Comment;
import fr.daldafen.hektor.models.CriteriaResponse;
import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.models.News;
import fr.daldafen.hektor.models.Notification;
import fr.daldafen.hektor.models.OffersResult;
import fr.daldafen.hektor.models.PhotosCollection;
import fr.daldafen.hektor.models.PropertiesSearch;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyAppointment;
import fr.daldafen.hektor.models.PropertyAppointmentStatus;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.Reservation;
import fr.daldafen.hektor.models.Seller;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.WizardFieldCollection;
import fr.daldafen.services.EntityManager;
import fr.daldafen.services.Operations;
import fr.daldafen.services.ServicesHelper;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends EntityManager to use the inherited doGetEntity, doGetEntities, doGetRawEntity and
 * doPostRawEntity calls and the errorHandlerManager field. Every member is static, so callers
 * never create an instance; they pass an Operations value and a base url on every call.
 */
public class DataManager extends EntityManager {

    /**
     * One helper shared by every method for URL building. It is assigned only in the static block
     * below and never replaced afterwards.
     */
    private static ServicesHelper helper;
    
    static {
        // Class initialization runs this block once, before any static method here executes, so
        // helper can never be seen as null by the methods.
        helper = new HektorServicesHelper();
        // errorHandlerManager is not declared in this class, so this assignment sets the field
        // inherited from EntityManager for every later call made through it.
        errorHandlerManager = new HektorErrorHandlingManager();
    }
    
    /**
     * The username and password go to the helper as URL values like any other argument. The reply
     * is mapped onto a single User.
     */
    public static Response<User> authenticate(Operations currentOperation,
            String url, String username, String password) {
        String serviceUrl = helper.getUrl(currentOperation, url, username, password);
        return doGetEntity(serviceUrl, currentOperation, User.class);
    }

    /**
     * Fourteen string filters follow url, in exactly the order of the parameters. Because they all
     * share the String type, swapping two of them still compiles but sends each value to the
     * other's place in the URL.
     */
    public static Response<PropertiesSearch> getProperties(
            Operations currentOperation, String url, 
            // Filters
            String offerId, String typeId, String state,
            String shared, String status, String orderBy, String orderWay,
            // Advanced filters
            String minPrice, String maxPrice, String minSurface,
            String maxSurface, String cities,
            // Specific filters
            String userId, String network
            ) {
        String serviceUrl = helper.getUrl(
                currentOperation, url, 
                offerId, typeId, state, shared, status, orderBy, orderWay,
                minPrice, maxPrice, minSurface, maxSurface, cities, userId,
                network);
        return doGetEntity(serviceUrl, currentOperation, PropertiesSearch.class);
    }

    /**
     * The int filter is turned into text before URL building. For example
     * DataManagerContract.MY_OFFERS (1) becomes "1" and ALL_OFFERS (0) becomes "0".
     */
    public static Response<OffersResult> getOffers(Operations currentOperation,
            String url, int offersFilter) {
        String serviceUrl = helper.getUrl(currentOperation, url, Integer.toString(offersFilter));
        return doGetEntity(serviceUrl, currentOperation, OffersResult.class);
    }

    /**
     * Integer.toString adds no zero padding, so a month of 3 is passed as "3". doGetEntities is
     * used because the reply is a list of appointments.
     */
    public static Response<List<Appointment>> getAppointmentsByDay(
            Operations currentOperation, String url, int year, int month, int day) {
        String serviceUrl = helper.getUrl(currentOperation, url,
                Integer.toString(year), Integer.toString(month), Integer.toString(day));
        return doGetEntities(serviceUrl, currentOperation, Appointment.class);
    }

    /**
     * The limit is passed as its decimal text, so a limit of 20 becomes "20".
     */
    public static Response<List<Appointment>> getFutureAppointments(Operations currentOperation,
            String url, int limit) {
        String serviceUrl = helper.getUrl(currentOperation, url, Integer.toString(limit));
        return doGetEntities(serviceUrl, currentOperation, Appointment.class);
    }

    /**
     * Six values are passed: first the start year, month and day, then the end year, month and
     * day, each without zero padding.
     */
    public static Response<List<Appointment>> getAppointmentsByPeriod(
            Operations currentOperation, String url,
            int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        String serviceUrl = helper.getUrl(currentOperation, url,
                Integer.toString(fromYear), Integer.toString(fromMonth), Integer.toString(fromDay),
                Integer.toString(toYear), Integer.toString(toMonth), Integer.toString(toDay));
        return doGetEntities(serviceUrl, currentOperation, Appointment.class);
    }

    /**
     * Delegates to the four-argument overload with empty strings for both sort values, so both
     * overloads go through one URL build.
     */
    public static Response<List<BuyerPerson>> getBuyers(Operations currentOperation, String url) {
        return getBuyers(currentOperation, url, "", "");
    }

    /**
     * orderBy and orderWay are passed in that order, just after url.
     */
    public static Response<List<BuyerPerson>> getBuyers(Operations currentOperation, String url,
            String orderBy, String orderWay) {
        String serviceUrl = helper.getUrl(currentOperation, url, orderBy, orderWay);
        return doGetEntities(serviceUrl, currentOperation, BuyerPerson.class);
    }

    /**
     * Same delegation as getBuyers, with empty strings for both sort values.
     */
    public static Response<List<Seller>> getSellers(Operations currentOperation, String url) {
        return getSellers(currentOperation, url, "", "");
    }

    public static Response<List<Seller>> getSellers(Operations currentOperation, String url,
            String orderBy, String orderWay) {
        String serviceUrl = helper.getUrl(currentOperation, url, orderBy, orderWay);
        return doGetEntities(serviceUrl, currentOperation, Seller.class);
    }

    /**
     * The page number is passed as text. A page of 2 becomes "2".
     */
    public static Response<List<News>> getNewsfeed(Operations currentOperation, String url, int page) {
        String serviceUrl = helper.getUrl(currentOperation, url, Integer.toString(page));
        return doGetEntities(serviceUrl, currentOperation, News.class);
    }

    public static Response<List<AppointmentType>> getAppointmentTypes(Operations currentOperation,
            String url) {
        String serviceUrl = helper.getUrl(currentOperation, url);
        return doGetEntities(serviceUrl, currentOperation, AppointmentType.class);
    }

    public static Response<Buyer> getBuyerDetails(Operations currentOperation, String url, String id) {
        String serviceUrl = helper.getUrl(currentOperation, url, id);
        return doGetEntity(serviceUrl, currentOperation, Buyer.class);
    }

    public static Response<City> getCityById(Operations currentOperation, String url, String id) {
        String serviceUrl = helper.getUrl(currentOperation, url, id);
        return doGetEntity(serviceUrl, currentOperation, City.class);
    }

    public static Response<User> getUserById(Operations currentOperation, String url, String id) {
        String serviceUrl = helper.getUrl(currentOperation, url, id);
        return doGetEntity(serviceUrl, currentOperation, User.class);
    }

    /**
     * Looks up one property by id and maps the reply onto PropertyDetails.
     */
    public static Response<PropertyDetails> getPropertyDetailsById(Operations currentOperation, String url, String id) {
        String serviceUrl = helper.getUrl(currentOperation, url, id);
        return doGetEntity(serviceUrl, currentOperation, PropertyDetails.class);
    }

    /**
     * This write goes through the same doGetEntity path as the reads. The change travels only as
     * three URL values: the external id, the attribute name, then the new value.
     */
    public static Response<PropertyDetails> updatePropertyDetails(Operations currentOperation,
            String url, String externalId, String attributeName, String value) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId, attributeName, value);
        return doGetEntity(serviceUrl, currentOperation, PropertyDetails.class);
    }
    
    public static Response<List<City>> getCities(Operations currentOperation,
            String url) {
        String serviceUrl = helper.getUrl(currentOperation, url);
        return doGetEntities(serviceUrl, currentOperation, City.class);
    }

    public static Response<List<PropertyType>> getPropertyTypes(
            Operations currentOperation, String url) {
        String serviceUrl = helper.getUrl(currentOperation, url);
        return doGetEntities(serviceUrl, currentOperation, PropertyType.class);
    }

    /**
     * Uses a different helper overload, one that takes the QueryParam list before the base url, in
     * place of the separate string values the other methods pass.
     */
    public static Response<PropertyDetails> insertPropertyWithMandatoryData(
            Operations currentOperation, String url, List<QueryParam> params) {
        String serviceUrl = helper.getUrl(currentOperation, params, url);
        return doGetEntity(serviceUrl, currentOperation, PropertyDetails.class);
    }

    public static Response<Appointment> getAppointmentDetails(
            Operations currentOperation, String url, String externalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId);
        return doGetEntity(serviceUrl, currentOperation, Appointment.class);
    }

    /**
     * Same three-value pattern as updatePropertyDetails: external id, attribute name, new value.
     * The reply is mapped onto Appointment.
     */
    public static Response<Appointment> updateAppointment(
            Operations currentOperation, String url, String externalId,
            String attributeName, String value) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId, attributeName, value);
        return doGetEntity(serviceUrl, currentOperation, Appointment.class);
    }

    /**
     * Eleven values follow url, in parameter order from content to phone. Values the caller has no
     * data for must still be passed so that later values keep their places.
     */
    public static Response<Appointment> insertAppointment(
            Operations currentOperation, String url,
            String content, String startDate, String endDate, String type,
            String place, String seller, String buyer, String properties,
            String lastName, String firstName, String phone) {
        String serviceUrl = helper.getUrl(currentOperation, url, content, startDate, endDate, type,
                place, seller, buyer, properties, lastName, firstName, phone);
        return doGetEntity(serviceUrl, currentOperation, Appointment.class);
    }

    /**
     * The values are passed as all first, then eventExternalId, which is the reverse of the
     * parameter order. DataManagerContract offers LATEST_COMMENTS ("0") and ALL_COMMENTS ("1") for
     * the all value.
     */
    public static Response<List<Comment>> getComments(Operations currentOperation, String url,
            String eventExternalId, String all) {
        String serviceUrl = helper.getUrl(currentOperation, url, all, eventExternalId);
        return doGetEntities(serviceUrl, currentOperation, Comment.class);
    }

    public static Response<News> getNewsById(Operations currentOperation,
            String url, String externalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId);
        return doGetEntity(serviceUrl, currentOperation, News.class);
    }

    /**
     * Adding a comment returns a list of Comment objects mapped from the reply, not the single new
     * comment.
     */
    public static Response<List<Comment>> insertComment(Operations currentOperation, String url,
            String eventExternalId, String text) {
        String serviceUrl = helper.getUrl(currentOperation, url, eventExternalId, text);
        return doGetEntities(serviceUrl, currentOperation, Comment.class);
    }

    /**
     * scopeFilter is passed after query. DataManagerContract lists AGENCY_PROPERTIES ("0") and
     * NETWORK_PROPERTIES ("1") under its search properties heading.
     */
    public static Response<List<Property>> searchProperties(
            Operations currentOperation, String url, String query,
            String scopeFilter) {
        String serviceUrl = helper.getUrl(currentOperation, url, query, scopeFilter);
        return doGetEntities(serviceUrl, currentOperation, Property.class);
    }

    public static Response<List<Surface>> getSurfaces(Operations currentOperation, String url,
            String propertyId) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyId);
        return doGetEntities(serviceUrl, currentOperation, Surface.class);
    }

    public static Response<Surface> updateSurface(Operations currentOperation,
            String url, String externalId, String attributeName, String value) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId, attributeName, value);
        return doGetEntity(serviceUrl, currentOperation, Surface.class);
    }

    public static Response<WizardFieldCollection> getWizardFieldCollections(
            Operations currentOperation, String url, String offerExternalId,
            String typeExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, offerExternalId, typeExternalId);
        return doGetEntity(serviceUrl, currentOperation, WizardFieldCollection.class);
    }

    public static Response<List<BuyerPerson>> searchBuyers(
            Operations currentOperation, String url, String query) {
        String serviceUrl = helper.getUrl(currentOperation, url, query);
        return doGetEntities(serviceUrl, currentOperation, BuyerPerson.class);
    }

    /**
     * DataManagerContract.BUYER_TYPE ("2") is put before the seven person fields, so eight values
     * follow url. The reply is mapped onto Buyer, not BuyerPerson.
     */
    public static Response<Buyer> insertBuyerPerson(Operations currentOperation, String url,
            String title, String lastName, String email, String firstName, String phone,
            String source, String note) {
        String serviceUrl = helper.getUrl(currentOperation, url, DataManagerContract.BUYER_TYPE, title, lastName, email,
                firstName, phone, source, note);
        return doGetEntity(serviceUrl, currentOperation, Buyer.class);
    }

    public static Response<CriteriaResponse> getCriteria(Operations currentOperation, String url,
            String buyerExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, buyerExternalId);
        return doGetEntity(serviceUrl, currentOperation, CriteriaResponse.class);
    }

    /**
     * One criterion per call: the buyer id, the parameter name, then its new value.
     */
    public static Response<CriteriaResponse> updateCriteria(
            Operations currentOperation, String url, String buyerExternalId,
            String paramName, String value) {
        String serviceUrl = helper.getUrl(currentOperation, url, buyerExternalId, paramName, value);
        return doGetEntity(serviceUrl, currentOperation, CriteriaResponse.class);
    }

    public static Response<List<Seller>> searchSellers(
            Operations currentOperation, String url, String query) {
        String serviceUrl = helper.getUrl(currentOperation, url, query);
        return doGetEntities(serviceUrl, currentOperation, Seller.class);
    }

    /**
     * Same layout as insertBuyerPerson, but it puts SELLER_TYPE ("3") first and maps the reply
     * onto Seller.
     */
    public static Response<Seller> insertSeller(Operations currentOperation, String url,
            String title, String lastName, String email, String firstName, String phone,
            String source, String note) {
        String serviceUrl = helper.getUrl(currentOperation, url, DataManagerContract.SELLER_TYPE, title, lastName, email,
                firstName, phone, source, note);
        return doGetEntity(serviceUrl, currentOperation, Seller.class);
    }

    /**
     * Seven values are passed in parameter order, from propertyExternalId to publicNote. order and
     * size are already strings here.
     */
    public static Response<Surface> insertSurface(Operations currentOperation, String url,
            String propertyExternalId, String groupExternalId, String order,
            String name, String size, String note, String publicNote) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId,
                groupExternalId, order, name, size, note, publicNote);
        return doGetEntity(serviceUrl, currentOperation, Surface.class);
    }

    public static Response<Seller> getSellerDetails(Operations currentOperation,
            String url, String id) {
        String serviceUrl = helper.getUrl(currentOperation, url, id);
        return doGetEntity(serviceUrl, currentOperation, Seller.class);
    }

    /**
     * Same three-value update pattern, applied to a buyer.
     */
    public static Response<Buyer> updateBuyer(Operations operation, String url,
            String externalId, String attributeName, String value) {
        String serviceUrl = helper.getUrl(operation, url, externalId, attributeName, value);
        return doGetEntity(serviceUrl, operation, Buyer.class);
    }

    public static Response<Seller> updateSeller(Operations operation, String url,
            String externalId, String attributeName, String value) {
        String serviceUrl = helper.getUrl(operation, url, externalId, attributeName, value);
        return doGetEntity(serviceUrl, operation, Seller.class);
    }

    /**
     * doGetRawEntity maps the reply onto no model, so the caller receives the reply as a String.
     */
    public static Response<String> moveUpPhoto(Operations currentOperation,
            String url, String externalId, String photoIndex) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId, photoIndex);
        return doGetRawEntity(serviceUrl, currentOperation);
    }

    public static Response<News> insertNews(Operations currentOperation, String url,
            String content, String scope, String linkedObjectType, String linkedObjectId) {
        String serviceUrl = helper.getUrl(currentOperation, url, content, scope,
                linkedObjectType, linkedObjectId);
        return doGetEntity(serviceUrl, currentOperation, News.class);
    }

    /**
     * delete takes DataManagerContract.DELETE_TRUE ("1") or DELETE_FALSE ("0"). It is passed after
     * the buyer id and the type id.
     */
    public static Response<CriteriaResponse> updateCriteriaType(
            Operations currentOperation, String url, String buyerExternalId,
            String typeId, String delete) {
        String serviceUrl = helper.getUrl(currentOperation, url, buyerExternalId, typeId, delete);
        return doGetEntity(serviceUrl, currentOperation, CriteriaResponse.class);
    }

    /**
     * Same layout as updateCriteriaType, with a city id in place of the type id.
     */
    public static Response<CriteriaResponse> updateCriteriaCity(
            Operations currentOperation, String url, String buyerExternalId,
            String cityId, String delete) {
        String serviceUrl = helper.getUrl(currentOperation, url, buyerExternalId, cityId, delete);
        return doGetEntity(serviceUrl, currentOperation, CriteriaResponse.class);
    }

    /**
     * Only the external id goes into the URL. The photo data is sent as a form-encoded POST body
     * through doPostRawEntity.
     */
    public static Response<String> uploadPhoto(Operations currentOperation,
            String url, String externalId, String data) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId);
        // entity stays null unless the form entity below is built.
        StringEntity entity = null;
        List<NameValuePair> parameters = new ArrayList<>();
        // toString on a String returns that same string. A null data argument throws
        // NullPointerException here, before any request is made.
        parameters.add(new BasicNameValuePair("data", data.toString()));
        try {
            // UrlEncodedFormEntity form-encodes the pairs. For example, data "a b" becomes the
            // body data=a+b.
            entity = new UrlEncodedFormEntity(parameters);
            // Sets the content type header the entity will carry to the plain form type.
            entity.setContentType("application/x-www-form-urlencoded");
        } catch (UnsupportedEncodingException e) {
            // The exception is only printed. entity is then still null and is passed to
            // doPostRawEntity as it is.
            e.printStackTrace();
        }
        return doPostRawEntity(serviceUrl, entity, currentOperation);
    }

    /**
     * Deleting a surface returns a list of Surface objects mapped from the reply, not a flag.
     */
    public static Response<List<Surface>> deleteSurface(
            Operations currentOperation, String url, String surfaceId) {
        String serviceUrl = helper.getUrl(currentOperation, url, surfaceId);
        return doGetEntities(serviceUrl, currentOperation, Surface.class);
    }

    /**
     * Coordinates and distance arrive as strings and are passed unchanged after offerId, in the
     * order latitude, longitude, distance.
     */
    public static Response<List<Property>> searchNearbyProperties(
            Operations currentOperation, String url, String offerId,
            String latitude, String longitude, String distance) {
        String serviceUrl = helper.getUrl(currentOperation, url, offerId, latitude,
                longitude, distance);
        return doGetEntities(serviceUrl, currentOperation, Property.class);
    }

    public static Response<List<Notification>> getNotifications(Operations currentOperation, String url) {
        String serviceUrl = helper.getUrl(currentOperation, url);
        return doGetEntities(serviceUrl, currentOperation, Notification.class);
    }

    public static Response<List<Reservation>> getReserves(
            Operations currentOperation, String url) {
        String serviceUrl = helper.getUrl(currentOperation, url);
        return doGetEntities(serviceUrl, currentOperation, Reservation.class);
    }

    /**
     * The reply is returned raw as a String, as in moveUpPhoto.
     */
    public static Response<String> createReserves(Operations currentOperation,
            String url, String name) {
        String serviceUrl = helper.getUrl(currentOperation, url, name);
        return doGetRawEntity(serviceUrl, currentOperation);
    }

    public static Response<List<City>> searchCities(
            Operations currentOperation, String url, String query) {
        String serviceUrl = helper.getUrl(currentOperation, url, query);
        return doGetEntities(serviceUrl, currentOperation, City.class);
    }

    public static Response<List<Property>> getSellerProperties(
            Operations currentOperation, String url, String sellerExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, sellerExternalId);
        return doGetEntities(serviceUrl, currentOperation, Property.class);
    }

    /**
     * The values are passed as sellerExternalId, then propertyExternalId, the reverse of the
     * parameter order. The reply is a list of Property.
     */
    public static Response<List<Property>> removeSellerProperty(
            Operations currentOperation, String url,
            String propertyExternalId, String sellerExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, sellerExternalId, propertyExternalId);
        return doGetEntities(serviceUrl, currentOperation, Property.class);
    }

    /**
     * Same reversed order as removeSellerProperty: seller id first, then property id.
     */
    public static Response<List<Property>> insertSellerProperty(
            Operations currentOperation, String url,
            String propertyExternalId, String sellerExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, sellerExternalId, propertyExternalId);
        return doGetEntities(serviceUrl, currentOperation, Property.class);
    }

    public static Response<PropertyAppointment> getPropertyAppointments(
            Operations currentOperation, String url, String propertyExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId);
        return doGetEntity(serviceUrl, currentOperation, PropertyAppointment.class);
    }

    /**
     * Several buyers travel as one string in buyersExternalIds, so any joining of ids is up to the
     * caller. status comes last.
     */
    public static Response<PropertyAppointmentStatus> setPropertyAppointmentStatus(
            Operations currentOperation, String url, String propertyExternalId,
            String buyersExternalIds, String status) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId, buyersExternalIds, status);
        return doGetEntity(serviceUrl, currentOperation, PropertyAppointmentStatus.class);
    }

    public static Response<List<News>> getPropertyNewsfeed(
            Operations currentOperation, String url, String propertyExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId);
        return doGetEntities(serviceUrl, currentOperation, News.class);
    }

    /**
     * The values are passed as display, then position, after the property id.
     */
    public static Response<PhotosCollection> deletePropertyPhoto(
            Operations currentOperation, String url, String propertyExternalId,
            String display, String position) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId, display, position);
        return doGetEntity(serviceUrl, currentOperation, PhotosCollection.class);
    }

    public static Response<PhotosCollection> updatePropertyPhotoDisplay(
            Operations currentOperation, String url, String propertyExternalId,
            String display, String position) {
        // This method passes position before display, unlike deletePropertyPhoto and
        // updatePropertyPhotoCaption, which pass display first.
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId, position, display);
        return doGetEntity(serviceUrl, currentOperation, PhotosCollection.class);
    }

    public static Response<PhotosCollection> updatePropertyPhotoCaption(
            Operations currentOperation, String url, String propertyExternalId,
            String display, String position, String caption) {
        // The values are passed as display, position, then caption, and the reply is mapped onto
        // PhotosCollection.
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId, display, position, caption);
        return doGetEntity(serviceUrl, currentOperation, PhotosCollection.class);
    }

    /**
     * The sources come back as a raw String, with no model mapping.
     */
    public static Response<String> getProspectSources(Operations currentOperation, String url) {
        String serviceUrl = helper.getUrl(currentOperation, url);
        return doGetRawEntity(serviceUrl, currentOperation);
    }

    /**
     * Twelve values follow url, in parameter order from externalId to cities. Each min and max
     * pair stays adjacent.
     */
    public static Response<CriteriaResponse> updateMultiCriterias(
            Operations currentOperation, String url, String externalId,
            String offerTypeId, String minPrice, String maxPrice, String minSurface, String maxSurface,
            String minTerrainSurface, String maxTerrainSurface, String minRooms, String maxRooms,
            String propertyType, String cities) {
        String serviceUrl = helper.getUrl(currentOperation, url, externalId, offerTypeId, minPrice,
                maxPrice, minSurface, maxSurface, minTerrainSurface, maxTerrainSurface,
                minRooms, maxRooms, propertyType, cities);
        return doGetEntity(serviceUrl, currentOperation, CriteriaResponse.class);
    }

    public static Response<List<Export>> getExports(Operations currentOperation, String url,
            String propertyExternalId) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId);
        return doGetEntities(serviceUrl, currentOperation, Export.class);
    }

    /**
     * The export ids travel as one string after the property id. The reply is mapped onto a list
     * of Export.
     */
    public static Response<List<Export>> updatePropertyExports(
            Operations currentOperation, String url, String propertyExternalId,
            String exportIds) {
        String serviceUrl = helper.getUrl(currentOperation, url, propertyExternalId, exportIds);
        return doGetEntities(serviceUrl, currentOperation, Export.class);
    }

    /**
     * Negotiators are mapped onto the User model, as authenticate and getUserById do.
     */
    public static Response<List<User>> searchNegotiators(
            Operations currentOperation, String url, String query) {
        String serviceUrl = helper.getUrl(currentOperation, url, query);
        return doGetEntities(serviceUrl, currentOperation, User.class);
    }
}
