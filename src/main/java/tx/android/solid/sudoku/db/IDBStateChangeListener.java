/*
 * Callbacks through which a database helper hands over schema creation and upgrade.
 */
package tx.android.solid.sudoku.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDBStateChangeListener {
  public void onCreated(SQLiteDatabase db);

  public void onUpgraded(SQLiteDatabase db, int oldVersion, int newVersion);
}
