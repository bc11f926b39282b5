/*
 * An activity that, on creation, round-trips sample entities through their JSON factories and logs
 * the results.
 */
package fr.daldafen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesConsumerActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// A JSONException from the round-trip is printed and the activity keeps running.
			test();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void test() throws JSONException {
		Entity e = new Entity();
		e.setId(1);
		e.setLastName("Last Name");
		final SerializableFactory<Entity> f1 = e.getFactory();
		// Formats the entity to JSON, then parses that text back into a second entity.
		JSONObject o = (JSONObject)f1.formatEntity(e);
		Entity e2 = f1.parseEntity(o.toString());
		Log.v("DATA", o.toString());
		
		EntityContainer ec = new EntityContainer();
		ec.setSingleEntity(e);
		ec.setId(2);
		// The list holds the original and its parsed copy, so the container round-trip covers both
		// single and nested entities.
		List<Entity> ee = new ArrayList<Entity>();
		ee.add(e);
		ee.add(e2);
		ec.setEntities(ee);
		SerializableFactory<EntityContainer> f2 = ec.getFactory();
		o = (JSONObject)f2.formatEntity(ec);
		EntityContainer ec2 = f2.parseEntity(o.toString());
		Log.v("DATA", o.toString());
		Log.v("DATAAA", ec2.toString());
	}
}
