/*
 * Stand-in for Android's media provider (authority "media") and its media scanner,
 * which the host does not have here (Robolectric's own provider answers every
 * MediaStore URI with one generic table). Songs, artists, albums, playlists and
 * playlist members are kept per volume (external or internal) in an in-memory
 * SQLite database; scan(folder) adds a folder's audio files to the external volume.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

	private static final int MEDIA = 1, ARTISTS = 2, ALBUMS = 3, PLAYLISTS = 4, MEMBERS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "*/audio/media", MEDIA);
		MATCHER.addURI("media", "*/audio/artists", ARTISTS);
		MATCHER.addURI("media", "*/audio/albums", ALBUMS);
		MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
	}
	private static final String SONG_COLUMNS = "_data, _display_name, title, artist, artist_id, album, album_id, is_music";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT, _display_name TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT, UNIQUE (kind, name))");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, name TEXT)");
		db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		return true;
	}

	// the table a URI names, or -1 when it names none or its volume is neither external nor internal
	private static int match(Uri uri) {
		String volume = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		return volume.equals("external") || volume.equals("internal") ? MATCHER.match(uri) : -1;
	}

	private static String volume(Uri uri) {
		return "'" + uri.getPathSegments().get(0) + "'";
	}

	private static long playlistId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(3));
	}

	private static String where(String base, String selection) {
		return TextUtils.isEmpty(selection) ? base : base + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String from;
		switch (match(uri)) {
		case MEDIA:
			from = "(SELECT audio._id AS _id, " + SONG_COLUMNS + " FROM audio WHERE volume = " + volume(uri) + ")";
			break;
		case ARTISTS:
			from = "(SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums FROM audio WHERE volume = " + volume(uri) + " AND is_music != 0 GROUP BY artist_id)";
			break;
		case ALBUMS:
			from = "(SELECT album_id AS _id, album, artist, artist_id, NULL AS album_art, COUNT(*) AS numsongs FROM audio WHERE volume = " + volume(uri) + " AND is_music != 0 GROUP BY album_id, artist_id)";
			break;
		case PLAYLISTS:
			from = "(SELECT _id, name FROM playlists WHERE volume = " + volume(uri) + ")";
			break;
		case MEMBERS:
			from = "(SELECT members._id AS _id, " + SONG_COLUMNS + ", audio_id, play_order FROM members JOIN audio ON audio._id = members.audio_id WHERE audio.volume = " + volume(uri) + " AND members.playlist_id = " + playlistId(uri) + ")";
			break;
		default:
			return null;
		}
		return db.query(from, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets a null type in this stub, whereas the platform media provider reports
		// MIME types for its audio URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		String volume = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		switch (match(uri)) {
		case MEDIA:
			row.put("volume", volume);
			putNameId(row, "artist");
			putNameId(row, "album");
			return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
		case PLAYLISTS:
			row.put("volume", volume);
			return ContentUris.withAppendedId(uri, db.insert("playlists", null, row));
		case MEMBERS:
			row.put("playlist_id", playlistId(uri));
			return ContentUris.withAppendedId(uri, db.insert("members", null, row));
		default:
			return null;
		}
	}

	// gives the row <kind>_id for its artist or album name: the same name the same id, a new name a new id
	private void putNameId(ContentValues row, String kind) {
		if (row.getAsString(kind) == null) {
			row.put(kind, "<unknown>");
		}
		ContentValues name = new ContentValues();
		name.put("kind", kind);
		name.put("name", row.getAsString(kind));
		db.insertWithOnConflict("names", null, name, SQLiteDatabase.CONFLICT_IGNORE);
		row.put(kind + "_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM names WHERE kind = ? AND name = ?", new String[] {kind, row.getAsString(kind)}));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only playlist rows can be updated here; an update to audio media gives 0 and changes
		// nothing, whereas the platform provider also updates audio rows.
		if (match(uri) != PLAYLISTS) {
			return 0;
		}
		return db.update("playlists", values, where("volume = " + volume(uri), selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only playlists and playlist members are deleted here; a delete on audio media returns 0,
		// whereas the platform provider removes those rows too.
		switch (match(uri)) {
		case PLAYLISTS:
			int count = db.delete("playlists", where("volume = " + volume(uri), selection), selectionArgs);
			db.delete("members", "playlist_id NOT IN (SELECT _id FROM playlists)", null);
			return count;
		case MEMBERS:
			return db.delete("members", where("playlist_id = " + playlistId(uri), selection), selectionArgs);
		default:
			return 0;
		}
	}

	// the media scanner: one external row per audio file under the folder, recursively
	public void scan(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				// This scanner takes only mp3, wav, ogg and m4a names and reads tags from ID3v1
				// alone, whereas the platform media scanner handles more formats and also reads
				// ID3v2 and other tag formats.
				scan(file);
			} else if (name.toLowerCase(Locale.ROOT).matches(".*\\.(mp3|wav|ogg|m4a)")
					&& DatabaseUtils.queryNumEntries(db, "audio", "volume = 'external' AND _data = ?", new String[] {file.getAbsolutePath()}) == 0) {
				String[] tag = readId3v1(file);
				ContentValues row = new ContentValues();
				row.put("_data", file.getAbsolutePath());
				row.put("_display_name", name);
				row.put("title", tag[0] != null ? tag[0] : name.substring(0, name.lastIndexOf('.')));
				row.put("artist", tag[1]);
				row.put("album", tag[2]);
				row.put("is_music", 1);
				insert(Uri.parse("content://media/external/audio/media"), row);
			}
		}
	}

	// title, artist and album from the file's ID3v1 tag (its last 128 bytes, starting with "TAG"); null where missing or blank
	private static String[] readId3v1(File file) {
		String[] tag = new String[3];
		byte[] b = new byte[128];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			if (in.length() < 128) {
				return tag;
			}
			in.seek(in.length() - 128);
			in.readFully(b);
		} catch (IOException e) {
			System.out.println("MediaProvider: cannot read " + file + ": " + e);
			return tag;
		}
		if (b[0] != 'T' || b[1] != 'A' || b[2] != 'G') {
			return tag;
		}
		for (int i = 0; i < 3; i++) {
			String field = new String(b, 3 + 30 * i, 30, StandardCharsets.ISO_8859_1).replaceAll("[\\x00 ]+$", "");
			tag[i] = field.trim().isEmpty() ? null : field;
		}
		return tag;
	}
}
