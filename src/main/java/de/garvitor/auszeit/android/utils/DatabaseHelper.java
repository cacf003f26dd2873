/*
 * Opens the app's SQLite database through OrmLite and keeps its schema of eight model tables. When
 * the database is first made, onCreate builds a table for each model class. When the stored
 * version differs from the one passed to the constructor, onUpgrade drops every table and calls
 * onCreate again, so an upgrade keeps no stored rows.
 */
package de.garvitor.auszeit.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.garvitor.auszeit.android.model.Article;
import de.garvitor.auszeit.android.model.Device;
import de.garvitor.auszeit.android.model.Edition;
import de.garvitor.auszeit.android.model.Map;
import de.garvitor.auszeit.android.model.MapEntry;
import de.garvitor.auszeit.android.model.Page;
import de.garvitor.auszeit.android.model.PageContent;
import de.garvitor.auszeit.android.model.User;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context context) {
		// The database file name and schema version 3; raising the version makes the next open run
		// onUpgrade.
		super(context, "auszeit-jetzt.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// All tables share one try block, so a failure stops the remaining creations; the
		// exception is logged and not rethrown, which leaves a partial schema.
		try {
			TableUtils.createTable(connectionSource, Device.class);
			TableUtils.createTable(connectionSource, Edition.class);
			TableUtils.createTable(connectionSource, Article.class);
			TableUtils.createTable(connectionSource, Page.class);
			TableUtils.createTable(connectionSource, PageContent.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Map.class);
			TableUtils.createTable(connectionSource, MapEntry.class);
		}
		catch(SQLException e) {
			Log.e(TAG, "Error creating database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Passing true to dropTable ignores errors, so a table that does not exist yet does not
		// stop the remaining drops.
		try {
			// drop all tables
            TableUtils.dropTable(connectionSource, Device.class, true);
            TableUtils.dropTable(connectionSource, Edition.class, true);
            TableUtils.dropTable(connectionSource, Article.class, true);
			TableUtils.dropTable(connectionSource, Page.class, true);
			TableUtils.dropTable(connectionSource, PageContent.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Map.class, true);
			TableUtils.dropTable(connectionSource, MapEntry.class, true);

			// Recreates the tables in the same order as a fresh install; oldVersion and newVersion
			// are not consulted, so every upgrade path is handled the same way.
			onCreate(sqLiteDatabase, connectionSource);
		}
		catch (SQLException e) {
			Log.e(TAG, "Error upgrading database", e);
		}
	}
}
