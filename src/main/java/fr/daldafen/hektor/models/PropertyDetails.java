/*
 * Holds one property listing's details as a flat set of private fields, each tagged with a
 * FieldMapping that pairs an external key name with a value type, plus a plain getter and setter
 * per field. Almost every value is a String, including counts, surfaces, prices, dates and yes/no
 * flags, so parsing and checking are left to callers; only the city and the two photo sets are
 * typed objects. The class extends Serializable with itself as the type argument, exposes a
 * Parcelable CREATOR built from a SerializableCreator for the same class, and overrides
 * getGenericClass to return that class. No accessor reads or updates another field, so calls may
 * come in any order.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * Extending Serializable with PropertyDetails as its own type argument makes the base class's
 * generic methods work in terms of this concrete type. The same class literal also appears in
 * CREATOR and in getGenericClass at the end, so all three must name this class. A subclass that
 * does not override getGenericClass would still report PropertyDetails.class.
 */
public class PropertyDetails extends Serializable<PropertyDetails> {

	/**
	 * Android's unparcelling looks up a public static field named exactly CREATOR on the class
	 * being rebuilt, so this field's name, visibility and static modifier must stay as they are.
	 * It is created once when the class loads, from a SerializableCreator given this class
	 * literal, and one instance serves every PropertyDetails.
	 */
	public static final Parcelable.Creator<PropertyDetails> CREATOR = new SerializableCreator<PropertyDetails>(
			PropertyDetails.class);

	/**
	 * Each field's FieldMapping carries a key name and a value type. The key usually differs from
	 * the Java field name, as here where "id" goes with externalId, so renaming the field leaves
	 * the key untouched and changing the key leaves the field name untouched. Keys appear in mixed
	 * case, such as "EAU" next to "gardien", and are written here exactly as given.
	 */
	@FieldMapping(name = "id", type = String.class)
	private String externalId;
	/**
	 * Water, sanitation and hot-water energy are free text. Nothing here limits them to a fixed
	 * set of values, so code comparing them must use equals on the exact text; == in Java compares
	 * references and can fail for equal text.
	 */
	@FieldMapping(name = "EAU", type = String.class)
	private String water;
	@FieldMapping(name = "ASSAINISSEMENT", type = String.class)
	private String sanitation;
	@FieldMapping(name = "ENERGIE_EAU", type = String.class)
	private String hotWaterEnergy;
	@FieldMapping(name = "gardien", type = String.class)
	private String guardian;
	/**
	 * Both taxes are amounts held as text, so any arithmetic needs a parse first. Adding the
	 * Strings "800" and "1200" with + gives "8001200", not 2000, and text with a decimal comma
	 * such as "800,50" makes Double.parseDouble throw NumberFormatException.
	 */
	@FieldMapping(name = "TAXE_HABITATION", type = String.class)
	private String housingTax;
	@FieldMapping(name = "TAXE_FONCIERE", type = String.class)
	private String estateTax;
	/**
	 * Amenity fields from here on, such as the elevator, garden, balcony or alarm, are each a
	 * separate String rather than a boolean. A caller testing whether an amenity is present has to
	 * decide which text counts as yes; a field nothing has assigned is null, the Java default for
	 * object fields.
	 */
	@FieldMapping(name = "ASCENSEUR", type = String.class)
	private String elevator;
	@FieldMapping(name = "RESIDENCE", type = String.class)
	private String residence;
	@FieldMapping(name = "TYPE_RESIDENCE", type = String.class)
	private String residenceType;
	@FieldMapping(name = "masque", type = String.class)
	private String mask;
	@FieldMapping(name = "JARDIN", type = String.class)
	private String garden;
	@FieldMapping(name = "BALCON", type = String.class)
	private String balcony;
	@FieldMapping(name = "BARBECUE", type = String.class)
	private String barbeque;
	@FieldMapping(name = "TENNIS", type = String.class)
	private String tennis;
	@FieldMapping(name = "TERRASSE", type = String.class)
	private String terrace;
	@FieldMapping(name = "LOGGIA", type = String.class)
	private String lodge;
	@FieldMapping(name = "veranda", type = String.class)
	private String veranda;
	@FieldMapping(name = "interphone", type = String.class)
	private String intercom;
	@FieldMapping(name = "alarme", type = String.class)
	private String alarm;
	@FieldMapping(name = "PORTAIL", type = String.class)
	private String portal;
	@FieldMapping(name = "porte_blindee", type = String.class)
	private String armoredDoor;
	@FieldMapping(name = "ACCES_HANDI", type = String.class)
	private String handicappedAccess;

