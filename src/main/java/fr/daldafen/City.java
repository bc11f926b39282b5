/*
 * A city record whose fields map to JSON keys through FieldMapping, with a Parcelable creator
 * built from the class. Equality and hashing use only the id.
 */
package fr.daldafen;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class City extends Serializable<City> {

	/**
	 * Lets the record pass through a Parcel via the shared SerializableCreator.
	 */
	public static final Parcelable.Creator<City> CREATOR = new SerializableCreator<City>(City.class);
	
	public City() {
	}

	/**
	 * Copies all three mapped fields from other.
	 */
	public City(City other) {
		this.id = other.id;
		this.name = other.name;
		this.postCode = other.postCode;
	}
	
	/**
	 * Read from the JSON key "id".
	 */
	@FieldMapping(name = "id", type = Integer.class)
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Read from the JSON key "nom".
	 */
	@FieldMapping(name = "nom", type = String.class)
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Read from the JSON key "cp".
	 */
	@FieldMapping(name = "cp", type = Integer.class)
	private int postCode;

	public int getPostCode() {
		return postCode;
	}

	public void setPostCode(int postCode) {
		this.postCode = postCode;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		final boolean result;

		if (obj instanceof City) {
			final City other = (City) obj;

			// Two cities with the same id are equal even when name or postCode differ.
			result = other.getId() == this.getId();
		} else
			result = super.equals(obj);

		return result;
	}

	@Override
	public int hashCode() {
		// Derived from id alone, matching equals.
		return Integer.valueOf(getId()).hashCode();
	}

	@Override
	protected Class<City> getGenericClass() {
		return City.class;
	}

}
