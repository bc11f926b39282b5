package fr.daldafen.hektor;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.service.helper.ServiceHelper;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.StatusCodes;

import hektor.standin.StandInServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app against the back-end stand-in: one server per sandbox, put
 * back to its seed before each test, and a ServiceHelper on a FragmentActivity, as the screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {

	public static StandInServer server;

	protected FragmentActivity activity;

	protected ServiceHelper helper;

	@Before
	public void startStandIn() throws Exception {
		if (server == null) {
			server = StandInServer.start(0, "stubs/server/standin-data.json");
		} else {
			server.reset();
		}
		// Each test is a new start of the app: the statics a new process would not have are cleared.
		HektorApplication.setCurrentUser(null);
		HektorApplication.setCurrentUrl(null);
		HektorApplication.setAuthenticated(false);
		HektorApplication.setDefaultShowOfflineAlert(true);
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		helper = new ServiceHelper(activity);
	}

	/** What a request handed its listener: the rows of each cursor, and the statuses of onError. */
	public static class Result implements ServiceListener {
		public final List<List<Map<String, String>>> cursors = new ArrayList<List<Map<String, String>>>();
		public final List<StatusCodes> statuses = new ArrayList<StatusCodes>();
		public final List<String> messages = new ArrayList<String>();

		@Override
		public void onStarted(String requestId) {
		}

		@Override
		public void onFinished(String requestId, Cursor cursor) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Map<String, String> row = new HashMap<String, String>();
					for (String column : cursor.getColumnNames()) {
						row.put(column, cursor.getString(cursor.getColumnIndex(column)));
					}
					rows.add(row);
				} while (cursor.moveToNext());
			}
			cursors.add(rows);
		}

		@Override
		public void onError(String requestId, StatusCodes statusCode, String entity) {
			statuses.add(statusCode);
			messages.add(entity);
		}

		/** The rows of the last cursor handed on. */
		public List<Map<String, String>> rows() {
			return cursors.get(cursors.size() - 1);
		}

		/** One column of the last cursor's rows. */
		public List<String> column(String name) {
			List<String> values = new ArrayList<String>();
			for (Map<String, String> row : rows()) {
				values.add(row.get(name));
			}
			return values;
		}

		/** One column of the last cursor's rows, in any order. */
		public Set<String> set(String name) {
			return new HashSet<String>(column(name));
		}

		/** One column of the last cursor's first row. */
		public String value(String name) {
			return rows().get(0).get(name);
		}

		/** Two columns of the last cursor's rows, as key -> value. */
		public Map<String, String> map(String key, String value) {
			Map<String, String> map = new HashMap<String, String>();
			for (Map<String, String> row : rows()) {
				map.put(row.get(key), row.get(value));
			}
			return map;
		}
	}

	/** Starts a request through the listener it is given, lets the host run it, and returns what came back. */
	protected Result run(Request request) {
		Result result = new Result();
		request.start(result);
		Host.settle();
		return result;
	}

	protected Result login(String user, String password) {
		return run(l -> helper.authenticate(server.getUrl(), user, password, true, l));
	}

	public interface Request {
		void start(ServiceListener listener);
	}
}