	/**
	 * Works and charges are text; expenses and the CHARGES_DETAIL field further down are
	 * independent, so updating one never refreshes the other.
	 */
	@FieldMapping(name = "TRAVAUX", type = String.class)
	private String work;
	@FieldMapping(name = "CHARGES", type = String.class)
	private String expenses;
	/**
	 * cityId, from "idville", is kept apart from the City object under "ville" on the next field.
	 * Neither setter touches the other, so code that replaces one has to decide whether to replace
	 * the other too so the two keep describing the same city.
	 */
	@FieldMapping(name = "idville", type = String.class)
	private String cityId;
	/**
	 * city is one of three fields mapped to a model class instead of String.class, the others
	 * being photos and privatePhotos; it holds a whole City object rather than text.
	 */
	@FieldMapping(name = "ville", type = City.class)
	private City city;
	/**
	 * updateDate and registrationDate further down hold dates as text with no format checked here.
	 * Comparing them as Strings orders them correctly only when the text is fixed-width and starts
	 * with the year; text that starts with the day sorts by day first, so an early day in a later
	 * month lands before a late day in an earlier month.
	 */
	@FieldMapping(name = "datemaj", type = String.class)
	private String updateDate;
	@FieldMapping(name = "note", type = String.class)
	private String note;
	@FieldMapping(name = "note_reseau", type = String.class)
	private String noteNetwork;
	@FieldMapping(name = "idtype", type = String.class)
	private String typeId;
	@FieldMapping(name = "typebien", type = String.class)
	private String typeName;
	@FieldMapping(name = "mode", type = String.class)
	private String mode;
	@FieldMapping(name = "titre", type = String.class)
	private String title;
	@FieldMapping(name = "NO_DOSSIER", type = String.class)
	private String fileNumber;
	@FieldMapping(name = "dateenr", type = String.class)
	private String registrationDate;
	@FieldMapping(name = "adresse", type = String.class)
	private String address;
	/**
	 * Latitude and longitude are Strings, so map code must parse both. Double.parseDouble accepts
	 * "45.5" but throws NumberFormatException on "45,5", and a null field must be checked before
	 * parsing; a usable position needs both values present.
	 */
	@FieldMapping(name = "latitude", type = String.class)
	private String latitude;
	@FieldMapping(name = "longitude", type = String.class)
	private String longitude;
	@FieldMapping(name = "url", type = String.class)
	private String url;
	/**
	 * price, fees from HONORAIRES, netPrice from PRIXNETVENDEUR and estimatedAmount are stored
	 * separately and none is computed from the others here, so nothing checks that price equals
	 * netPrice plus fees.
	 */
	@FieldMapping(name = "prix", type = String.class)
	private String price;
	@FieldMapping(name = "HONORAIRES", type = String.class)
	private String fees;
	/**
	 * The deposit from DEPOT_GARANTIE is text and follows the same parse rules as the other
	 * amounts, with null and decimal commas handled by the caller.
	 */
	@FieldMapping(name = "DEPOT_GARANTIE", type = String.class)
	private String depotWarranty;
	/**
	 * offerType is filled from "offredem"; like mode and status further down, it is a raw code or
	 * label in a String, and this class holds no list of allowed values.
	 */
	@FieldMapping(name = "offredem", type = String.class)
	private String offerType;
	/**
	 * available comes from DISPO, availableDate from DATE_DISPO and liberDate from DATE_LIBER; the
	 * flag and the two dates are independent, so a date may be set whatever the flag's text says.
	 */
	@FieldMapping(name = "DISPO", type = String.class)
	private String available;
	@FieldMapping(name = "DATE_DISPO", type = String.class)
	private String availableDate;
	@FieldMapping(name = "DATE_LIBER", type = String.class)
	private String liberDate;
	/**
	 * Room, bedroom and bathroom counts are Strings. Sorting listings by them as text puts "10"
	 * before "9", because String.compareTo compares the first characters '1' and '9'; parse with
	 * Integer.parseInt first, which throws NumberFormatException on null, on empty text and on
	 * decimals such as "2.5".
	 */
	@FieldMapping(name = "nbpieces", type = String.class)
	private String roomsNumber;
	@FieldMapping(name = "NB_CHAMBRES", type = String.class)
	private String bedroomsNumber;
	@FieldMapping(name = "NB_SDB", type = String.class)
	private String bathroomsNumber;
	@FieldMapping(name = "CHARGES_DETAIL", type = String.class)
	private String expensesDetails;
	/**
	 * description comes from "corps" and title from "titre" further up; both are plain Strings
	 * with no length limit or trimming here.
	 */
	@FieldMapping(name = "corps", type = String.class)
	private String description;
	@FieldMapping(name = "status", type = String.class)
	private String status;
	@FieldMapping(name = "etat", type = String.class)
	private String state;
	/**
	 * photos and privatePhotos further down both map to Photos, under "photos" and
	 * "photosPrivees". They are separate objects, so what one holds says nothing about the other,
	 * and either may be null while the other is set.
	 */
	@FieldMapping(name = "photos", type = Photos.class)
	private Photos photos;
	/**
	 * content is the only field whose mapping gives void.class as its type; its getter and setter
	 * still store and return a plain String like the rest.
	 */
	@FieldMapping(name = "", type = void.class)
	private String content;
	/**
	 * sellersList arrives as one String from "listeMandants" rather than as a collection, so
	 * splitting it into individual entries is left to the caller.
	 */
	@FieldMapping(name = "listeMandants", type = String.class)
	private String sellersList;
	@FieldMapping(name = "NO_MANDAT", type = String.class)
	private String sellerNumber;
	@FieldMapping(name = "TYPE_MANDAT", type = String.class)
	private String sellerType;
	/**
	 * saleStartDate and saleEndDate, from DateDebutMandat and DateFinMandat, are not checked
	 * against each other; an end earlier than the start is stored as given.
	 */
	@FieldMapping(name = "DateDebutMandat", type = String.class)
	private String saleStartDate;
	@FieldMapping(name = "DateFinMandat", type = String.class)
	private String saleEndDate;
	@FieldMapping(name = "DateCompromis", type = String.class)
	private String compromiseDate;
	/**
	 * compromiseOffer from SousCompromis and compromiseDate from DateCompromis are kept apart;
	 * setting the date does not change the other field.
	 */
	@FieldMapping(name = "SousCompromis", type = String.class)
	private String compromiseOffer;
	@FieldMapping(name = "ENVIRONNEMENT", type = String.class)
	private String environment;
	@FieldMapping(name = "JardinPrivatif", type = String.class)
	private String privateGarden;
	@FieldMapping(name = "structure", type = String.class)
	private String structure;
	/**
	 * Counts and surfaces come in paired keys, such as NB_BALCON with SURFACE_BALCON or CAVE with
	 * SURFACE_CAVE. Each side is its own String, so a count of "0" next to a non-empty surface is
	 * stored without complaint.
	 */
	@FieldMapping(name = "SURFACE_JARDIN", type = String.class)
	private String gardenSurface;
	@FieldMapping(name = "CAVE", type = String.class)
	private String cellar;
	@FieldMapping(name = "SURFACE_CAVE", type = String.class)
	private String cellarSurface;
	@FieldMapping(name = "SOUS_SOL", type = String.class)
	private String basement;
	@FieldMapping(name = "NB_BALCON", type = String.class)
	private String balconiesNumber;
	@FieldMapping(name = "SURFACE_BALCON", type = String.class)
	private String balconiesSurface;
	@FieldMapping(name = "NB_TERRASSE", type = String.class)
	private String terracesNumber;
	@FieldMapping(name = "SURFACE_TERRASSE", type = String.class)
	private String terracesSurface;
	/**
	 * Parking is split into internal and external counts from NB_PARK_INT and NB_PARK_EXT. A total
	 * needs both parsed and added: "2" and "1" give 3 once parsed, but "21" if joined as Strings.
	 */
	@FieldMapping(name = "NB_PARK_INT", type = String.class)
	private String internalParksNumber;
	@FieldMapping(name = "NB_PARK_EXT", type = String.class)
	private String externalParksNumber;
	@FieldMapping(name = "GARAGE_BOX", type = String.class)
	private String garageBox;
	@FieldMapping(name = "SURFACE_GARAGE", type = String.class)
	private String surfaceGarage;
	@FieldMapping(name = "SURFACE_LOGGIA", type = String.class)
	private String lodgeSurface;
	@FieldMapping(name = "SURFACE_VERANDA", type = String.class)
	private String verandaSurface;
	/**
	 * The pool block, PISCINE through POOL_HOUSE, holds seven separate Strings. Nothing ties the
	 * details to the presence field, so dimensions or type may be set while pool is null.
	 */
	@FieldMapping(name = "PISCINE", type = String.class)
	private String pool;
	@FieldMapping(name = "PISCINE_DIMENSIONS", type = String.class)
	private String poolDimension;
	@FieldMapping(name = "PISCINE_TYPE", type = String.class)
	private String poolType;
	@FieldMapping(name = "PISCINE_COUVERTE", type = String.class)
	private String swimmingPool;
	@FieldMapping(name = "PISCINE_CHAUFFEE", type = String.class)
	private String heatedPool;
	@FieldMapping(name = "PISCINE_NATURE", type = String.class)
	private String naturePool;
	@FieldMapping(name = "POOL_HOUSE", type = String.class)
	private String poolHouse;
	/**
	 * Three interior surfaces come from surfappart, SURF_CARREZ and SURF_SEJOUR and stay separate
	 * Strings. None is derived from another here, so any comparison between them needs each
	 * parsed, with null and decimal-comma text handled.
	 */
	@FieldMapping(name = "surfappart", type = String.class)
	private String apartmentSurface;
	@FieldMapping(name = "SURF_CARREZ", type = String.class)
	private String carrezSurface;
	@FieldMapping(name = "SURF_SEJOUR", type = String.class)
	private String livingRoomSurface;
	@FieldMapping(name = "SURFACESANNEXES", type = String.class)
	private String surfaceNotes;
	@FieldMapping(name = "grenier", type = String.class)
	private String attic;
	@FieldMapping(name = "CUISINE_EQUIPEMENT", type = String.class)
	private String kitchenEquipment;
	@FieldMapping(name = "CUISINE_ETE", type = String.class)
	private String summerKitchen;
	@FieldMapping(name = "MEUBLE", type = String.class)
	private String furniture;
	@FieldMapping(name = "nbcouchages", type = String.class)
	private String sleepsNumber;
	@FieldMapping(name = "EXPOSITION", type = String.class)
	private String exposure;
	@FieldMapping(name = "ENERGIE_CHAUFF", type = String.class)
	private String heatEnergy;
	@FieldMapping(name = "FORMAT_CHAUFF", type = String.class)
	private String gridHeater;
	@FieldMapping(name = "TYPE_CHAUFF", type = String.class)
	private String heatType;
	@FieldMapping(name = "DISTRIBUTION_EAU", type = String.class)
	private String waterDistribution;
	/**
	 * constructionYear is a String, so any age calculation needs Integer.parseInt and a null
	 * check; non-numeric text throws NumberFormatException.
	 */
	@FieldMapping(name = "ANNEE_CONS", type = String.class)
	private String constructionYear;
	@FieldMapping(name = "PRESTIGE", type = String.class)
	private String luxury;
	/**
	 * Exterior and interior state are stored apart from the overall state under "etat"; neither
	 * feeds into it.
	 */
	@FieldMapping(name = "etat_exterieur", type = String.class)
	private String exteriorState;
	@FieldMapping(name = "etat_interieur", type = String.class)
	private String interiorState;
	@FieldMapping(name = "MURS_MITOYENS", type = String.class)
	private String waterEnergy;
	@FieldMapping(name = "NB_NIVEAUX", type = String.class)
	private String levelNumbers;
	@FieldMapping(name = "ETAGE", type = String.class)
	private String floor;
	@FieldMapping(name = "DERNIER_ETAGE", type = String.class)
	private String lastFloor;
	@FieldMapping(name = "NB_WC", type = String.class)
	private String wcNumber;
	@FieldMapping(name = "NB_SE", type = String.class)
	private String waterRoomsNumber;
	@FieldMapping(name = "note_admin", type = String.class)
	private String noteAdmin;
	/**
	 * The keys dpe_cons, dpe_ges and dpe_date fill ecdCons, ecdManagement and ecdDate, and
	 * image_dpe fills performanceImage; all four are plain Strings.
	 */
	@FieldMapping(name = "dpe_cons", type = String.class)
	private String ecdCons;
	@FieldMapping(name = "dpe_ges", type = String.class)
	private String ecdManagement;
	@FieldMapping(name = "dpe_date", type = String.class)
	private String ecdDate;
	@FieldMapping(name = "image_dpe", type = String.class)
	private String performanceImage;
	/**
	 * Each diagnostic is a triple of result, comment and date whose keys share a prefix:
	 * diag_plomb, diag_plomb_commentaire and diag_plomb_date fill diagLead, diagLeadComment and
	 * diagLeadDate. The three values in a triple are independent, so a date may exist without a
	 * result. Adding another diagnostic in this style means three fields with matching suffixes
	 * and their own accessors.
	 */
	@FieldMapping(name = "diag_amiante", type = String.class)
	private String diagAmiante;
	@FieldMapping(name = "diag_amiante_commentaire", type = String.class)
	private String diagAmianteComment;
	@FieldMapping(name = "diag_amiante_date", type = String.class)
	private String diagAmianteDate;
	@FieldMapping(name = "diag_electrique", type = String.class)
	private String diagElectric;
	@FieldMapping(name = "diag_electrique_commentaire", type = String.class)
	private String diagElectricComment;
	@FieldMapping(name = "diag_electrique_date", type = String.class)
	private String diagElectricDate;
	@FieldMapping(name = "diag_loi_carrez", type = String.class)
	private String diagCarrez;
	@FieldMapping(name = "diag_loi_carrez_commentaire", type = String.class)
	private String diagCarrezComment;
	@FieldMapping(name = "diag_loi_carrez_date", type = String.class)
	private String diagCarrezDate;
	@FieldMapping(name = "diag_risques_nat_tech", type = String.class)
	private String diagRiskNatTech;
	@FieldMapping(name = "diag_risques_nat_tech_commentaire", type = String.class)
	private String diagRiskNatTechComment;
	@FieldMapping(name = "diag_risques_nat_tech_date", type = String.class)
	private String diagRiskNatTechDate;
	@FieldMapping(name = "diag_plomb", type = String.class)
	private String diagLead;
	@FieldMapping(name = "diag_plomb_commentaire", type = String.class)
	private String diagLeadComment;
	@FieldMapping(name = "diag_plomb_date", type = String.class)
	private String diagLeadDate;
	@FieldMapping(name = "diag_gaz", type = String.class)
	private String diagGas;
	@FieldMapping(name = "diag_gaz_commentaire", type = String.class)
	private String diagGasComment;
	@FieldMapping(name = "diag_gaz_date", type = String.class)
	private String diagGasDate;
	@FieldMapping(name = "diag_termites", type = String.class)
	private String diagTermites;
	@FieldMapping(name = "diag_termites_commentaire", type = String.class)
	private String diagTermitesComment;
	@FieldMapping(name = "diag_termites_date", type = String.class)
	private String diagTermitesDate;
	@FieldMapping(name = "PRIXNETVENDEUR", type = String.class)
	private String netPrice;
	/**
	 * notaryId, agencyId and negotiatorId hold identifiers as text from id_notaire, agence and
	 * idUser. This class stores only those identifiers, not the related objects, unlike the city,
	 * which keeps both an id and a City.
	 */
	@FieldMapping(name = "id_notaire", type = String.class)
	private String notaryId;
	@FieldMapping(name = "partage", type = String.class)
	private String sharing;
	@FieldMapping(name = "agence", type = String.class)
	private String agencyId;
	/**
	 * estimatedAmount and estimatedDate, from ESTIMATION_MONTANT and ESTIMATION_DATE, pair an
	 * amount with a date, each as its own String with no check that both are present.
	 */
	@FieldMapping(name = "ESTIMATION_MONTANT", type = String.class)
	private String estimatedAmount;
	@FieldMapping(name = "ESTIMATION_DATE", type = String.class)
	private String estimatedDate;
	@FieldMapping(name = "idUser", type = String.class)
	private String negotiatorId;

