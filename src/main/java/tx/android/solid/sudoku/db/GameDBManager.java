package tx.android.solid.sudoku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import tx.android.solid.sudoku.R;
import tx.android.solid.sudoku.domain.Game;

public class GameDBManager extends DBManager implements IDBStateChangeListener {
	protected final Context mCtx;

	public GameDBManager(Context context) {
		// The version is read from a string resource, so it must hold a plain integer or
		// Integer.valueOf throws.
		super(context, context.getString(R.string.database_name), Integer
				.valueOf(context.getString(R.string.database_version)));
		this.mCtx = context;
		// Registered here, before open(), so the create and upgrade callbacks that run inside
		// getWritableDatabase() reach this class.
		this.addDBStateChangeListener(this);
	}

	/**
	 * 
	 * @param game
	 *            the Game object which to be saved
	 * @return true if the db was saved succesfully, false otherwise
	 */
	public boolean saveGame(Game game) {
		// there can be only one saved game!!!
		deleteAllGames();

		ContentValues args = new ContentValues();
		args.put("gameString", game.makeStringForSave());
		args.put("score", game.getScore());
		args.put("duration", game.getDuration());

		long id = this.mDb.insert(mCtx
				.getString(R.string.database_table_game), null, args);

		Log.i("GameManager", "Game: " + id);

		// SQLiteDatabase.insert returns -1 on failure. On failure the game keeps its old id.
		if (id == -1) {
			return false;
		}
		game.setId(id);
		return true;
	}

	/**
	 * 
	 * @param game
	 *            the Game object which to be deleted
	 * @return true if the db was deleted succesfully, false otherwise
	 */
	public boolean deleteGame(Game game) {
		// True only if a row with this id was removed.
		return this.mDb.delete(mCtx
				.getString(R.string.database_table_game), "id="
				+ game.getId(), null) > 0;
	}

	/**
	 * deletes all games from db.
	 * 
	 * @return true if the db was deleted succesfully, false otherwise
	 */
	public boolean deleteAllGames() {
		return this.mDb.delete(mCtx
				.getString(R.string.database_table_game), null, null) > 0;
	}

	/**
	 * updates the db
	 * 
	 * @param game
	 *            the Game object which to be updated
	 * @return true if it was updated succesfully, false otherwise
	 */
	public boolean updateGame(Game game) {
		ContentValues args = new ContentValues();
		args.put("gameMatrix", game.getMatrixAsString());
		args.put("score", game.getScore());
		args.put("duration", game.getDuration());
		args.put("level", game.getLevel());
		args.put("displayName", game.getDisplayName());

		// Returns false when no row has this game's id.
		return this.mDb.update(mCtx.getString(R.string.database_table_game),
				args, "id=" + game.getId(), null) > 0;
	}

	/**
	 * gets a Game object from the data base
	 * 
	 * @param id
	 *            the id of the Game
	 * @return Game if found in db, null otherwise
	 */
	public Game getGame(long id) {
		try {
			Cursor c = this.mDb.query(
					mCtx.getString(R.string.database_table_game),
					new String[] { "id", "score", "duration", "gameString" },
					"id=" + id, null, null, null, null, null);

			if (c != null) {
				c.moveToFirst();
				System.out.println("Count: " + c.getColumnCount());
				// The projection always has four columns. isFirst() is what decides, because it is
				// true only when moveToFirst() found a matching row. An unknown id gives null.
				if (c.getColumnCount() >= 3 && c.isFirst()) {
					Game g = new Game();
					// Column indexes follow the order of the projection above.
					g.setId(c.getLong(0));
					// Type 0 is passed through to the score listeners.
					g.setScore(c.getInt(1), 0);
					g.setDuration(c.getInt(2));
					g.setGameString(c.getString(3));
					Log.i("GameManager", "Game: " + g.getId());
					c.close();
					return g;
				} else {
					c.close();
					return null;
				}
			}
		} catch (SQLException e) {
			Log.e("GameManager", e.toString());
		}
		return null;
	}

