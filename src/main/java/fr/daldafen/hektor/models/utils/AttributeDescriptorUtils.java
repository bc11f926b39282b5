/*
 * Builds five fixed registries of attribute descriptors when the class loads: properties,
 * appointments, buyer criteria, buyers and sellers. It also answers lookups into them by request
 * parameter name. The static block fills each list through per-registry add helpers, and every one
 * of them ends in addDescriptor. The four-argument helpers copy the data column name into the id
 * column and attach no formatter, while the six-argument forms set both explicitly. Option lists
 * for select-style fields are built with addValue, and a few formatter instances are shared by
 * many descriptors. A lookup scans one registry for the first matching paramName and returns a new
 * AttributeDescriptor constructed from that entry.
 */
package fr.daldafen.hektor.models.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field and method is static, so callers use the class directly and never need an instance
 * for lookups.
 */
public class AttributeDescriptorUtils {

  /**
   * Used as both dataColumnName and paramName of the appointment end-date descriptor, so
   * getAppointmentDescriptorByName(END_DATE) finds it; START_DATE works the same way.
   */
  public static final String END_DATE = "end_date";

  public static final String START_DATE = "start_date";

  /**
   * Appointment type lookup key, also used as that descriptor's idColumnName, while its
   * dataColumnName is "name".
   */
  public static final String TYPE = "type";

  /**
   * Data column of two appointment descriptors, and the paramName of the second one.
   */
  public static final String PROPERTY_NAMES = "property_names";

  /**
   * ParamName of the first appointment descriptor over the PROPERTY_NAMES column, so looking up
   * PROPERTY_IDS and PROPERTY_NAMES returns two different descriptors for the same column.
   */
  public static final String PROPERTY_IDS = "annonces";

  /**
   * ParamName of the appointment seller select box, whose id column is "seller"; BUYER below pairs
   * with "buyer" in the same way.
   */
  public static final String SELLER = "mandant";

  public static final String BUYER = "acquereur";

  /**
   * LAST_NAME, FIRST_NAME and PHONE are paramNames of the appointment contact fields, registered
   * with "last_name", "first_name" and "phone" as data columns.
   */
  public static final String LAST_NAME = "nom";

  public static final String FIRST_NAME = "prenom";

  public static final String PHONE = "tel";

  /**
   * CONTACT_TYPE and NEW_CONTACT are registered with a null dataColumnName and are reachable only
   * by these paramNames.
   */
  public static final String CONTACT_TYPE = "contact";

  public static final String NEW_CONTACT = "new_contact";

  /**
   * Java runs static initializers in textual order, so these lists exist before the static block
   * below appends to them. If the block moved above these declarations, the first add would throw
   * a NullPointerException.
   */
  private final static List<AttributeDescriptor> propertyDescriptors = new ArrayList<AttributeDescriptor>();

  /**
   * Searched only by getAppointmentDescriptorByName.
   */
  private final static List<AttributeDescriptor> appointmentDescriptors = new ArrayList<AttributeDescriptor>();

  /**
   * Searched only by getBuyerCriteriaDescriptorByName.
   */
  private final static List<AttributeDescriptor> buyerCriteriaDescriptors = new ArrayList<AttributeDescriptor>();

  /**
   * Searched only by getBuyerDescriptorByName.
   */
  private final static List<AttributeDescriptor> buyerDescriptors = new ArrayList<AttributeDescriptor>();

  /**
   * Searched only by getSellerDescriptorByName.
   */
  private final static List<AttributeDescriptor> sellerDescriptors = new ArrayList<AttributeDescriptor>();

