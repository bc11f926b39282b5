/*
 * Contract for filling a list row view from one JSON item.
 */
package fr.daldafen.hektor.viewbinders;

import android.view.View;

import org.json.JSONObject;

public interface JsonBinder{

	public void bind(View convertView, JSONObject data, int index, boolean isFirst);

}
