/*
 * Wraps one SQLite table of updates, keyed by update id, which is opened writable when the DAO is
 * built and closed by close(). Writes go through createMessage and deleteOldData. Both reads go
 * through query, which turns rows into NewsUpdate objects, newest first, and attaches each image
 * by decoding the file named after the update's id in the app's files directory. The table's image
 * column is written but never read back.
 */
package tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pridatec.yiscmobile.message.NewsUpdate;

/**
 * Stores the updates. The update id is the row id; an update's image is the app-private file
 * <id>.jpg that IncomingMessageHandler writes.
 */
public class YiscUpdateDAO {
	private static final String TABLE = "yisc_update";
	/**
	 * Their order fixes the cursor indexes 0 to 3 that query reads.
	 */
	private static final String[] COLUMNS = {"_id", "title", "content", "time"};

	private Context context;
	private SQLiteDatabase db;

	public YiscUpdateDAO(Context context) {
		this.context = context;
		// The first open creates the database file and, through Helper.onCreate, the table.
		db = new Helper(context).getWritableDatabase();
	}

	/**
	 * A second update with the same id replaces the first.
	 */
	public long createMessage(String title, String content, long time, long id, byte[] image) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("content", content);
		values.put("time", time);
		values.put("image", image);
		// _id is the primary key, so CONFLICT_REPLACE deletes any old row with that id and inserts
		// this one. The method returns the new row id, or -1 on failure.
		return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null when no update has that id.
	 */
	public NewsUpdate fetchUpdate(long id) {
		// The id is bound as an argument, and because _id is the primary key, at most one row can
		// match.
		List<NewsUpdate> updates = query("_id = ?", new String[] {String.valueOf(id)});
		return updates.isEmpty() ? null : updates.get(0);
	}

	/**
	 * Newest first.
	 */
	public List<NewsUpdate> fetchUpdatesObj() {
		// A null selection returns every row.
		return query(null, null);
	}

	/**
	 * Deletes the updates whose id is at or below start.
	 */
	public void deleteOldData(long start) {
		// The bound is inclusive: with rows 70 and 80, a start of 70 deletes only row 70. Image
		// files are not touched here.
		db.delete(TABLE, "_id <= ?", new String[] {String.valueOf(start)});
	}

	public void close() {
		db.close();
	}

	private List<NewsUpdate> query(String selection, String[] args) {
		List<NewsUpdate> updates = new ArrayList<NewsUpdate>();
		// Newest time comes first, and a tie goes to the larger id, so rows with times 1000 and
		// 2000 come out as 2000, then 1000.
		Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "time DESC, _id DESC");
		while (cursor.moveToNext()) {
			NewsUpdate update = new NewsUpdate();
			update.id = cursor.getLong(0);
			update.title = cursor.getString(1);
			update.content = cursor.getString(2);
			update.time = cursor.getLong(3);
			// The image comes from the files directory, not the image column. A missing file
			// leaves update.image unset, and each row's file is decoded again on every query.
			File imageFile = new File(context.getFilesDir(), update.id + ".jpg");
			if (imageFile.exists()) {
				update.image = BitmapFactory.decodeFile(imageFile.getPath());
			}
			updates.add(update);
		}
		cursor.close();
		return updates;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// This is schema version 1; onUpgrade runs only once this number is raised, and it
			// does nothing.
			super(context, "yisc_update.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, "
					+ "content TEXT, time INTEGER, image BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