  static {
    // Property descriptors

    WrapPatternAttributeFormatter surfaceFormatter = new WrapPatternAttributeFormatter();
    // The suffix is HTML-entity encoded, as are the option labels below. They render as intended
    // only where the output is treated as HTML and not escaped again. With this suffix, a surface
    // of 85 is shown with " m&sup2;" appended.
    surfaceFormatter.setSuffix(" m&sup2;");

    // Used by a single descriptor, EXTERNAL_PARKS_NUMBER, which is a Text field rather than a
    // Number.
    WrapPatternAttributeFormatter parkingsFormatter = new WrapPatternAttributeFormatter();
    parkingsFormatter.setSuffix(" parkings ext&eacute;rieurs");

    // One price instance and one phone instance are created here and passed to every descriptor
    // below that formats prices or phone numbers, just as surfaceFormatter is reused for every
    // surface field.
    AttributeValueFormatter priceFormatter = new PricePatternAttributeFormatter();
    AttributeValueFormatter phoneFormatter = new PhoneAttributeFormatter();

    // Each option group starts from a fresh ArrayList because addValue only appends; reusing the
    // previous list would put this group's options after the earlier group's. In each pair, the
    // first string becomes the key and the second the name.
    List<AttributeValue> values = new ArrayList<AttributeValue>();
    addValue(values, "2", "Travaux &agrave; pr&eacute;voir");
    addValue(values, "3", "A rafraichir");
    addValue(values, "5", "Etat moyen");
    addValue(values, "6", "Bon &eacute;tat");
    addValue(values, "7", "Excellent &eacute;tat");
    // Unlike most later lists, the unspecified option comes last here, and option order follows
    // call order.
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addPropertyDescriptor("EXTERIOR_STATE", "etat_exterieur", ValueTypes.SelectBox, values);
    // Through the four-argument form, this dataColumnName is also copied into idColumnName and the
    // formatter stays null.
    addPropertyDescriptor("", "price_range", ValueTypes.PriceRange, null);
    addPropertyDescriptor("", "surface_range", ValueTypes.SurfaceRange, null);
    addPropertyDescriptor("", "prixMin", ValueTypes.Number, null);
    addPropertyDescriptor("", "prixMax", ValueTypes.Number, null);
    addPropertyDescriptor("", "surfaceMin", ValueTypes.Number, null);
    addPropertyDescriptor("", "surfaceMax", ValueTypes.Number, null);
    // The six-argument form passes the id column explicitly, here "", and attaches a city
    // formatter.
    addPropertyDescriptor("", "idVilles", ValueTypes.CityMultiSelectBox, null, "", new CityAttributeFormatter());
    addPropertyDescriptor("ROOMS_NUMBER", "nbpieces", ValueTypes.Number, null);
    addPropertyDescriptor("BEDROOMS_NUMBER", "NB_CHAMBRES", ValueTypes.Number, null);
    addPropertyDescriptor("BATHROOMS_NUMBER", "NB_SDB", ValueTypes.Number, null);
    addPropertyDescriptor("WATER_ROOMS_NUMBER", "NB_SE", ValueTypes.Number, null);
    addPropertyDescriptor("WC_NUMBER", "NB_WC", ValueTypes.Number, null);
    // Passing null as idColumnName through the six-argument form leaves the id column null,
    // whereas the four-argument form would have copied "CARREZ_SURFACE" into it. Every other
    // long-form registration below with a null id column behaves the same way.
    addPropertyDescriptor("CARREZ_SURFACE", "SURF_CARREZ", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("APARTMENT_SURFACE", "surfappart", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("LIVING_ROOM_SURFACE", "SURF_SEJOUR", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("FLOOR", "ETAGE", ValueTypes.Text, null);
    addPropertyDescriptor("LEVEL_NUMBERS", "NB_NIVEAUX", ValueTypes.Text, null);
    addPropertyDescriptor("ATTIC", "grenier", ValueTypes.RadioButton, null);
    addPropertyDescriptor("ENVIRONMENT", "ENVIRONNEMENT", ValueTypes.Text, null);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "EQUIPEE", "&Eacute;quip&eacute;e");
    addValue(values, "SEMI-EQUIPEE", "Semi-&eacute;quip&eacute;e");
    // KITCHEN and KITCHEN_EQUIPMENT receive the same list reference, so both offer the same three
    // options.
    addPropertyDescriptor("KITCHEN", "CUISINE", ValueTypes.SelectBox, values);
    addPropertyDescriptor("KITCHEN_EQUIPMENT", "CUISINE_EQUIPEMENT", ValueTypes.SelectBox, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "non precis&eacute;e");
    addValue(values, "NORD", "Nord");
    addValue(values, "NORD-EST", "Nord-Est");
    addValue(values, "EST", "Est");
    addValue(values, "SUD-EST", "Sud-Est");
    addValue(values, "SUD", "Sud");
    addValue(values, "SUD-OUEST", "Sud-Ouest");
    addValue(values, "OUEST", "Ouest");
    addValue(values, "NORD-OUEST", "Nord-Ouest");
    addValue(values, "NORD-SUD", "Nord-Sud");
    addValue(values, "EST-OUEST", "Est-Ouest");
    addPropertyDescriptor("EXPOSURE", "EXPOSITION", ValueTypes.SelectBox, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "RADIATEUR", "Radiateur");
    addValue(values, "AU SOL", "Au sol");
    addValue(values, "AIR PULSE", "Air puls&eacute;");
    addValue(values, "CONVECTEUR", "Convecteur");
    addValue(values, "PANNEAUX RAYONNANT", "Panneaux rayonnant");
    addValue(values, "POELE", "Poele");
    addPropertyDescriptor("HEAT_TYPE", "TYPE_CHAUFF", ValueTypes.SelectBox, values);

    addPropertyDescriptor("HEAT_ENERGY", "ENERGIE_CHAUFF", ValueTypes.Text, null);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "SANS", "Sans");
    addValue(values, "INDIVIDUEL", "Individuel");
    addValue(values, "COLLECTIF", "Collectif");
    addValue(values, "PUIT", "Puit");
    addPropertyDescriptor("WATER", "EAU", ValueTypes.SelectBox, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "GAZ", "Gaz");
    addValue(values, "BALLON ELECTRIQUE", "Ballon &eacute;lectrique");
    addValue(values, "FIOUL", "Fioul");
    addValue(values, "SOLAIRE", "Solaire");
    addValue(values, "GEOTHERMIE", "G&eacute;othermie");
    addValue(values, "SANS", "Sans");
    addValue(values, "AUTRE", "Autre");
    addPropertyDescriptor("HOT_WATER_ENERGY", "ENERGIE_EAU", ValueTypes.SelectBox, values);
    addPropertyDescriptor("ARMORED_DOOR", "porte_blindee", ValueTypes.RadioButton, null);
    addPropertyDescriptor("HANDICAPED_ACCESS", "ACCES_HANDI", ValueTypes.RadioButton, null);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "SANS", "Sans");
    addValue(values, "TOUT A L'EGOUT", "Tout &agrave; l'&eacute;gout");
    addValue(values, "FOSSE SEPTIQUE", "Fosse septique");
    addPropertyDescriptor("SANITATION", "ASSAINISSEMENT", ValueTypes.SelectBox, values);

    addPropertyDescriptor("AIR_CONDITIONING_SPEC", "climatisationspec", ValueTypes.Text, null);
    addPropertyDescriptor("BARBEQUE", "BARBECUE", ValueTypes.RadioButton, null);
    addPropertyDescriptor("TENNIS", "TENNIS", ValueTypes.RadioButton, null);
    addPropertyDescriptor("PORTAL", "PORTAIL", ValueTypes.RadioButton, null);
    addPropertyDescriptor("WATERING", "ARROSAGE", ValueTypes.RadioButton, null);
    addPropertyDescriptor("INTERCOM", "interphone", ValueTypes.RadioButton, null);
    addPropertyDescriptor("VIDEO_PHONE", "visiophone", ValueTypes.RadioButton, null);
    addPropertyDescriptor("ALARM", "alarme", ValueTypes.RadioButton, null);
    addPropertyDescriptor("DOUBLE_GLAZED", "double_vitrage", ValueTypes.RadioButton, null);
    addPropertyDescriptor("SUMMER_KITCHEN", "CUISINE_ETE", ValueTypes.RadioButton, null);
    addPropertyDescriptor("LOCAL_BIKE", "local_velo", ValueTypes.RadioButton, null);
    addPropertyDescriptor("FIREPLACE", "cheminee", ValueTypes.RadioButton, null);
    addPropertyDescriptor("ELECTRIC_SHUTTERS", "volets_elctriques", ValueTypes.RadioButton, null);
    addPropertyDescriptor("GARDEN_SURFACE", "SURFACE_JARDIN", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("CELLAR_SURFACE", "SURFACE_CAVE", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("BALCONIES_SURFACE", "SURFACE_BALCON", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("TERRACES_SURFACE", "SURFACE_TERRASSE", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("LODGE_SURFACE", "SURFACE_LOGGIA", ValueTypes.Number, null, null, surfaceFormatter);
    addPropertyDescriptor("VERANDA_SURFACE", "SURFACE_VERANDA", ValueTypes.Number, null, null, surfaceFormatter);

    // This group's keys are digit strings rather than words, and the unspecified option again
    // comes last.
    values = new ArrayList<AttributeValue>();
    addValue(values, "0", "Ind&eacute;pendant");
    addValue(values, "1", "1 c&ocirc;t&eacute;");
    addValue(values, "2", "2 c&ocirc;t&eacute;s");
    addValue(values, "3", "3 c&ocirc;t&eacute;s");
    addValue(values, "4", "4 c&ocirc;t&eacute;");
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addPropertyDescriptor("WATER_ENERGY", "MURS_MITOYENS", ValueTypes.SelectBox, values);

    addPropertyDescriptor("LEVEL_NUMBERS", "NB_NIVEAUX", ValueTypes.Text, null);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "SANS", "Sans");
    addValue(values, "AVEC", "Avec");
    addValue(values, "AVEC AMENAGE", "Avec et am&eacute;nag&eacute;");
    addPropertyDescriptor("BASEMENT", "SOUS_SOL", ValueTypes.SelectBox, values);

    // The only registration that uses parkingsFormatter.
    addPropertyDescriptor("EXTERNAL_PARKS_NUMBER", "NB_PARK_EXT", ValueTypes.Text, null, null, parkingsFormatter);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;e");
    addValue(values, "COQUE", "Coque");
    addValue(values, "TRADITIONNELLE", "Traditionnelle");
    addValue(values, "HORS-SOL", "Hors-sol");
    addValue(values, "SEMI-ENTERREE", "Semi-enterr&eacute;e");
    addPropertyDescriptor("POOL", "PISCINE", ValueTypes.SelectBox, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "Non pr&eacute;cis&eacute;");
    addValue(values, "ANCIEN", "Ancien");
    addValue(values, "NEUF", "Neuf");
    addValue(values, "STANDING", "Standing");
    addPropertyDescriptor("RESIDENCE_TYPE", "TYPE_RESIDENCE", ValueTypes.SelectBox, values);

    addPropertyDescriptor("SURFACE_NOTES", "SURFACESANNEXES", ValueTypes.Text, null);
    addPropertyDescriptor("SURFACE_GARAGE", "SURFACE_GARAGE", ValueTypes.Number, null, null, surfaceFormatter);

    // The four yes/no lists that follow have identical content, but each is a separate list built
    // with its own addValue calls.
    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "non pr&eacute;cis&eacute;");
    addValue(values, "OUI", "oui");
    addValue(values, "NON", "non");
    addPropertyDescriptor("GROUND_SWIMMING_POOL", "terrain_piscinable", ValueTypes.SelectBox, values);

    addPropertyDescriptor("CADASTRAL_REFERENCE", "terrain_ref_cadastr", ValueTypes.Text, null);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "non pr&eacute;cis&eacute;");
    addValue(values, "OUI", "oui");
    addValue(values, "NON", "non");
    addPropertyDescriptor("SPORTS_FIELD", "terrain_arbore", ValueTypes.SelectBox, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "non pr&eacute;cis&eacute;");
    addValue(values, "OUI", "oui");
    addValue(values, "NON", "non");
    addPropertyDescriptor("DIVISBLE_FIELD", "terrain_divisible", ValueTypes.SelectBox, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "non pr&eacute;cis&eacute;");
    addValue(values, "OUI", "oui");
    addValue(values, "NON", "non");
    addPropertyDescriptor("GROUND_CONDOMONIUM", "terrain_copropriete", ValueTypes.SelectBox, values);

    addPropertyDescriptor("COS", "COS", ValueTypes.Text, null);
    addPropertyDescriptor("COS_RESIDUAL", "COS_RESIDUEL", ValueTypes.Text, null);
    addPropertyDescriptor("SHON", "SHON", ValueTypes.Text, null);
    addPropertyDescriptor("POS", "POS", ValueTypes.Text, null);
    addPropertyDescriptor("PLU_CODING", "codification_PLU", ValueTypes.Text, null);
    addPropertyDescriptor("ACCESS", "droit_de_passage", ValueTypes.Text, null);
    addPropertyDescriptor("TERRAIN_SURFACE", "surfterrain", ValueTypes.Number, null, null, surfaceFormatter);

    addPropertyDescriptor("TITLE", "titre", ValueTypes.Text, null);
    addPropertyDescriptor("PRICE", "prix", ValueTypes.Number, null, null, priceFormatter);
    addPropertyDescriptor("DESCRIPTION", "corps", ValueTypes.TextMultiline, null);
    addPropertyDescriptor("NOTE", "note", ValueTypes.TextMultiline, null);
    addPropertyDescriptor("PHOTOS", "photos", ValueTypes.Text, null);
    addPropertyDescriptor("FILE_NUMBER", "NO_DOSSIER", ValueTypes.Text, null);
    addPropertyDescriptor("TYPE_NAME", "typebien", ValueTypes.Text, null);
    addPropertyDescriptor("n_first_name", "prenom", ValueTypes.Text, null);
    addPropertyDescriptor("n_last_name", "nom", ValueTypes.Text, null);
    // CITY uses "CITY_ID" as an id column distinct from its data column, plus a city formatter.
    addPropertyDescriptor("CITY", "idville", ValueTypes.CitySelectBox, null, "CITY_ID",
        new CityAttributeFormatter());
    // These two select boxes are registered with a null option list, so no choices for them are
    // defined in this registry.
    addPropertyDescriptor("OFFER_TYPE", "offredem", ValueTypes.SelectBox, null);
    addPropertyDescriptor("TYPE_ID", "idtype", ValueTypes.SelectBox, null);

    values = new ArrayList<AttributeValue>();
    addValue(values, "_empty_", "non pr&eacute;cis&eacute;");
    addValue(values, "OUI", "oui");
    addValue(values, "NON", "non");
    addPropertyDescriptor("AVAILABLE", "DISPO", ValueTypes.SelectBox, values);
    addPropertyDescriptor("FILE_NUMBER", "NO_DOSSIER", ValueTypes.Text, null);

    // Unlike the other yes/no lists, this one has no unspecified option and uses the keys "1" and
    // "0" instead of "OUI" and "NON".
    values = new ArrayList<AttributeValue>();

    addValue(values, "1", "oui");
    addValue(values, "0", "non");
    addPropertyDescriptor("COMPROMISE_OFFER", "SousCompromis", ValueTypes.SelectBox, values);

    addPropertyDescriptor("ADDRESS", "adresse", ValueTypes.Text, null);
    addPropertyDescriptor("DISTRICT", "QUARTIER", ValueTypes.Text, null);
    addPropertyDescriptor("SECTOR", "SECTEUR", ValueTypes.Text, null);
    addPropertyDescriptor("REGISTRATION_DATE", "dateenr", ValueTypes.Date, null);
    addPropertyDescriptor("SELLER_NUMBER", "NO_MANDAT", ValueTypes.Text, null);

    // No unspecified option is registered for this select box either.
    values = new ArrayList<AttributeValue>();
    addValue(values, "SIMPLE", "Simple");
    addValue(values, "EXCLUSIF", "Exclusif");
    addValue(values, "ACCORD", "Accord");
    addPropertyDescriptor("SELLER_TYPE", "TYPE_MANDAT", ValueTypes.SelectBox, values);

    addPropertyDescriptor("NET_PRICE", "PRIXNETVENDEUR", ValueTypes.Number, null, null, priceFormatter);
    addPropertyDescriptor("FEES", "HONORAIRES", ValueTypes.Number, null, null, priceFormatter);
    addPropertyDescriptor("WORK", "TRAVAUX", ValueTypes.Text, null);
    addPropertyDescriptor("HOUSING_TAX", "TAXE_HABITATION", ValueTypes.Number, null, null, priceFormatter);
    addPropertyDescriptor("ESTATE_TAX", "TAXE_FONCIERE", ValueTypes.Number, null, null, priceFormatter);

    // Special descriptors not related to any table data column
    values = new ArrayList<AttributeValue>();
    addValue(values, "actuel", "Actuel");
    addValue(values, "archive", "Archive");
    // With a null dataColumnName, the four-argument form leaves the id column null as well.
    // Lookups still succeed because they compare paramName only.
    addPropertyDescriptor(null, "etat", ValueTypes.Toggle, values);

    values = new ArrayList<AttributeValue>();
    addValue(values, "estimation", "Estimation");
    addValue(values, "actif", "Actif");
    addValue(values, "sousOffre", "Sous offre");
    addValue(values, "sousCompromis", "Sous compromis");
    addValue(values, "vendu", "Vendu");
    addValue(values, "loue", "Loue");
    addValue(values, "clos", "Clos");
    addPropertyDescriptor(null, "status", ValueTypes.SelectBox, values);
    // Long form with a null id column and a property-type formatter; "offre" below follows the
    // same pattern with an offer formatter.
    addPropertyDescriptor(null, "type", ValueTypes.PropertyTypeSelectBox, null, null,
        new PropertyTypeAttributeFormatter());
    addPropertyDescriptor(null, "offre", ValueTypes.OfferDataSelectBox, null, null, new OfferAttributeFormatter());

    // Appointment descriptors
    addAppointmentDescriptor(PROPERTY_NAMES, PROPERTY_IDS, ValueTypes.PropertyMultiSelectBox, null);
    addAppointmentDescriptor(PROPERTY_NAMES, PROPERTY_NAMES, ValueTypes.PropertyMultiSelectBox, null);
    addAppointmentDescriptor("content", "contenu", ValueTypes.TextMultiline, null);
    // Each date-time descriptor gets its own DateTimeAttributeFormatter instance, unlike the
    // shared surface, price and phone formatters.
    addAppointmentDescriptor(START_DATE, START_DATE, ValueTypes.DateTime, null, null,
        new DateTimeAttributeFormatter());
    addAppointmentDescriptor(END_DATE, END_DATE, ValueTypes.DateTime, null, null, new DateTimeAttributeFormatter());
    // The id column is set explicitly to TYPE and no formatter is attached, so a lookup by "type"
    // yields a descriptor over the "name" column.
    addAppointmentDescriptor("name", TYPE, ValueTypes.AppointmentTypeSelectBox, null, TYPE, null);
    addAppointmentDescriptor("place", "lieu", ValueTypes.Text, null);
    // The buyer and seller select boxes use the id columns "buyer" and "seller", which differ from
    // their data columns.
    addAppointmentDescriptor("b_last_name", BUYER, ValueTypes.BuyerSelectBox, null, "buyer", null);
    addAppointmentDescriptor("s_last_name", SELLER, ValueTypes.SellerSelectBox, null, "seller", null);
    addAppointmentDescriptor("last_name", LAST_NAME, ValueTypes.Text, null);
    addAppointmentDescriptor("first_name", FIRST_NAME, ValueTypes.Text, null);
    // Typed as Number, but displayed through the shared phone formatter.
    addAppointmentDescriptor("phone", PHONE, ValueTypes.Number, null, null, phoneFormatter);
    // Neither descriptor has a data column; the four-argument form makes the id column null too.
    addAppointmentDescriptor(null, CONTACT_TYPE, ValueTypes.ContactTypeSelectBox, null);
    addAppointmentDescriptor(null, NEW_CONTACT, ValueTypes.NewContact, null);

    // Buyer criteria descriptors
    addBuyerCriteriaDescriptor("name", "offredem", ValueTypes.OfferSelectBox, null, "offer_external_id",
        new OfferAttributeFormatter());
    addBuyerCriteriaDescriptor("types", "idtypes", ValueTypes.PropertyTypeMultiSelectBox, null, "type_ids",
        new PropertyTypeAttributeFormatter());
    addBuyerCriteriaDescriptor("min_price", "prixMin", ValueTypes.Number, null, null, priceFormatter);
    addBuyerCriteriaDescriptor("max_price", "prixMax", ValueTypes.Number, null, null, priceFormatter);
    addBuyerCriteriaDescriptor("min_surface", "surfMin", ValueTypes.Number, null, null, surfaceFormatter);
    addBuyerCriteriaDescriptor("max_surface", "surfMax", ValueTypes.Number, null, null, surfaceFormatter);
    // Short form, so the id column equals the data column and no formatter is applied.
    addBuyerCriteriaDescriptor("min_roooms", "nbPiecesMin", ValueTypes.Number, null);
    addBuyerCriteriaDescriptor("max_rooms", "nbPiecesMax", ValueTypes.Number, null);
    addBuyerCriteriaDescriptor("cities", "villes", ValueTypes.CityMultiSelectBox, null, null,
        new CityAttributeFormatter());

    // Buyer descriptors
    addBuyerDescriptor("registration_date", "dateenr", ValueTypes.Date, null);
    // The buyer and seller registries list the same fields, except that this entry is a
    // ReadOnlyNegotiatorChooser here but Text for sellers, and the buyer list also ends with
    // "source".
    addBuyerDescriptor("n_last_name", "idUser", ValueTypes.ReadOnlyNegotiatorChooser, null);
    addBuyerDescriptor("home_phone", "telfixe", ValueTypes.Text, null, null, phoneFormatter);
    addBuyerDescriptor("work_phone", "telbureau", ValueTypes.Text, null, null, phoneFormatter);
    addBuyerDescriptor("mobile_phone", "telportable", ValueTypes.Text, null, null, phoneFormatter);
    addBuyerDescriptor("mail", "mail", ValueTypes.Text, null);
    addBuyerDescriptor("address", "adresse", ValueTypes.Text, null);
    addBuyerDescriptor("name", "idville", ValueTypes.CitySelectBox, null, "city_id", new CityAttributeFormatter());
    addBuyerDescriptor("comment", "commentaires", ValueTypes.TextMultiline, null);
    // Registered with no data column and therefore no id column.
    addBuyerDescriptor(null, "source", ValueTypes.SourceSelectBox, null);

    // Seller descriptors
    addSellerDescriptor("registration_date", "dateenr", ValueTypes.Date, null);
    // The same data column and paramName as the buyer entry, but with a plain Text type.
    addSellerDescriptor("n_last_name", "idUser", ValueTypes.Text, null);
    addSellerDescriptor("home_phone", "telfixe", ValueTypes.Text, null, null, phoneFormatter);
    addSellerDescriptor("work_phone", "telbureau", ValueTypes.Text, null, null, phoneFormatter);
    addSellerDescriptor("mobile_phone", "telportable", ValueTypes.Text, null, null, phoneFormatter);
    addSellerDescriptor("mail", "mail", ValueTypes.Text, null);
    addSellerDescriptor("address", "adresse", ValueTypes.Text, null);
    addSellerDescriptor("name", "idville", ValueTypes.CitySelectBox, null, "city_id", new CityAttributeFormatter());
    addSellerDescriptor("comment", "commentaires", ValueTypes.TextMultiline, null);
  }

  /**
   * Appends without checking for a repeated key, so options appear in exactly the order of the
   * calls.
   */
  protected static void addValue(List<AttributeValue> values, String key, String value) {
    AttributeValue attributeValue = new AttributeValue();
    attributeValue.setKey(key);
    attributeValue.setName(value);
    values.add(attributeValue);
  }

  /**
   * The short form copies dataColumnName into idColumnName and passes a null formatter. For
   * example, "ROOMS_NUMBER" ends up as both the data column and the id column.
   */
  protected static void addPropertyDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values) {
    addPropertyDescriptor(dataColumnName, paramName, type, values, dataColumnName, null);
  }

