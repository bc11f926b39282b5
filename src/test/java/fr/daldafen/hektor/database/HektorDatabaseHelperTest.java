/*
 * Checks clear() and onUpgrade() of HektorDatabaseHelper against the schema it creates. names
 * lists the tables or views from sqlite_master, fillTables gives each table one row, and
 * assertEmpty requires every table and view to hold none. The helper and its writable database are
 * opened again before each test.
 */
package fr.daldafen.hektor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * clear() and onUpgrade() on the database the helper creates, with one row in every table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HektorDatabaseHelperTest {

	private HektorDatabaseHelper helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		helper = new HektorDatabaseHelper(RuntimeEnvironment.getApplication());
		db = helper.getWritableDatabase();
	}

	private List<String> names(String type) {
		List<String> names = new ArrayList<String>();
		// Skips SQLite's internal sqlite_ tables and Android's android_metadata. Sorting by name
		// lets lists taken before and after the upgrade compare equal whatever the creation order.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE 'sqlite_%'"
				+ " AND name <> 'android_metadata' ORDER BY name", new String[] { type });
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}

	/** Puts one row in every table, each column set to "1". */
	private void fillTables() {
		for (String table : names("table")) {
			ContentValues values = new ContentValues();
			Cursor columns = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (columns.moveToNext()) {
				// Column 1 of table_info is the column name; _id is left out so SQLite assigns it.
				if (!"_id".equals(columns.getString(1))) {
					values.put(columns.getString(1), "1");
				}
			}
			columns.close();
			db.insertOrThrow(table, null, values);
		}
	}

	private void assertEmpty() {
		for (String table : names("table")) {
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
		}
		for (String view : names("view")) {
			assertEquals(view, 0, DatabaseUtils.queryNumEntries(db, view));
		}
	}

	@Test
	public void clearEmptiesEveryTable() {
		fillTables();
		// Every column holds 1, so join keys such as the comment's user_id and the users id match,
		// and the view has rows before clear runs.
		assertTrue(DatabaseUtils.queryNumEntries(db, "comment_with_user") > 0);
		helper.clear();
		assertEmpty();
	}

	@Test
	public void upgradeRecreatesTheSameSchemaEmpty() {
		List<String> tables = names("table");
		List<String> views = names("view");
		// The schema has 28 tables and 8 views; adding or dropping one means changing these
		// counts.
		assertEquals(28, tables.size());
		assertEquals(8, views.size());
		fillTables();
		helper.onUpgrade(db, 101, 102);
		assertEquals(tables, names("table"));
		assertEquals(views, names("view"));
		assertEmpty();
	}
}
