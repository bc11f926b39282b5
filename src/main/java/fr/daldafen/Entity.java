/*
 * Model with an id and a last name, each field tagged by a FieldMapping giving its mapped name and
 * type; getGenericClass hands its own class to the Serializable base, and CREATOR builds instances
 * through SerializableCreator for Parcelable.
 */
package fr.daldafen;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Entity extends Serializable<Entity> {

	public static final Parcelable.Creator<Entity> CREATOR = new SerializableCreator<Entity>(Entity.class);

	public Entity() {
	}

	@FieldMapping(name = "id", type = Integer.class)
	private int id;

	public void setId(int id) {
		this.id = id;
	}

	@FieldMapping(name = "nom", type = String.class)
	private String lastName;

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	protected Class<Entity> getGenericClass() {
		return Entity.class;
	}

}