  /**
   * The long form sends the arguments unchanged to addDescriptor over the property list.
   */
  protected static void addPropertyDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values, String idColumnName, AttributeValueFormatter formatter) {
    addDescriptor(propertyDescriptors, dataColumnName, paramName, type, values, idColumnName, formatter);
  }

  /**
   * Same pair of overloads as for properties, but it fills the appointment list; the
   * buyer-criteria, buyer and seller pairs below follow the identical pattern.
   */
  protected static void addAppointmentDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values) {
    addAppointmentDescriptor(dataColumnName, paramName, type, values, dataColumnName, null);
  }

  protected static void addAppointmentDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values, String idColumnName, AttributeValueFormatter formatter) {
    addDescriptor(appointmentDescriptors, dataColumnName, paramName, type, values, idColumnName, formatter);
  }

  /**
   * Short form for buyer criteria: the id column comes from dataColumnName, with no formatter.
   */
  protected static void addBuyerCriteriaDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values) {
    addBuyerCriteriaDescriptor(dataColumnName, paramName, type, values, dataColumnName, null);
  }

  protected static void addBuyerCriteriaDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values, String idColumnName, AttributeValueFormatter formatter) {
    addDescriptor(buyerCriteriaDescriptors, dataColumnName, paramName, type, values, idColumnName, formatter);
  }

  /**
   * Short form for buyers: the id column comes from dataColumnName, with no formatter.
   */
  protected static void addBuyerDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values) {
    addBuyerDescriptor(dataColumnName, paramName, type, values, dataColumnName, null);
  }

  protected static void addBuyerDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values, String idColumnName, AttributeValueFormatter formatter) {
    addDescriptor(buyerDescriptors, dataColumnName, paramName, type, values, idColumnName, formatter);
  }

  /**
   * Short form for sellers: the id column comes from dataColumnName, with no formatter.
   */
  protected static void addSellerDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values) {
    addSellerDescriptor(dataColumnName, paramName, type, values, dataColumnName, null);
  }

  protected static void addSellerDescriptor(String dataColumnName, String paramName, ValueTypes type,
      List<AttributeValue> values, String idColumnName, AttributeValueFormatter formatter) {
    addDescriptor(sellerDescriptors, dataColumnName, paramName, type, values, idColumnName, formatter);
  }

  /**
   * No argument is checked for null or duplication, and the descriptor goes to the end of the
   * given list. Its position in that list decides which entry a lookup finds first.
   */
  protected static void addDescriptor(List<AttributeDescriptor> descriptors, String dataColumnName, String paramName,
      ValueTypes type, List<AttributeValue> values, String idColumnName, AttributeValueFormatter formatter) {
    AttributeDescriptor descriptor = new AttributeDescriptor();
    descriptor.setDataColumnName(dataColumnName);
    descriptor.setParamName(paramName);
    descriptor.setType(type);
    descriptor.setValues(values);
    descriptor.setFormatter(formatter);
    descriptor.setIdColumnName(idColumnName);
    descriptors.add(descriptor);
  }

  /**
   * Wraps the registry entry in a new AttributeDescriptor through its one-argument constructor, so
   * the caller gets a different object from the one held in propertyDescriptors. On a miss, that
   * constructor receives null.
   */
  public final static AttributeDescriptor getPropertyDescriptorByName(String paramName) {
    return new AttributeDescriptor(getDescriptorByName(propertyDescriptors, paramName));
  }

  /**
   * Appointment counterpart; for example, looking up TYPE returns a copy built from the entry
   * whose data column is "name".
   */
  public final static AttributeDescriptor getAppointmentDescriptorByName(String paramName) {
    return new AttributeDescriptor(getDescriptorByName(appointmentDescriptors, paramName));
  }

  /**
   * Buyer-criteria counterpart; for example, "prixMin" resolves to the entry with data column
   * "min_price" and the shared price formatter.
   */
  public final static AttributeDescriptor getBuyerCriteriaDescriptorByName(String paramName) {
    return new AttributeDescriptor(getDescriptorByName(buyerCriteriaDescriptors, paramName));
  }

  /**
   * Buyer counterpart; for example, "telportable" resolves to the "mobile_phone" entry.
   */
  public final static AttributeDescriptor getBuyerDescriptorByName(String paramName) {
    return new AttributeDescriptor(getDescriptorByName(buyerDescriptors, paramName));
  }

  /**
   * Seller counterpart; for example, "idUser" resolves to the Text entry over "n_last_name".
   */
  public final static AttributeDescriptor getSellerDescriptorByName(String paramName) {
    return new AttributeDescriptor(getDescriptorByName(sellerDescriptors, paramName));
  }

  /**
   * Linear scan that matches on paramName only. The first registered entry with that name wins, so
   * registration order matters wherever a paramName repeats: "NB_NIVEAUX" and "NO_DOSSIER" each
   * appear twice in the property list, and the earlier entry is the one returned. dataColumnName
   * may repeat freely without affecting lookups. A name with
   * no match, including a null argument, makes this return null, because equals(null) is false.
   * Every stored paramName must be non-null, or the equals call would throw.
   */
  protected final static AttributeDescriptor getDescriptorByName(List<AttributeDescriptor> descriptors, String paramName) {
    AttributeDescriptor descriptor = null;
    for (AttributeDescriptor current : descriptors) {
      // The stored name is the receiver of equals, so the argument itself is never dereferenced.
      if (current.getParamName().equals(paramName)) {
        descriptor = current;
        break;
      }
    }

    return descriptor;
  }

}