	/**
	 * privatePhotos is a second Photos value next to photos; its getter hands back the same object
	 * each time, so a caller that changes it changes what this instance holds.
	 */
	@FieldMapping(name = "photosPrivees", type = Photos.class)
	private Photos privatePhotos;
	/**
	 * sold, inactive and archived come from vendu, inactif and archive as three separate Strings.
	 * No rule here stops more than one being set, so code filtering listings on them must settle
	 * which text marks each state.
	 */
	@FieldMapping(name = "vendu", type = String.class)
	private String sold;
	@FieldMapping(name = "inactif", type = String.class)
	private String inactive;
	@FieldMapping(name = "archive", type = String.class)
	private String archived;
	@FieldMapping(name = "visiophone", type = String.class)
	private String videoPhone;
	@FieldMapping(name = "volets_elctriques", type = String.class)
	private String electricShutters;
	@FieldMapping(name = "cheminee", type = String.class)
	private String fireplace;
	@FieldMapping(name = "local_velo", type = String.class)
	private String localBike;
	@FieldMapping(name = "CUISINE", type = String.class)
	private String kitchen;
	@FieldMapping(name = "double_vitrage", type = String.class)
	private String doubleGlazed;
	@FieldMapping(name = "ARROSAGE", type = String.class)
	private String watering;
	/**
	 * shared reads "diffusable" while sharing further up reads "partage". Despite the similar
	 * names they are different fields with different keys and separate accessors near the end, so
	 * one cannot stand in for the other.
	 */
	@FieldMapping(name = "diffusable", type = String.class)
	private String shared;
	@FieldMapping(name = "PROXIMITE", type = String.class)
	private String proximity;
	@FieldMapping(name = "TRANSPORT", type = String.class)
	private String transport;
	@FieldMapping(name = "COS", type = String.class)
	private String cos;
	@FieldMapping(name = "COS_RESIDUEL", type = String.class)
	private String cosResidual;
	@FieldMapping(name = "SHON", type = String.class)
	private String shon;
	/**
	 * district and sector come from QUARTIER and SECTEUR, with proximity and transport just above;
	 * all four are free text with no structure imposed here.
	 */
	@FieldMapping(name = "QUARTIER", type = String.class)
	private String district;
	@FieldMapping(name = "SECTEUR", type = String.class)
	private String sector;
	@FieldMapping(name = "codification_PLU", type = String.class)
	private String pluCoding;
	@FieldMapping(name = "POS", type = String.class)
	private String pos;
	/**
	 * Land fields mostly use keys starting with terrain_, plus droit_de_passage for access. Each
	 * is an independent String, and terrainSurface from surfterrain is kept apart from the
	 * interior surfaces.
	 */
	@FieldMapping(name = "surfterrain", type = String.class)
	private String terrainSurface;
	@FieldMapping(name = "terrain_viabilise", type = String.class)
	private String servicedLand;
	@FieldMapping(name = "terrain_raccordement_eau", type = String.class)
	private String groundWaterConnection;
	@FieldMapping(name = "terrain_raccordement_gaz", type = String.class)
	private String groundGasConnection;
	@FieldMapping(name = "terrain_raccordement_electricite", type = String.class)
	private String groundElectricityConnection;
	@FieldMapping(name = "terrain_raccordement_telephone", type = String.class)
	private String groundPhoneConnection;
	@FieldMapping(name = "terrain_acces", type = String.class)
	private String groundAccess;
	@FieldMapping(name = "terrain_copropriete", type = String.class)
	private String groundCondominium;
	@FieldMapping(name = "terrain_arbore", type = String.class)
	private String sportsField;
	@FieldMapping(name = "terrain_cloture", type = String.class)
	private String fieldFence;
	@FieldMapping(name = "terrain_divisible", type = String.class)
	private String divisbleField;
	@FieldMapping(name = "terrain_constructible", type = String.class)
	private String buildingPlot;
	@FieldMapping(name = "droit_de_passage", type = String.class)
	private String access;
	@FieldMapping(name = "terrain_piscinable", type = String.class)
	private String groundSwimmingPool;
	@FieldMapping(name = "terrain_topographie", type = String.class)
	private String terrainTopography;
	@FieldMapping(name = "terrain_ref_cadastr", type = String.class)
	private String cadastralReference;
	@FieldMapping(name = "terrain_possibilite_toutalegout", type = String.class)
	private String groundSewer;
	/**
	 * airConditioning and airConditioningSpec hold presence and details separately; clearing one
	 * leaves the other in place.
	 */
	@FieldMapping(name = "climatisation", type = String.class)
	private String airConditioning;
	@FieldMapping(name = "climatisationspec", type = String.class)
	private String airConditioningSpec;

