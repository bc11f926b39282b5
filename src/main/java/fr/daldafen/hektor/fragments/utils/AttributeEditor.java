/*
 * Contract for an editor bound to one AttributeDescriptor, an edit params bundle and an
 * EditBaseFragment.Listener, plus a cleanup hook.
 */
package fr.daldafen.hektor.fragments.utils;

import android.os.Bundle;

import fr.daldafen.hektor.models.utils.AttributeDescriptor;

public interface AttributeEditor
{
	AttributeDescriptor getDescriptor ();
	void setDescriptor (AttributeDescriptor descriptor);
	Bundle getEditParams ();
	void setEditParams (Bundle bundle);
	void setListener (EditBaseFragment.Listener listener);
	void cleanup (); 
}
