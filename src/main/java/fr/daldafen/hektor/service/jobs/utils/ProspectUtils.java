/*
 * Fetches a city or a negotiator user by id from the server and passes the entity to EntityUtils.
 * Each method does nothing for a null or blank id and ignores failed responses.
 */
package fr.daldafen.hektor.service.jobs.utils;

import android.content.Context;

import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.Response;

/**
 * Prospect utilities: manipulating cities, users.
 */
public class ProspectUtils {

    /**
     * The city is passed on only when the entity is non-null and has a non-blank external id.
     */
    public static void downalodCity(Context context, String url, String cityId) {
        if (!StringUtils.isEmpty(cityId)) {
            // load city
            Response<City> cityResponse = DataManager.getCityById(HektorOperations.GetCityById, url, cityId);
            if (cityResponse.isOK()) {
                City city = cityResponse.getEntity();
                if (city != null && (!StringUtils.isEmpty(city.getExternalId()))) {
                    EntityUtils.processCityData(context, city);
                }
            }
        }
    }

    /**
     * Unlike downalodCity, a non-null user is passed on without any check of its fields.
     */
    public static void downloadUser(Context context, String url, String negotiatorId) {
        if (!StringUtils.isEmpty(negotiatorId)) {
            // load user
            Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, negotiatorId);
            if (userResponse.isOK()) {
                User user = userResponse.getEntity();
                if (user != null) {
                    EntityUtils.processUserData(context, user);
                }
            }
        }
    }
}
