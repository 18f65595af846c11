/*
 * Adapts SQLiteOpenHelper so that schema creation and upgrade are handed to registered listeners,
 * each called in registration order with the database being opened. The field mDb is assigned only
 * by open(), so callers must open the helper before using it.
 */
package tx.android.solid.sudoku.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** 
 * DB helper class that lets its listeners create or upgrade the database tables.
*/
public class DBManager extends SQLiteOpenHelper {
	protected SQLiteDatabase mDb;
	/**
	 * Listeners must be registered before open(), because the helper runs onCreate or onUpgrade
	 * while getWritableDatabase opens the file.
	 */
	protected List<IDBStateChangeListener> dbStateChangeListener = new ArrayList<IDBStateChangeListener>();

	public DBManager(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (IDBStateChangeListener listener : dbStateChangeListener) {
			listener.onCreated(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (IDBStateChangeListener listener : dbStateChangeListener) {
			listener.onUpgraded(db, oldVersion, newVersion);
		}
		// On an upgrade, every listener also receives onCreated after all the onUpgraded calls.
		onCreate(db);
	}

	public DBManager open() throws SQLException {
		mDb = this.getWritableDatabase();
		return this;

	}

	public void addDBStateChangeListener(IDBStateChangeListener listener) {
		dbStateChangeListener.add(listener);
	}

	public void removeDBStateChangeListener(IDBStateChangeListener listener) {
		dbStateChangeListener.remove(listener);
	}

	public List<IDBStateChangeListener> getDBStateChangeListener() {
		return dbStateChangeListener;
	}

}
