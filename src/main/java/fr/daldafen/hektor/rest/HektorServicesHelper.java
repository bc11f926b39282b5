/*
 * Supplies the web-service URL template for each HektorOperations value and adds a tablet marker
 * to outgoing query parameters before the inherited URL building runs. getUrlFormat fills the
 * second slot of URL_FORMAT with an endpoint path and its query template. It puts a literal "%s"
 * back into the first slot, so every template it returns still starts with a host placeholder
 * followed by one placeholder per query value. getUrl is the public entry point: it makes sure a
 * parameter list exists, appends "application=tablette" when the screen_type resource reads
 * "tablet", then hands the list and the caller's format values to ServicesHelper.
 */
package fr.daldafen.hektor.rest;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.services.Operations;
import fr.daldafen.services.ServicesHelper;
import fr.daldafen.services.utils.http.BasicQueryParamKey;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.QueryParamKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no mutable state; the only field is the shared template constant, so instances differ only
 * through what ServicesHelper itself keeps.
 */
public class HektorServicesHelper extends ServicesHelper {

    private static final String URL_FORMAT = "http://%s/ws/%s";

    /**
     * Resolves the operation by walking an equals chain from the top, so the first matching branch
     * wins. Any operation without a branch, including null, falls through and returns null,
     * because equals(null) is false under the equals contract.
     */
    @Override
    protected String getUrlFormat(Operations requestedOperation) {
        // Stays null unless a branch below assigns it, and that null is what the method returns
        // for an unknown operation.
        String urlFormat = null;

        if (HektorOperations.Authenticate.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_Authenticate?login=%s&mdp=%s");
        }else if (HektorOperations.GetProperties.equals(requestedOperation)) {
            // Has fourteen query slots after the host, from offre through reseau. The values
            // supplied for this operation must follow this exact order, or each value lands under
            // the wrong key.
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeAnnonces?offre=%s&type=%s&etat=%s&diffusable=%s&status=%s&setOrderBy=%s&setOrderWay=%s&prixMin=%s&prixMax=%s&surfaceMin=%s&surfaceMax=%s&idVilles=%s&idUser=%s&reseau=%s");
        } else if (HektorOperations.GetOffers.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeOffres?onlyActif=%s");
        } else if (HektorOperations.GetAppointmentsByDay.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetRendezVousByDay?annee=%s&mois=%s&jour=%s");
        } else if (HektorOperations.GetMyBuyers.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_MesAcquereurs?setOrderBy=%s&setOrderWay=%s");
        } else if (HektorOperations.GetSellers.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeMandants?setOrderBy=%s&setOrderWay=%s");
        } else if (HektorOperations.GetNewsfeed.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeActualites?page=%s");
        } else if (HektorOperations.GetFutureAppointments.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetRendezVousSuivant?limite=%s");
        } else if (HektorOperations.GetAppointmentTypes.equals(requestedOperation)) {
            // Has no query string, so only the host slot stays open. The same holds for
            // Mobile_Villes, Mobile_ListeTypes, Mobile_ListeNotifications,
            // Mobile_ProtexaListReservations and Mobile_GetSourceProspect.
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetTypesRendezVous");
        } else if (HektorOperations.GetAppointmentsByPeriod.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetRendezVousByPeriode?anneeDebut=%s&moisDebut=%s&jourDebut=%s&anneeFin=%s&moisFin=%s&jourFin=%s");
        } else if (HektorOperations.GetBuyerDetails.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetAcquereur?idProspect=%s");
        } else if (HektorOperations.GetCityById.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetVille?id=%s");
        } else if (HektorOperations.GetUserById.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_User?id=%s");
        } else if (HektorOperations.GetPropertyDetails.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_DetailAnnonce?id=%s");
        } else if (HektorOperations.UpdatePropertyDetails.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_UpdateAnnonce?idAnnonce=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.GetCities.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_Villes");
        } else if (HektorOperations.GetPropertyTypes.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeTypes");
        } else if (HektorOperations.GetPropertyTypeById.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeTypes");
        } else if (HektorOperations.GetOfferById.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeOffres?onlyActif=%s");
        } else if (HektorOperations.InsertPropertyWithMandatoryData.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetAnnonceFromMandatory");
        } else if (HektorOperations.GetAppointmentDetails.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetRendezVous?idAgenda=%s");
        } else if (HektorOperations.UpdateAppointment.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_UpdateRendezVous?idAgenda=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.InsertAppointment.equals(requestedOperation)) {
            // Eleven query slots follow the host, from contenu through tel. Dates and text go
            // straight into the template as given, so any encoding of their values has to happen
            // outside this method.
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetRendezVous?contenu=%s&start_date=%s&end_date=%s&type=%s&lieu=%s&mandant=%s&acquereur=%s&annonces=%s&nom=%s&prenom=%s&tel=%s");
        } else if (HektorOperations.GetComments.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeComments?all=%s&idEvent=%s");
        } else if (HektorOperations.GetNewsById.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetActualite?id=%s");
        } else if (HektorOperations.InsertComment.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetComment?idActualite=%s&content=%s");
        } else if (HektorOperations.SearchProperties.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SearchAnnonces?search=%s&reseau=%s");
        } else if (HektorOperations.GetAllBuyers.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeAcquereurs?setOrderBy=%s&setOrderWay=%s");
        } else if (HektorOperations.GetSurfaces.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeSurfaces?idAnnonce=%s");
        } else if (HektorOperations.UpdateSurface.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_UpdateSurface?idSurface=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.GetPropertyMandatoryData.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetMandatoryForSetAnnonce?offre=%s&type=%s");
        } else if (HektorOperations.SearchBuyers.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SearchAcquereurs?search=%s");
        } else if (HektorOperations.InsertBuyerPerson.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetProspect?type=%s&civilite=%s&nom=%s&mail=%s&prenom=%s&telfixe=%s&Source=%s&commentaires=%s");
        } else if (HektorOperations.GetCriteria.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetCriteres?idProspect=%s");
        } else if (HektorOperations.UpdateCriteria.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetCriteres?idProspect=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.SearchSellers.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SearchMandants?recherche=%s");
        } else if (HektorOperations.InsertSeller.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetProspect?type=%s&civilite=%s&nom=%s&mail=%s&prenom=%s&telfixe=%s&Source=%s&commentaires=%s");
        } else if (HektorOperations.InsertSurface.equals(requestedOperation)) {
            // Seven query slots after the host: idann, idGroupe, ordre, denomination, m2, note,
            // notePublique.
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetSurface?idann=%s&idGroupe=%s&ordre=%s&denomination=%s&m2=%s&note=%s&notePublique=%s");
        } else if (HektorOperations.GetSellerDetails.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetMandant?idProspect=%s");
        } else if (HektorOperations.GetAppointmentsForSeller.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetMandant?idProspect=%s");
        } else if (HektorOperations.GetAppointmentsForBuyer.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetAcquereur?idProspect=%s");
        } else if (HektorOperations.UpdateBuyer.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_UpdateProspect?idProspect=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.UpdateSeller.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_UpdateProspect?idProspect=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.MoveUpPhoto.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetOrdreImage?idAnn=%s&numPhoto=%s");
        } else if (HektorOperations.InsertNews.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetActualite?content=%s&scope=%s&typeLinked=%s&idLinked=%s");
        } else if (HektorOperations.UpdateCriteriaType.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetCriteresType?idProspect=%s&idType=%s&delete=%s");
        } else if (HektorOperations.UpdateCriteriaCity.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetCriteresVille?idProspect=%s&idVille=%s&delete=%s");
        } else if (HektorOperations.UploadPhoto.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetImage?idAnn=%s");
        } else if (HektorOperations.DeleteSurface.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_DeleteSurface?idSurface=%s");
        } else if (HektorOperations.SearchNearbyProperties.equals(requestedOperation)) {
            // Takes offredem, then latitude, longitude and radius, in that order.
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SearchAnnoncesByPosition?offredem=%s&lat=%s&long=%s&rayon=%s");
        } else if (HektorOperations.GetNotifications.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeNotifications");
        } else if (HektorOperations.UpdatePropertyLocation.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_UpdateAnnonce?idAnnonce=%s&champ=%s&valeur=%s");
        } else if (HektorOperations.GetReservations.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ProtexaListReservations");
        } else if (HektorOperations.CreateReservations.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ProtexaSetReservation?nom=%s");
        } else if (HektorOperations.SearchCities.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SearchVilles?search=%s");
        } else if (HektorOperations.GetSellerProperties.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ListeBienMandant?idProspect=%s");
        } else if (HektorOperations.RemovePropertySeller.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_RemoveBienMandant?idProspect=%s&idAnnonce=%s");
        } else if (HektorOperations.InsertPropertySeller.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetBienMandant?idProspect=%s&idAnnonce=%s");
        } else if (HektorOperations.GetPropertyAppointments.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_RapprochementsAnnonce?idAnn=%s");
        } else if (HektorOperations.SetPropertyAppointmentsStatus.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetRapprochementAnnonce?idAnnonce=%s&idProspects=%s&type=%s");
        } else if (HektorOperations.GetPropertyNewsfeed.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ActualitesAnnonce?idAnn=%s");
        } else if (HektorOperations.DeletePropertyPhoto.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_DeleteImage?idAnn=%s&display=%s&numPhoto=%s");
        } else if (HektorOperations.UpdatePropertyPhotoDisplay.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetImageDisplay?idAnn=%s&numPhoto=%s&display=%s");
        } else if (HektorOperations.UpdatePropertyPhotoCaption.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetImageLegende?idAnn=%s&display=%s&numPhoto=%s&legende=%s");
        } else if (HektorOperations.GetProspectSources.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_GetSourceProspect");
        } else if (HektorOperations.UpdateMultiCriterias.equals(requestedOperation)) {
            // Twelve query slots follow the host: idProspect, offredem, then the min/max pairs for
            // price, surface, land surface and room count, then idType and idVille.
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetMultiCriteres?idProspect=%s&offredem=%s&prixMin=%s&prixMax=%s&surfMin=%s&surfMax=%s&surfTerrainMin=%s&surfTerrainMax=%s&nbPiecesMin=%s&nbPiecesMax=%s&idType=%s&idVille=%s");
        } else if (HektorOperations.GetExports.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_ExportAnnonce?id=%s");
        } else if (HektorOperations.UpdatePropertyExports.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetExportAnnonce?id=%s&idPasserelles=%s");
        } else if (HektorOperations.SearchNegotiators.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SearchUsers?search=%s");
        } else if (HektorOperations.SetBuyerAppointmentsStatus.equals(requestedOperation)) {
            urlFormat = String.format(URL_FORMAT, "%s", "Mobile_SetRapprochement?idAnnonces=%s&idProspect=%s&type=%s");
        }

        // Either a template with a leading host slot or null when no branch matched.
        return urlFormat;
    }

    /**
     * The parameter list given by the caller is changed in place. On a tablet each call appends
     * another application entry, so reusing one list across calls stacks duplicates. An
     * unmodifiable list would make add throw UnsupportedOperationException.
     */
    @Override
    public String getUrl(Operations requestedOperation, List<QueryParam> params, String... formatParams) {

        // Replaces a null list with an empty ArrayList so the tablet branch can always add to it
        // and the superclass always receives a non-null list.
        if (params == null) {
            params = new ArrayList<>();
        }

        // Reads the resource through the application-wide context on every call. The literal is
        // compared first, so a null result is simply treated as not a tablet.
        String screenType = HektorApplication.getContext().getString(R.string.screen_type);
        if ("tablet".equals(screenType)) {
            // Adds the query key "application" with the value "tablette". On any other screen_type
            // the list passes through unchanged.
            QueryParamKey appParamKey = new BasicQueryParamKey("application");
            QueryParam appParam = new QueryParam(appParamKey, "tablette");
            params.add(appParam);
        }

        // The format values are forwarded untouched. Only the query-parameter list may have grown.
        return super.getUrl(requestedOperation, params, formatParams);
    }
}
