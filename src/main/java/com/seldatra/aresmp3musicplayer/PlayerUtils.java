/*
 * Reads and edits the device's audio media store through the ContentResolver: song, artist, album
 * and playlist listings, plus creating, renaming, deleting and appending to playlists. Each
 * listing method builds a projection, selection and sort order. When Constant.isSDAvailable()
 * reports a card it queries the external store first, then the internal store, and turns every
 * cursor row into a model object appended to one list. Playlist writers look up or create a
 * playlist row, find its highest existing play order, and insert member rows after it. Song and
 * album rows get an album-art content URI built by appending an album id to an albumart base URI.
 */
package com.seldatra.aresmp3musicplayer;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.util.ArrayList;

/**
 * Has no fields and only static methods, so calls share nothing but the media store itself.
 */
public class PlayerUtils {
	
	/**
	 * Returns the _id of an external playlist whose name matches exactly, or -1 when none matches;
	 * writePlaylist relies on that -1 to decide whether to create a new playlist. The name is
	 * spliced into the selection as a quoted literal rather than passed as a selection argument.
	 */
	public static int getPlaylistId(Context context, String playlistName) throws Exception {
		
	     String[] projection = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,};
	    
	     // escape single quotes for the SQL string literal
	     playlistName = playlistName.replace("'", "''");
	     // For the name Rock 'n' Roll the doubled quotes give NAME= 'Rock ''n'' Roll', which
	     // matches the stored name with single quotes.
	     String selection = MediaStore.Audio.Playlists.NAME + "= '" + playlistName + "'";
	     // loadInBackground is called directly, not through a loader manager, so the query runs on
	     // the calling thread.
	     CursorLoader cl = new CursorLoader(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection,selection, null, null);
	     Cursor testCursor = cl.loadInBackground();
	     int temp = -1;
	     // Only the first row is read and no sort order is given, so if several playlists share
	     // the name, the one the provider returns first wins.
	     boolean s =testCursor.moveToFirst();
	     if (s){
	    	 // Column 0 is _ID, the first entry of the projection.
	    	 temp=testCursor.getInt(0);
	     }
	     testCursor.close();
	     return temp;
	  }
	
	/**
	 * Removes a playlist's member rows and then its playlist row from the external store; the
	 * result is true only when the playlist row itself was deleted.
	 */
	public static boolean deletePlaylist(Context context,int id)throws Exception {

		ContentResolver resolver = context.getContentResolver();
		// The members URI is scoped to this playlist id, so deleting with a null selection removes
		// every member row of that playlist.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",id);
		resolver.delete(uri, null, null);

		String selection = MediaStore.Audio.Playlists._ID + "=" + id;
		// The member delete's count is ignored, so an id with no playlist row gives false even
		// after its members were cleared.
		int count = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, selection, null);
		if (count > 0) {
			return true;
		}
		return false;
	
	}
	
	/**
	 * Sets the NAME of the playlist row with this _id and returns the new name when at least one
	 * row changed, or null when no playlist has that id. The name travels in ContentValues, so it
	 * needs no quote escaping, unlike in getPlaylistId.
	 */
	public static String renamePlaylist(Context ctx,int id,String name)throws Exception{
		
		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
		// Media._ID and the playlist id column are both the _id column, which is why this
		// selection matches the playlist row.
		int cou = resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID +"=" +id, null);
		if(cou>0){
			return name;
		}
		return null;
	}
	
	/**
	 * Appends audio ids to the named playlist, creating the playlist when getPlaylistId finds
	 * none. Play orders continue from the current highest one, so existing entries keep their
	 * positions. A null track list only finds or creates the playlist.
	 */
	public static void writePlaylist(Context ctx, String name,
			ArrayList<String> importedTracks) throws Exception {
		  ContentResolver resolver = ctx.getContentResolver();
	         int id = getPlaylistId(ctx, name); //get an existing playlist id or -1
	         Uri uri;
	         // A new playlist starts numbering at 1; an existing one continues after its largest
	         // PLAY_ORDER.
	         int count = 1; //create an index into this playlist
	         if (id == -1) {  //create a new playlist
		            ContentValues values = new ContentValues(1);
		            values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
		            // insert returns the URI of the new playlist row, and the loop below inserts
		            // the tracks into that URI.
		            uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		         }
		         else { //existing playlist
		            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
		            // Sorting by PLAY_ORDER descending puts the largest play order in the first
		            // row. For example, existing orders 1 to 7 give count 8, and three imported
		            // tracks then get 8, 9 and 10.
		            Cursor c = resolver.query(uri, new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");
		            if (c != null) { //get the end of the list
		               if (c.moveToFirst())
		                  count = c.getInt(0) + 1;
		               c.close();
		            }
		         }
		         Log.d("PLAYLIST ACTIVITY", String.format("Writing playlist %s",uri));
		         if (importedTracks != null) {
		            int n = importedTracks.size();
		            ContentValues[] v = new ContentValues[n];
		            ContentProviderClient cpc = resolver.acquireContentProviderClient(uri);
		            
		            for (int i = 0; i < n; i++) {
		               v[i] = new ContentValues();
		               // Each entry is stored as an AUDIO_ID string with one insert per track, so
		               // an empty list inserts nothing.
		               v[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID,importedTracks.get(i));
		               // count++ stores the current value and then advances it, so consecutive
		               // tracks get consecutive play orders.
		               v[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count++);
		               resolver.insert(uri, v[i]);
		            }	          
		            cpc.release();
		         }
	}
	
	/**
	 * Lists music files as SongModel entries: the external store first when available, then the
	 * internal store. An albumsid of -1 means no album filter. Each store's rows are sorted by
	 * display name separately, so the combined list is two sorted runs, not one. Any exception
	 * ends the scan and returns the songs gathered so far, so a failure shows up only as a shorter
	 * list.
	 */
	public static ArrayList<SongModel> getAllSongList(Context ctx,int albumsid) throws Exception {
		ArrayList<SongModel> songmodel = new ArrayList<SongModel>();
		try {
			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DATA };
			String MUSIC_ONLY = MediaStore.Audio.Media.IS_MUSIC + " != 0";
			String selection = MUSIC_ONLY;
			String[] selectArg = null;

			// With album 42 the selection becomes is_music != 0 AND album_id=? with the argument
			// "42"; the same selection and argument are reused for both stores.
			if (albumsid != -1) {
				selection += " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?";

				selectArg = new String[] { String.valueOf(albumsid) };

			}

			String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
			if ((Constant.isSDAvailable())) {
				System.out.println("Sd Card is available");
				Cursor cursor = ctx.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						proj, selection, selectArg, sortOrder);

				
				// If the query returns null, getCount throws here and the catch returns whatever
				// has been gathered.
				System.out.println("Songs List " + cursor.getCount() + "External Storage");
				while (cursor.moveToNext()) {
					String name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					long id = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					System.out.println(id);
					long albumeId = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					System.out.println("Albums Id External ..." + albumeId);
					String artistName = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

					String idPath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					
					Uri sArtworkUri = Uri
							.parse("content://media/external/audio/albumart");
					Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
							albumeId);
					// Strips the extension, so song.mp3 becomes song and a.b.mp3 becomes a.b. A
					// period at index 0, as in .hidden, is kept because the test needs a position
					// above 0, and a name with no period (-1) is left whole.
					int lastperiodpos = name.lastIndexOf('.');
					if (lastperiodpos > 0) {
						name = name.substring(0, lastperiodpos);
					}
					// The long media id is narrowed to int for SongModel, and the last argument is
					// passed as false.
					SongModel audioListModel = new SongModel((int) id, name, artistName, idPath,albumArtUri.toString(),false);
					songmodel.add(audioListModel);

				}
				cursor.close();
			} else {
				System.out.println("Sd card is not available");
			}
			
			// The internal store is queried whether or not the external one was, and its songs are
			// appended after the external ones.
			Cursor cursor = ctx.getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					proj, selection, selectArg, sortOrder);

			System.out.println("Songs List " + cursor.getCount() + "External Storage");
			while (cursor.moveToNext()) {
				String name = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				System.out.println(id);
				long albumeId = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				System.out.println("Albums Id internal ..." + albumeId);
				String artistName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

				String idPath = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				
				// Internal songs use the internal albumart base, so the same album id number
				// points into the internal store.
				Uri sArtworkUri = Uri
						.parse("content://media/internal/audio/albumart");
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
						albumeId);
				int lastperiodpos = name.lastIndexOf('.');
				if (lastperiodpos > 0) {
					name = name.substring(0, lastperiodpos);
				}
			
				SongModel audioListModel = new SongModel((int) id, name, artistName, idPath,albumArtUri.toString(),false);
				songmodel.add(audioListModel);

			}
			cursor.close();

			return songmodel;
		} catch (Exception e) {
			// The exception is dropped without logging, and the partial list is returned.
			return songmodel;
		}

	}
	
	
	/**
	 * Lists artists with their album counts, from the external store when available and then the
	 * internal store, each run sorted by artist name. Unlike getAllSongList, a failure prints its
	 * stack trace before the partial list is returned.
	 */
	public static ArrayList<ArtistsModel> getArtistList(Context ctx)throws Exception{
		ArrayList<ArtistsModel> artistsModel = new ArrayList<ArtistsModel>();
		try{
			String[] proj = { MediaStore.Audio.Artists._ID,
					MediaStore.Audio.Artists.ARTIST,
					MediaStore.Audio.Artists.NUMBER_OF_ALBUMS};
			String selection = null;
			String[] selectArg = null;
			String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
			if ((Constant.isSDAvailable())) {
				Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
						proj, selection, selectArg, sortOrder);
				System.out.println("Artist List " + cursor.getCount());
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
					long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
					// Every artist gets the bare albumart base URI with no id appended, so all
					// external artists carry the same string.
					Uri artistUri = Uri.parse("content://media/external/audio/albumart");
					int numofAlbums = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
					ArtistsModel audioListModel = new ArtistsModel((int) id, name,numofAlbums,artistUri.toString());
					artistsModel.add(audioListModel);

				}
				cursor.close();
			} else {
				System.out.println("Sd card is not available");
			}
			
			Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Artists.INTERNAL_CONTENT_URI,
					proj, selection, selectArg, sortOrder);
			System.out.println("Artist List " + cursor.getCount());
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
				Uri artistUri = Uri.parse("content://media/internal/audio/albumart");
				int numofAlbums = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
				ArtistsModel audioListModel = new ArtistsModel((int) id, name,numofAlbums,artistUri.toString());
				artistsModel.add(audioListModel);
				
			}
			cursor.close();
			
			return artistsModel;
			
		}catch(Exception e){
			e.printStackTrace();
			return artistsModel;
		}
	}
	
	/**
	 * Lists albums, optionally for one artist. An artistID of -1 lists all of them; otherwise the
	 * selection is artist_id=? with the id as its argument, so 7 gives "7". The external store
	 * comes first when available, then the internal store, each sorted by album name. Failures
	 * print the trace and return the partial list.
	 */
	public static ArrayList<AlbumsModel> getAlbumsList(Context ctx,int artistID)throws Exception{
		ArrayList<AlbumsModel> arrayALbum = new ArrayList<AlbumsModel>();
		try{
			String[] proj = { MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ALBUM,
					MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Albums.ALBUM_ART,MediaStore.Audio.Albums.NUMBER_OF_SONGS};
			String selection = null;
			String[] selectArg = null;
			String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
			if(artistID != -1){
				selection = MediaStore.Audio.Media.ARTIST_ID +"=?";
				
				selectArg = new String[] {String.valueOf(artistID)};
				
			}
			if ((Constant.isSDAvailable())) {
				Cursor cursor = ctx.getContentResolver().query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						proj, selection, selectArg, sortOrder);
				System.out.println("Albume List " + cursor.getCount());
				while (cursor.moveToNext()) {
					String name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
					long id = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					String artistName = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
					int noOfSong = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
					Uri sArtworkUri = Uri
							.parse("content://media/external/audio/albumart");
					Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,id);
					
					System.out.println("Albums Id " + id + " Albums Name "	+ name);
					AlbumsModel albumsModel = new AlbumsModel((int) id, name,
							artistName, albumArtUri.toString(), noOfSong);
					arrayALbum.add(albumsModel);

				}
				cursor.close();
			} else {
				System.out.println("Sd card is not available");
			}
			
			// Internal albums are appended after the external ones, and the artist filter applies
			// to both queries.
			Cursor cursor = ctx.getContentResolver().query(
					MediaStore.Audio.Albums.INTERNAL_CONTENT_URI,
					proj, selection, selectArg, sortOrder);
			System.out.println("Albume List " + cursor.getCount());
			while (cursor.moveToNext()) {
				String name = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				String artistName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
				int noOfSong = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
				Uri sArtworkUri = Uri
						.parse("content://media/internal/audio/albumart");
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
						id);
				
				System.out.println("Albums Id " + id + " Albums Name "
						+ name);
				AlbumsModel albumsModel = new AlbumsModel((int) id, name,
						artistName, albumArtUri.toString(), noOfSong);
				arrayALbum.add(albumsModel);
				
			}
			cursor.close();
			
			return arrayALbum;
		}catch(Exception e){
			e.printStackTrace();
			return arrayALbum;
		}
	}
	
	/**
	 * Lists external playlists only, in the provider's default order since no sort is given. Each
	 * id is turned into a String for PlaylistModel, and the third argument is 0.
	 */
	public static ArrayList<PlaylistModel> getPlaylist(Context ctx)throws Exception{
		ArrayList<PlaylistModel> plalists = new ArrayList<PlaylistModel>();
		try{
			String[] proj = { MediaStore.Audio.Playlists._ID,
					MediaStore.Audio.Playlists.NAME, };
			Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
					proj, null, null, null);
			System.out.println("Count Play list " + cursor.getCount()+"................");
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
				PlaylistModel albumsModel = new PlaylistModel(String.valueOf(id), name,0);
				plalists.add(albumsModel);
			}
			cursor.close();
			return plalists;
		}catch(Exception e){
			e.printStackTrace();
			return plalists;
		}
		
	}
	
	/**
	 * Returns the songs of one external playlist in PLAY_ORDER, reading the media columns through
	 * the members URI. An id of -1, the value getPlaylistId returns for not found, gives an empty
	 * list without a query. Unlike the other listers, exceptions here are not caught and reach the
	 * caller.
	 */
	public static ArrayList<SongModel> getPlaylistSongs(Context context,long playlistId)throws Exception{
		if (playlistId == -1) {
			return new ArrayList<SongModel>();
		}

		ArrayList<SongModel> songmodel = new ArrayList<SongModel>();
		String[] proj = { MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), 
				proj, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		System.out.println("Songs List " + cursor.getCount() + "External Storage");
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
			// The song id comes from AUDIO_ID, the media row's id, rather than the member row's
			// own id, so these ids line up with those from getAllSongList.
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			System.out.println(id);
			long albumeId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			String idPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			
			// Art URIs here always use the external base, matching the external members URI
			// queried above.
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,albumeId);
			System.out.println("Album Art Uri"+albumArtUri);
			// Uses the same extension stripping as getAllSongList, so track.mp3 becomes track.
			int lastperiodpos = name.lastIndexOf('.');
			if (lastperiodpos > 0) {
				name = name.substring(0, lastperiodpos);
			}

			SongModel audioListModel = new SongModel((int) id, name, artistName, idPath,albumArtUri.toString(),false);
			songmodel.add(audioListModel);

		}
		cursor.close();
		return songmodel;
	}
	
	
	/**
	 * Appends one audio id to playlist id, placing it after the current highest PLAY_ORDER. Unlike
	 * writePlaylist, an empty playlist starts numbering at 0, not 1.
	 */
	public static void addToPlaylist(Context context, int id, String importedTracks)throws Exception {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",id);
		int count =0;
		// Descending order puts the largest play order first, so with orders 0 to 4 present the
		// new track gets 5.
		Cursor c = resolver.query(uri, new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");
		if (c != null) { //get the end of the list
			if (c.moveToFirst())
				count = c.getInt(0) + 1;
			c.close();
		}
		
         ContentValues values = new ContentValues();
		
		// The id is stored as the given string, and no check is made here for a track already in
		// the playlist.
		values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,importedTracks);
		values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count++);
		resolver.insert(uri, values);

	}
}
