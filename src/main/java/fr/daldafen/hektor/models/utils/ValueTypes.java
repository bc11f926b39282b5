/*
 * Maps a field's type and format strings to a widget kind. Each test matches when either string
 * equals the keyword, and the first match in the fixed order wins, so "readOnly" in either string
 * overrides the rest. For example, type "select" with format "readOnly" gives ReadOnly. Null or
 * unknown strings give Text, and this mapping can return only seven of the constants.
 */
package fr.daldafen.hektor.models.utils;

public enum ValueTypes {
	Text,
	TextMultiline,
	Number,
	RadioButton,
	SelectBox,
	CitySelectBox,
	CityMultiSelectBox,
	AppointmentTypeSelectBox,
	Date,
	DateTime,
	BuyerSelectBox,
	SellerSelectBox,
	PropertyTypeSelectBox,
	PropertyTypeMultiSelectBox,
	OfferSelectBox,
	OfferDataSelectBox,
	ContactTypeSelectBox,
	NewContact,
	PriceRange,
	SurfaceRange,
	PropertyMultiSelectBox,
	Toggle,
	NegotiatorChooser,
	ReadOnlyNegotiatorChooser,
	SourceSelectBox,
	ReadOnly,
	SurfaceDetailsEdit;

	public static ValueTypes from(String type, String format) {
		ValueTypes result;
		if ("readOnly".equals(type) || "readOnly".equals(format)) {
			result = ValueTypes.ReadOnly;
		} else if ("select_radio".equals(type) || "select_radio".equals(format)) {
			result = ValueTypes.RadioButton;
		} else if ("checkbox".equals(type) || "checkbox".equals(format)) {
			result = ValueTypes.RadioButton;
		} else if ("select".equals(type) || "select".equals(format)) {
			result = ValueTypes.SelectBox;
		} else if ("numeric".equals(type) || "numeric".equals(format)) {
			result = ValueTypes.Number;
		} else if ("date".equals(type) || "date".equals(format)) {
			result = ValueTypes.Date;
		} else if ("texte(255)".equals(type) || "texte(255)".equals(format)) {
			result = ValueTypes.TextMultiline;
		} else if ("input".equals(type) || "input".equals(format)) {
			result = ValueTypes.Text;
		} else {
			// Unknown types fall back to plain text
			result = ValueTypes.Text;
		}
		return result;
	}
}