	/**
	 * Accessors follow one pattern: a getter returns the field as stored and a setter overwrites
	 * it with whatever it receives, null included, with no trimming, parsing or checks. They
	 * appear in a different order from the fields, so look a field up by name rather than by
	 * position.
	 */
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getWaterEnergy() {
		return waterEnergy;
	}

	public void setWaterEnergy(String waterEnergy) {
		this.waterEnergy = waterEnergy;
	}

	/**
	 * levelNumbers, floor and lastFloor are independent Strings; nothing compares the floor with
	 * the number of levels or with the last-floor text.
	 */
	public String getLevelNumbers() {
		return levelNumbers;
	}

	public void setLevelNumbers(String levelNumbers) {
		this.levelNumbers = levelNumbers;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getLastFloor() {
		return lastFloor;
	}

	public void setLastFloor(String lastFloor) {
		this.lastFloor = lastFloor;
	}

	public String getGarden() {
		return garden;
	}

	public void setGarden(String garden) {
		this.garden = garden;
	}

	/**
	 * garden, gardenSurface and privateGarden are three separate fields, so a caller asking
	 * whether there is a garden has to choose which of them to read.
	 */
	public String getGardenSurface() {
		return gardenSurface;
	}

	public void setGardenSurface(String gardenSurface) {
		this.gardenSurface = gardenSurface;
	}

	public String getPrivateGarden() {
		return privateGarden;
	}

	public void setPrivateGarden(String privateGarden) {
		this.privateGarden = privateGarden;
	}

	public String getCellar() {
		return cellar;
	}

	public void setCellar(String cellar) {
		this.cellar = cellar;
	}

	public String getCellarSurface() {
		return cellarSurface;
	}

	public void setCellarSurface(String cellarSurface) {
		this.cellarSurface = cellarSurface;
	}

	public String getBasement() {
		return basement;
	}

	public void setBasement(String basement) {
		this.basement = basement;
	}

	public String getBalcony() {
		return balcony;
	}

	public void setBalcony(String balcony) {
		this.balcony = balcony;
	}

	public String getBalconiesNumber() {
		return balconiesNumber;
	}

	public void setBalconiesNumber(String balconiesNumber) {
		this.balconiesNumber = balconiesNumber;
	}

	public String getBalconiesSurface() {
		return balconiesSurface;
	}

	public void setBalconiesSurface(String balconiesSurface) {
		this.balconiesSurface = balconiesSurface;
	}

	public String getTerrace() {
		return terrace;
	}

	public void setTerrace(String terrace) {
		this.terrace = terrace;
	}

	public String getTerracesNumber() {
		return terracesNumber;
	}

	public void setTerracesNumber(String terracesNumber) {
		this.terracesNumber = terracesNumber;
	}

	public String getTerracesSurface() {
		return terracesSurface;
	}

	public void setTerracesSurface(String terracesSurface) {
		this.terracesSurface = terracesSurface;
	}

	public String getInternalParksNumber() {
		return internalParksNumber;
	}

	public void setInternalParksNumber(String internalParksNumber) {
		this.internalParksNumber = internalParksNumber;
	}

	public String getExternalParksNumber() {
		return externalParksNumber;
	}

	public void setExternalParksNumber(String externalParksNumber) {
		this.externalParksNumber = externalParksNumber;
	}

	public String getGarageBox() {
		return garageBox;
	}

	public void setGarageBox(String garageBox) {
		this.garageBox = garageBox;
	}

	public String getSurfaceGarage() {
		return surfaceGarage;
	}

	public void setSurfaceGarage(String surfaceGarage) {
		this.surfaceGarage = surfaceGarage;
	}

	public String getLodge() {
		return lodge;
	}

	public void setLodge(String lodge) {
		this.lodge = lodge;
	}

	public String getLodgeSurface() {
		return lodgeSurface;
	}

	public void setLodgeSurface(String lodgeSurface) {
		this.lodgeSurface = lodgeSurface;
	}

	public String getVeranda() {
		return veranda;
	}

	public void setVeranda(String veranda) {
		this.veranda = veranda;
	}

	public String getVerandaSurface() {
		return verandaSurface;
	}

	public void setVerandaSurface(String verandaSurface) {
		this.verandaSurface = verandaSurface;
	}

	public String getPool() {
		return pool;
	}

	public void setPool(String pool) {
		this.pool = pool;
	}

	public String getPoolDimension() {
		return poolDimension;
	}

	public void setPoolDimension(String poolDimension) {
		this.poolDimension = poolDimension;
	}

	public String getPoolType() {
		return poolType;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}

	public String getSwimmingPool() {
		return swimmingPool;
	}

	public void setSwimmingPool(String swimmingPool) {
		this.swimmingPool = swimmingPool;
	}

	public String getHeatedPool() {
		return heatedPool;
	}

	public void setHeatedPool(String heatedPool) {
		this.heatedPool = heatedPool;
	}

	public String getNaturePool() {
		return naturePool;
	}

	public void setNaturePool(String naturePool) {
		this.naturePool = naturePool;
	}

	public String getPoolHouse() {
		return poolHouse;
	}

	public void setPoolHouse(String poolHouse) {
		this.poolHouse = poolHouse;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getResidence() {
		return residence;
	}

	public void setResidence(String residence) {
		this.residence = residence;
	}

	public String getResidenceType() {
		return residenceType;
	}

	public void setResidenceType(String residenceType) {
		this.residenceType = residenceType;
	}

	public String getRoomsNumber() {
		return roomsNumber;
	}

	/**
	 * The setter takes text, so both "3" and "three" are stored as given; only a later parse
	 * decides whether the value is usable as a number.
	 */
	public void setRoomsNumber(String roomsNumber) {
		this.roomsNumber = roomsNumber;
	}

	public String getBedroomsNumber() {
		return bedroomsNumber;
	}

	public void setBedroomsNumber(String bedroomsNumber) {
		this.bedroomsNumber = bedroomsNumber;
	}

	public String getWcNumber() {
		return wcNumber;
	}

	public void setWcNumber(String wcNumber) {
		this.wcNumber = wcNumber;
	}

	public String getBathroomsNumber() {
		return bathroomsNumber;
	}

	public void setBathroomsNumber(String bathroomsNumber) {
		this.bathroomsNumber = bathroomsNumber;
	}

	public String getWaterRoomsNumber() {
		return waterRoomsNumber;
	}

	public void setWaterRoomsNumber(String waterRoomsNumber) {
		this.waterRoomsNumber = waterRoomsNumber;
	}

	public String getApartmentSurface() {
		return apartmentSurface;
	}

	public void setApartmentSurface(String apartmentSurface) {
		this.apartmentSurface = apartmentSurface;
	}

	public String getCarrezSurface() {
		return carrezSurface;
	}

	public void setCarrezSurface(String carrezSurface) {
		this.carrezSurface = carrezSurface;
	}

	public String getLivingRoomSurface() {
		return livingRoomSurface;
	}

	public void setLivingRoomSurface(String livingRoomSurface) {
		this.livingRoomSurface = livingRoomSurface;
	}

	public String getAttic() {
		return attic;
	}

	public void setAttic(String attic) {
		this.attic = attic;
	}

	public String getKitchen() {
		return kitchen;
	}

	public void setKitchen(String kitchen) {
		this.kitchen = kitchen;
	}

	public String getKitchenEquipment() {
		return kitchenEquipment;
	}

	public void setKitchenEquipment(String kitchenEquipment) {
		this.kitchenEquipment = kitchenEquipment;
	}

	public String getFurniture() {
		return furniture;
	}

	public void setFurniture(String furniture) {
		this.furniture = furniture;
	}

	public String getSleepsNumber() {
		return sleepsNumber;
	}

	public void setSleepsNumber(String sleepsNumber) {
		this.sleepsNumber = sleepsNumber;
	}

	public String getExposure() {
		return exposure;
	}

	public void setExposure(String exposure) {
		this.exposure = exposure;
	}

	public String getGridHeater() {
		return gridHeater;
	}

	public void setGridHeater(String gridHeater) {
		this.gridHeater = gridHeater;
	}

	public String getHeatEnergy() {
		return heatEnergy;
	}

	public void setHeatEnergy(String heatEnergy) {
		this.heatEnergy = heatEnergy;
	}

	public String getHeatType() {
		return heatType;
	}

	public void setHeatType(String heatType) {
		this.heatType = heatType;
	}

	public String getWaterDistribution() {
		return waterDistribution;
	}

	public void setWaterDistribution(String waterDistribution) {
		this.waterDistribution = waterDistribution;
	}

	public String getHotWaterEnergy() {
		return hotWaterEnergy;
	}

	public void setHotWaterEnergy(String hotWaterEnergy) {
		this.hotWaterEnergy = hotWaterEnergy;
	}

	public String getConstructionYear() {
		return constructionYear;
	}

	public void setConstructionYear(String constructionYear) {
		this.constructionYear = constructionYear;
	}

	public String getLuxury() {
		return luxury;
	}

	public void setLuxury(String luxury) {
		this.luxury = luxury;
	}

	public String getExteriorState() {
		return exteriorState;
	}

	public void setExteriorState(String exteriorState) {
		this.exteriorState = exteriorState;
	}

	public String getInteriorState() {
		return interiorState;
	}

	public void setInteriorState(String interiorState) {
		this.interiorState = interiorState;
	}

	public String getSurfaceNotes() {
		return surfaceNotes;
	}

	public void setSurfaceNotes(String surfaceNotes) {
		this.surfaceNotes = surfaceNotes;
	}

	public String getEcdCons() {
		return ecdCons;
	}

	public void setEcdCons(String ecdCons) {
		this.ecdCons = ecdCons;
	}

	public String getEcdManagement() {
		return ecdManagement;
	}

	public void setEcdManagement(String ecdManagement) {
		this.ecdManagement = ecdManagement;
	}

	public String getEcdDate() {
		return ecdDate;
	}

	public void setEcdDate(String ecdDate) {
		this.ecdDate = ecdDate;
	}

	/**
	 * Diagnostic getters and setters come in triples matching the fields; each touches only its
	 * own field, so setting a result to null leaves its comment and date as they were.
	 */
	public String getDiagTermites() {
		return diagTermites;
	}

	public void setDiagTermites(String diagTermites) {
		this.diagTermites = diagTermites;
	}

	public String getDiagTermitesComment() {
		return diagTermitesComment;
	}

	public void setDiagTermitesComment(String diagTermitesComment) {
		this.diagTermitesComment = diagTermitesComment;
	}

	public String getDiagTermitesDate() {
		return diagTermitesDate;
	}

	public void setDiagTermitesDate(String diagTermitesDate) {
		this.diagTermitesDate = diagTermitesDate;
	}

	public String getDiagAmiante() {
		return diagAmiante;
	}

	public void setDiagAmiante(String diagAmiante) {
		this.diagAmiante = diagAmiante;
	}

	public String getDiagAmianteComment() {
		return diagAmianteComment;
	}

	public void setDiagAmianteComment(String diagAmianteComment) {
		this.diagAmianteComment = diagAmianteComment;
	}

	public String getDiagAmianteDate() {
		return diagAmianteDate;
	}

	public void setDiagAmianteDate(String diagAmianteDate) {
		this.diagAmianteDate = diagAmianteDate;
	}

	public String getDiagElectric() {
		return diagElectric;
	}

	public void setDiagElectric(String diagElectric) {
		this.diagElectric = diagElectric;
	}

	public String getDiagElectricComment() {
		return diagElectricComment;
	}

	public void setDiagElectricComment(String diagElectricComment) {
		this.diagElectricComment = diagElectricComment;
	}

	public String getDiagElectricDate() {
		return diagElectricDate;
	}

	public void setDiagElectricDate(String diagElectricDate) {
		this.diagElectricDate = diagElectricDate;
	}

	public String getDiagCarrez() {
		return diagCarrez;
	}

	public void setDiagCarrez(String diagCarrez) {
		this.diagCarrez = diagCarrez;
	}

	public String getDiagCarrezComment() {
		return diagCarrezComment;
	}

	public void setDiagCarrezComment(String diagCarrezComment) {
		this.diagCarrezComment = diagCarrezComment;
	}

	public String getDiagCarrezDate() {
		return diagCarrezDate;
	}

	public void setDiagCarrezDate(String diagCarrezDate) {
		this.diagCarrezDate = diagCarrezDate;
	}

	public String getDiagRiskNatTech() {
		return diagRiskNatTech;
	}

	public void setDiagRiskNatTech(String diagRiskNatTech) {
		this.diagRiskNatTech = diagRiskNatTech;
	}

	public String getDiagRiskNatTechComment() {
		return diagRiskNatTechComment;
	}

	public void setDiagRiskNatTechComment(String diagRiskNatTechComment) {
		this.diagRiskNatTechComment = diagRiskNatTechComment;
	}

	public String getDiagRiskNatTechDate() {
		return diagRiskNatTechDate;
	}

	public void setDiagRiskNatTechDate(String diagRiskNatTechDate) {
		this.diagRiskNatTechDate = diagRiskNatTechDate;
	}

	public String getDiagLead() {
		return diagLead;
	}

	public void setDiagLead(String diagLead) {
		this.diagLead = diagLead;
	}

	public String getDiagLeadComment() {
		return diagLeadComment;
	}

	public void setDiagLeadComment(String diagLeadComment) {
		this.diagLeadComment = diagLeadComment;
	}

	public String getDiagLeadDate() {
		return diagLeadDate;
	}

	public void setDiagLeadDate(String diagLeadDate) {
		this.diagLeadDate = diagLeadDate;
	}

	public String getDiagGas() {
		return diagGas;
	}

	public void setDiagGas(String diagGas) {
		this.diagGas = diagGas;
	}

	public String getDiagGasComment() {
		return diagGasComment;
	}

	public void setDiagGasComment(String diagGasComment) {
		this.diagGasComment = diagGasComment;
	}

	public String getDiagGasDate() {
		return diagGasDate;
	}

	public void setDiagGasDate(String diagGasDate) {
		this.diagGasDate = diagGasDate;
	}

	public String getElevator() {
		return elevator;
	}

	public void setElevator(String elevator) {
		this.elevator = elevator;
	}

	public String getArmoredDoor() {
		return armoredDoor;
	}

	public void setArmoredDoor(String armoredDoor) {
		this.armoredDoor = armoredDoor;
	}

	public String getHandicappedAccess() {
		return handicappedAccess;
	}

	public void setHandicappedAccess(String handicappedAccess) {
		this.handicappedAccess = handicappedAccess;
	}

	public String getAirConditioning() {
		return airConditioning;
	}

	public void setAirConditioning(String airConditioning) {
		this.airConditioning = airConditioning;
	}

	public String getAirConditioningSpec() {
		return airConditioningSpec;
	}

	public void setAirConditioningSpec(String airConditioningSpec) {
		this.airConditioningSpec = airConditioningSpec;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	public String getSanitation() {
		return sanitation;
	}

	public void setSanitation(String sanitation) {
		this.sanitation = sanitation;
	}

	public String getBarbeque() {
		return barbeque;
	}

	public void setBarbeque(String barbeque) {
		this.barbeque = barbeque;
	}

	public String getTennis() {
		return tennis;
	}

	public void setTennis(String tennis) {
		this.tennis = tennis;
	}

	public String getPortal() {
		return portal;
	}

	public void setPortal(String portal) {
		this.portal = portal;
	}

	public String getWatering() {
		return watering;
	}

	public void setWatering(String watering) {
		this.watering = watering;
	}

	public String getVideoPhone() {
		return videoPhone;
	}

	public void setVideoPhone(String videoPhone) {
		this.videoPhone = videoPhone;
	}

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getGuardian() {
		return guardian;
	}

	public void setGuardian(String guardian) {
		this.guardian = guardian;
	}

	public String getDoubleGlazed() {
		return doubleGlazed;
	}

	public void setDoubleGlazed(String doubleGlazed) {
		this.doubleGlazed = doubleGlazed;
	}

	public String getSummerKitchen() {
		return summerKitchen;
	}

	public void setSummerKitchen(String summerKitchen) {
		this.summerKitchen = summerKitchen;
	}

	public String getLocalBike() {
		return localBike;
	}

	public void setLocalBike(String localBike) {
		this.localBike = localBike;
	}

	public String getFireplace() {
		return fireplace;
	}

	public void setFireplace(String fireplace) {
		this.fireplace = fireplace;
	}

	public String getElectricShutters() {
		return electricShutters;
	}

	public void setElectricShutters(String electricShutters) {
		this.electricShutters = electricShutters;
	}

	public String getIntercom() {
		return intercom;
	}

	public void setIntercom(String intercom) {
		this.intercom = intercom;
	}

	/**
	 * Returns the raw price text. Code that formats it as money must parse it and cope with null,
	 * and it does not include or exclude fees by itself.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * netPrice is read from its own field and is not recalculated from price or fees.
	 */
	public String getNetPrice() {
		return netPrice;
	}

	public void setNetPrice(String netPrice) {
		this.netPrice = netPrice;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getFees() {
		return fees;
	}

	public void setFees(String fees) {
		this.fees = fees;
	}

	public String getEstimatedAmount() {
		return estimatedAmount;
	}

	public void setEstimatedAmount(String estimatedAmount) {
		this.estimatedAmount = estimatedAmount;
	}

	public String getEstimatedDate() {
		return estimatedDate;
	}

	public void setEstimatedDate(String estimatedDate) {
		this.estimatedDate = estimatedDate;
	}

	public String getDepotWarranty() {
		return depotWarranty;
	}

	public void setDepotWarranty(String depotWarranty) {
		this.depotWarranty = depotWarranty;
	}

	public String getHousingTax() {
		return housingTax;
	}

	public void setHousingTax(String housingTax) {
		this.housingTax = housingTax;
	}

	public String getEstateTax() {
		return estateTax;
	}

	public void setEstateTax(String estateTax) {
		this.estateTax = estateTax;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getExpenses() {
		return expenses;
	}

	public void setExpenses(String expenses) {
		this.expenses = expenses;
	}

	public String getExpensesDetails() {
		return expensesDetails;
	}

	public void setExpensesDetails(String expensesDetails) {
		this.expensesDetails = expensesDetails;
	}

	/**
	 * Returns the whole listeMandants value as a single String, not a list.
	 */
	public String getSellersList() {
		return sellersList;
	}

	public void setSellersList(String sellersList) {
		this.sellersList = sellersList;
	}

	public String getSellerNumber() {
		return sellerNumber;
	}

	public void setSellerNumber(String sellerNumber) {
		this.sellerNumber = sellerNumber;
	}

	public String getSellerType() {
		return sellerType;
	}

	public void setSellerType(String sellerType) {
		this.sellerType = sellerType;
	}

	public String getSaleStartDate() {
		return saleStartDate;
	}

	public void setSaleStartDate(String saleStartDate) {
		this.saleStartDate = saleStartDate;
	}

	public String getSaleEndDate() {
		return saleEndDate;
	}

	public void setSaleEndDate(String saleEndDate) {
		this.saleEndDate = saleEndDate;
	}

	public String getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(String fileNumber) {
		this.fileNumber = fileNumber;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getAvailableDate() {
		return availableDate;
	}

	public void setAvailableDate(String availableDate) {
		this.availableDate = availableDate;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getLiberDate() {
		return liberDate;
	}

	public void setLiberDate(String liberDate) {
		this.liberDate = liberDate;
	}

	public String getCompromiseOffer() {
		return compromiseOffer;
	}

	public void setCompromiseOffer(String compromiseOffer) {
		this.compromiseOffer = compromiseOffer;
	}

	public String getCompromiseDate() {
		return compromiseDate;
	}

	public void setCompromiseDate(String compromiseDate) {
		this.compromiseDate = compromiseDate;
	}

	public String getNotaryId() {
		return notaryId;
	}

	public void setNotaryId(String notaryId) {
		this.notaryId = notaryId;
	}

	/**
	 * note, noteNetwork and noteAdmin come from three keys, note, note_reseau and note_admin; each
	 * getter returns only its own text.
	 */
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNoteNetwork() {
		return noteNetwork;
	}

	public void setNoteNetwork(String noteNetwork) {
		this.noteNetwork = noteNetwork;
	}

	public String getNoteAdmin() {
		return noteAdmin;
	}

	public void setNoteAdmin(String noteAdmin) {
		this.noteAdmin = noteAdmin;
	}

	public String getOfferType() {
		return offerType;
	}

	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Reads only the id field; it is not derived from getCity, and the two can disagree if one is
	 * set without the other.
	 */
	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * Latitude and longitude are returned as text; both need parsing, and a position needs both to
	 * be non-null.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getProximity() {
		return proximity;
	}

	public void setProximity(String proximity) {
		this.proximity = proximity;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public String getTerrainSurface() {
		return terrainSurface;
	}

	public void setTerrainSurface(String terrainSurface) {
		this.terrainSurface = terrainSurface;
	}

	public String getCos() {
		return cos;
	}

	public void setCos(String cos) {
		this.cos = cos;
	}

	public String getCosResidual() {
		return cosResidual;
	}

	public void setCosResidual(String cosResidual) {
		this.cosResidual = cosResidual;
	}

	public String getShon() {
		return shon;
	}

	public void setShon(String shon) {
		this.shon = shon;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getPluCoding() {
		return pluCoding;
	}

	public void setPluCoding(String pluCoding) {
		this.pluCoding = pluCoding;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getBuildingPlot() {
		return buildingPlot;
	}

	public void setBuildingPlot(String buildingPlot) {
		this.buildingPlot = buildingPlot;
	}

	public String getGroundSwimmingPool() {
		return groundSwimmingPool;
	}

	public void setGroundSwimmingPool(String groundSwimmingPool) {
		this.groundSwimmingPool = groundSwimmingPool;
	}

	public String getTerrainTopography() {
		return terrainTopography;
	}

	public void setTerrainTopography(String terrainTopography) {
		this.terrainTopography = terrainTopography;
	}

	public String getCadastralReference() {
		return cadastralReference;
	}

	public void setCadastralReference(String cadastralReference) {
		this.cadastralReference = cadastralReference;
	}

	public String getSportsField() {
		return sportsField;
	}

	public void setSportsField(String sportsField) {
		this.sportsField = sportsField;
	}

	public String getServicedLand() {
		return servicedLand;
	}

	public void setServicedLand(String servicedLand) {
		this.servicedLand = servicedLand;
	}

	public String getFieldFence() {
		return fieldFence;
	}

	public void setFieldFence(String fieldFence) {
		this.fieldFence = fieldFence;
	}

	public String getDivisbleField() {
		return divisbleField;
	}

	public void setDivisbleField(String divisbleField) {
		this.divisbleField = divisbleField;
	}

	public String getGroundWaterConnection() {
		return groundWaterConnection;
	}

	public void setGroundWaterConnection(String groundWaterConnection) {
		this.groundWaterConnection = groundWaterConnection;
	}

	public String getGroundGasConnection() {
		return groundGasConnection;
	}

	public void setGroundGasConnection(String groundGasConnection) {
		this.groundGasConnection = groundGasConnection;
	}

	public String getGroundElectricityConnection() {
		return groundElectricityConnection;
	}

	public void setGroundElectricityConnection(String groundElectricityConnection) {
		this.groundElectricityConnection = groundElectricityConnection;
	}

	public String getGroundPhoneConnection() {
		return groundPhoneConnection;
	}

	public void setGroundPhoneConnection(String groundPhoneConnection) {
		this.groundPhoneConnection = groundPhoneConnection;
	}

	public String getGroundAccess() {
		return groundAccess;
	}

	public void setGroundAccess(String groundAccess) {
		this.groundAccess = groundAccess;
	}

	public String getGroundSewer() {
		return groundSewer;
	}

	public void setGroundSewer(String groundSewer) {
		this.groundSewer = groundSewer;
	}

	public String getGroundCondominium() {
		return groundCondominium;
	}

	public void setGroundCondominium(String groundCondominium) {
		this.groundCondominium = groundCondominium;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored Photos object itself, not a copy, so changes made through it show on this
	 * instance; setPhotos likewise keeps the caller's reference.
	 */
	public Photos getPhotos() {
		return photos;
	}

	public void setPhotos(Photos photos) {
		this.photos = photos;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	/**
	 * inactive, archived and sold each return their own raw text; no getter combines them into a
	 * single listing state.
	 */
	public String getInactive() {
		return inactive;
	}

	public void setInactive(String inactive) {
		this.inactive = inactive;
	}

	public String getArchived() {
		return archived;
	}

	public void setArchived(String archived) {
		this.archived = archived;
	}

	public String getSold() {
		return sold;
	}

	public void setSold(String sold) {
		this.sold = sold;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public String getNegotiatorId() {
		return negotiatorId;
	}

	public void setNegotiatorId(String negotiatorId) {
		this.negotiatorId = negotiatorId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Returns the stored City reference, so changes made through it affect this instance; setCity
	 * keeps whatever reference it is given, null included.
	 */
	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	/**
	 * Returns the String kept in content, the field whose mapping type is void.class.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * mode, state and status each return raw text with no mapping to named values.
	 */
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPerformanceImage() {
		return performanceImage;
	}

	public void setPerformanceImage(String performanceImage) {
		this.performanceImage = performanceImage;
	}

	/**
	 * Like getPhotos, returns the stored Photos reference rather than a copy.
	 */
	public Photos getPrivatePhotos() {
		return privatePhotos;
	}

	public void setPrivatePhotos(Photos privatePhotos) {
		this.privatePhotos = privatePhotos;
	}

	/**
	 * Returns the "partage" value; getShared below returns the separate "diffusable" value.
	 */
	public String getSharing() {
		return sharing;
	}

	public void setSharing(String sharing) {
		this.sharing = sharing;
	}

	/**
	 * Returns a fixed class literal rather than getClass(), so an instance of a subclass that does
	 * not override this still answers PropertyDetails.class; the value matches the type argument
	 * on the class declaration and the literal given to CREATOR.
	 */
	@Override
	protected Class<PropertyDetails> getGenericClass() {
		return PropertyDetails.class;
	}

	/**
	 * Returns the "diffusable" text, not the sharing field above.
	 */
	public String getShared() {
		return shared;
	}

	public void setShared(String shared) {
		this.shared = shared;
	}

}