	/**
	 * checks if game with game id = id exists in db
	 * 
	 * @param id
	 *            the id of the searched game object
	 * @return true if exists, false otherwise
	 */
	public boolean isGameExists(long id) {
		try {
			Cursor c = this.mDb.query(
					mCtx.getString(R.string.database_table_game), new String[] {
							"id", "score", "duration", "gameMatrix", "level",
							"displayName" }, "id=" + id, null, null, null,
					null, null);

			if (c != null) {
				c.moveToFirst();
				System.out.println("Count: " + c.getColumnCount());
				if (c.getColumnCount() >= 5 && c.isFirst()) {
					c.close();
					System.out.println("Exists Game in DB");
					return true;
				} else {
					c.close();
					return false;
				}
			}
		} catch (SQLException e) {
			Log.e("GameManager", e.toString());
		}
		return false;
	}

	/**
	 * 
	 * @return List with Game objects which was stored in db. The list can be
	 *         empty if no game was found
	 */
	public List<Game> getGames() {
		ArrayList<Game> games = new ArrayList<Game>();
		try {
			Cursor c = this.mDb.query(
					mCtx.getString(R.string.database_table_game), new String[] {
							"id", "score", "duration", "gameMatrix", "level",
							"displayName" }, null, null, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// Only id, score, duration and displayName are set on each Game. An empty
					// table gives an empty list, never null.
					do {
						Game g = new Game();
						g.setId(c.getLong(0));
						g.setScore(c.getInt(1), 0);
						g.setDuration(c.getInt(2));
						g.setDisplayName(c.getString(5));
						Log.i("GameManager", "Game: " + g.getId());
						games.add(g);
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch (SQLException e) {
			Log.e("GameManager", e.toString());
		}
		return games;
	}

	public void onCreated(SQLiteDatabase db) {
		db.execSQL(mCtx.getString(R.string.database_create_game_table));
		db.execSQL(mCtx.getString(R.string.database_create_puzzle_table));
		insertInitialData(db);
	}

	public void onUpgraded(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(mCtx.getString(R.string.app_name), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Both tables are dropped before they are recreated, so all saved games and puzzle state
		// are lost on any version change.
		db.execSQL("DROP TABLE IF EXISTS " + mCtx.getString(R.string.database_table_game));
		db.execSQL("DROP TABLE IF EXISTS " + mCtx.getString(R.string.database_table_puzzle));
		db.execSQL(mCtx.getString(R.string.database_create_game_table));
		db.execSQL(mCtx.getString(R.string.database_create_puzzle_table));
		insertInitialData(db);
	}
	
	private void insertInitialData(SQLiteDatabase db){
		InputStream istream = mCtx.getResources().openRawResource(R.raw.sudoku_data);
		// The reader, and with it the raw resource stream, is closed also when reading fails.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(istream))) {
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Each line is split on "__" and needs at least three fields. Field 0 is not used,
				// field 1 is the puzzle string and field 2 is an integer level. A level that is
				// not a number throws, and the catch below then ends reading of all remaining
				// lines.
				String[] values = line.split("__");
				if (values.length >= 3) {
					ContentValues args = new ContentValues();
					args.put("gameString", values[1]);
					args.put("level", Integer.valueOf(values[2]));
					long id = db.insert(mCtx.getString(R.string.database_table_puzzle), null, args);
					System.out.println("Game: " + id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRandomGamePuzzle(String level) {
		try {
			int id = 1;
			if (level.equals("Easy")) {
				// Math.random() is in [0,1), so Easy gives ids 1 to 98, Medium 200 to 297 and Hard
				// 100 to 197. For example, 0.5 * 98 + 200 = 249. Any other level keeps id 1.
				id = (int) (Math.random() * (99 - 1) + 1);
			} else if (level.equals("Medium")) {
				id = (int) (Math.random() * (298 - 200) + 200);
			} else if (level.equals("Hard")) {
				id = (int) (Math.random() * (198 - 100) + 100);
			}
			System.out.println("Id:" + id);
			// Only puzzles with is_solved = 0 match, so a solved puzzle at the chosen id gives
			// null.
			Cursor c = this.mDb.query(
					mCtx.getString(R.string.database_table_puzzle), new String[] {
							"id", "level", "gameString" }, "id=" + id + " and is_solved = 0 ", null, null, null,
					null, null);

			if (c != null) {
				c.moveToFirst();
				System.out.println("Count: " + c.getColumnCount());
				if (c.getColumnCount() >= 2 && c.isFirst()) {
					String puzzle = c.getString(2);
					c.close();
					return puzzle;
				} else {
					c.close();
					return null;
				}
			}
		} catch (SQLException e) {
			Log.e("GameManager", e.toString());
		}
		return null;
	}
}
