/*
 * Model holding an id, one Entity and a list of Entity, each tagged with a FieldMapping name and
 * type; getGenericClass gives the Serializable base its concrete class, and CREATOR builds
 * instances through SerializableCreator for Parcelable.
 */
package fr.daldafen;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

public class EntityContainer extends Serializable<EntityContainer> {

	public static final Parcelable.Creator<EntityContainer> CREATOR = new SerializableCreator<EntityContainer>(EntityContainer.class);

	public EntityContainer() {
	}

	@FieldMapping(name = "id", type = Integer.class)
	private int id;

	public void setId(int id) {
		this.id = id;
	}

	@FieldMapping(name = "entite", type = Entity.class)
	private Entity singleEntity;

	public void setSingleEntity(Entity singleEntity) {
		this.singleEntity = singleEntity;
	}

	/**
	 * multiple = true is what sets this mapping apart from the single entity above, which declares
	 * the same Entity type.
	 */
	@FieldMapping(name = "entites", type = Entity.class, multiple = true)
	private List<Entity> entities;

	public void setEntities(List<Entity> entities) {
		this.entities = entities;
	}

	@Override
	protected Class<EntityContainer> getGenericClass() {
		return EntityContainer.class;
	}

}
