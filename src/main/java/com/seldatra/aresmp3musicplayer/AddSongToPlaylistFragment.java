/*
 * Shows the device's music in a checkable list and adds the checked songs to one playlist.
 * onCreateView reads the playlist ID and the IDs of songs already in that playlist from the
 * arguments, then starts GetSongsList. That task fills listSongs from MediaStore in the background
 * and then attaches SetSongListAdapter. Each row's checkbox writes its state into the song's
 * isInList flag. The done button is shown while any song is checked; tapping it runs
 * AddSongToPlayList, which adds the new songs and then replaces this fragment with
 * PlaylistMusicFragment for the same playlist.
 */
package com.seldatra.aresmp3musicplayer;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AddSongToPlaylistFragment extends Fragment{

	ListView lstAudioSongList;
	ImageView imgDone,playlistSongPlayerSkin;
	/**
	 * IDs of songs already in the target playlist, used to avoid adding them twice; null when the
	 * "songids" argument is absent.
	 */
	int [] songIDs;
	/**
	 * Target playlist; -1 when the key is missing from the arguments, and 0 when there are no
	 * arguments at all.
	 */
	int playlistid;
	String  selection = null;
	/**
	 * Stays null because the selection built in initLayout has no placeholders.
	 */
	String[] selectionArgs = null;
	/**
	 * Filled by initLayout on the background thread, then read by the adapter and the done button;
	 * each entry's isInList flag holds its checkbox state.
	 */
	ArrayList<SongModel> listSongs  = new ArrayList<SongModel>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.addsongtoplaylist_fragment, null);
		
		initializeView(view);
		setOnListenerToView();
		// Arguments are read before the load task starts, so songIDs and playlistid are set before
		// any row can be checked.
		Bundle bundle = getArguments();
		if (bundle != null){
			songIDs = bundle.getIntArray("songids");
			playlistid = bundle.getInt("playlistid",-1);
		}
	
		new GetSongsList().execute();
		
		imgDone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With nothing checked, tapping done neither adds songs nor navigates away.
				if (isCheckedItem()){
					new AddSongToPlayList().execute();
				}
				
			}
			
		});
		return view;
	}
	
	
	private void initializeView(View view) {
		lstAudioSongList = (ListView)view.findViewById(R.id.lstAudioSongList);
		playlistSongPlayerSkin = (ImageView) view.findViewById(R.id.playlistSongPlayerSkin);
		imgDone = (ImageView) view.findViewById(R.id.imgDone);
		// The skin image is replaced only when the stored path is non-null and non-empty;
		// otherwise the layout's default stays.
		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals("")) {
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(playlistSongPlayerSkin);
		}
		
	}


	private void setOnListenerToView() {
		
	}

	/**
	 * Scans listSongs in order and stops at the first flagged song; an empty list gives false.
	 */
	private boolean isCheckedItem(){
		boolean isChecked =false;
		
		for (int i=0;i<listSongs.size();i++){
			
			System.out.println("listSong is Checked ["+i+"]"+listSongs.get(i).getIsInList());
			if (listSongs.get(i).getIsInList()){
				isChecked = true;
				break;
			}
		}
		return isChecked;
	}
	
	/**
	 * Runs on the background thread and adds every checked song whose ID is not in songIDs; for
	 * example, with songIDs {5, 9} and songs 5 and 7 checked, only 7 is added.
	 */
	private void addSongToPlayList(){
		
		for (int i=0;i<listSongs.size();i++){
			
			if (listSongs.get(i).getIsInList()){
				boolean isinList = false;
				if (songIDs != null)
				{
					// Skip songs that are already in the playlist
					for (int j=0 ; j < songIDs.length;j++){
						if (listSongs.get(i).getSongId() == songIDs[j]){
							isinList = true;
							break;
						}else{
							isinList = false;
						}
					}
					// A song already in the playlist moves on to the next song without adding it.
					if (isinList)continue;
				}
				// Each add has its own try block, so one failing song does not stop the remaining
				// ones.
				try{
					PlayerUtils.addToPlaylist(getActivity(), playlistid,String.valueOf(listSongs.get(i).getSongId()));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Queries music-only rows sorted by display name, first from external storage when the SD card
	 * is available, then always from internal storage. The result is the external songs in
	 * alphabetical order followed by the internal ones, not one merged order.
	 */
	private void initLayout() {
		
		String []proj = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID , 
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST, 
				MediaStore.Audio.Media.DISPLAY_NAME, 
				MediaStore.Audio.Media.DATA};
		// Excludes media rows whose IS_MUSIC flag is zero.
		selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
		
		Cursor musicCursor ;
		
		if (Constant.isSDAvailable()){
			System.out.println("Sd Card is available");
			musicCursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj,selection, selectionArgs, sortOrder);
			
			System.out.println("Songs List " +musicCursor.getCount()+ "External Storage");
			while (musicCursor.moveToNext()) {
				String songName = musicCursor.getString(musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				long songId = musicCursor.getLong(musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				System.out.println(songId);
				long albumeId = musicCursor.getLong(musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				String artistName = musicCursor.getString(musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songUri = musicCursor.getString(musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				
				Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
				// Album art is addressed by appending the album ID to the external album-art base,
				// e.g. album 12 gives ".../albumart/12".
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);
				int lastPeriodPos = songName.lastIndexOf('.');
				// Strips the extension, so "track.mp3" becomes "track"; names with no period, or
				// whose only period is the first character, stay as they are.
				if(lastPeriodPos > 0) {
					songName = songName.substring(0, lastPeriodPos);
				}
				// The long media ID is narrowed to int, and every song starts unchecked.
				SongModel audioListModel = new SongModel((int)songId, songName, artistName, songUri,albumArtUri.toString(),false);
				listSongs.add(audioListModel);
				
			}
			musicCursor.close();
		}
		else
		{
			System.out.println("Sd card is not available");
		}
		
		// Internal storage is queried even when the SD card is unavailable.
		musicCursor = getActivity().getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				proj, selection, selectionArgs, sortOrder);
		System.out.println("Songs List " +musicCursor.getCount()+ "External Storage");
		while (musicCursor.moveToNext()) {
			String songName = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
			long songId = musicCursor.getLong(musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			System.out.println(songId);
			long albumeId = musicCursor.getLong(musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			String artistName = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			String songUri = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

			// Internal songs use the internal album-art base instead of the external one.
			Uri sArtworkUri = Uri.parse("content://media/internal/audio/albumart");
			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);

			int lastPeriodPos = songName.lastIndexOf('.');
			if(lastPeriodPos > 0) {
				songName = songName.substring(0, lastPeriodPos);
			}
			SongModel audioListModel =new SongModel((int)songId, songName, artistName,songUri,albumArtUri.toString(),false);
			listSongs.add(audioListModel);
		}
		musicCursor.close();
		
	}
	
	/**
	 * Adds the songs off the UI thread, then opens the playlist's song list. Because exceptions
	 * are caught, the navigation happens even if adding failed.
	 */
	class AddSongToPlayList extends AsyncTask<Void, Void, Void> {
		

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
					addSongToPlayList();
				
			}
			catch (ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
			}
			catch (Exception e){
				e.printStackTrace();
			}
			
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Bundle b =  new Bundle();
			b.putInt("playlistid", playlistid);
			PlaylistMusicFragment allMusic = new PlaylistMusicFragment();
			allMusic.setArguments(b);
			// Replaces whatever is in the container with a slide animation, so this fragment is
			// removed rather than kept beneath.
			getFragmentManager().beginTransaction().setCustomAnimations
		    (R.anim.slide_in, R.anim.slide_out) 
		    .replace(R.id.container, allMusic, "PlaylistMusicFragment").commit();
		}

	}
	
	/**
	 * Shows a progress dialog while the songs load, then attaches the adapter on the UI thread.
	 */
	private class GetSongsList extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Wait...");
			pDialog.show();
		}
				
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try{
				initLayout();
			}
			catch(Exception e){
				e.printStackTrace();
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// onPostExecute ignores this false and still attaches the adapter over whatever
				// songs were loaded before the failure.
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
	
			lstAudioSongList.setAdapter(new SetSongListAdapter());
		}
	}

	class SetSongListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listSongs.size();
		}

		@Override
		public Object getItem(int position) {
			return listSongs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.playlist_select_songitem, null);
			ImageView img = (ImageView)view.findViewById(R.id.img_list_all);
			TextView txtTitle = (TextView)view.findViewById(R.id.txtSongTitle);
			TextView txtArtist = (TextView)view.findViewById(R.id.txtArtistTitle);
			CheckBox imgAddToList = (CheckBox)view.findViewById(R.id.imgAddSongToList);
			
			
			// The checkbox state is restored from the model before the listener is attached, so
			// restoring it does not fire onCheckedChanged.
			if (listSongs.get(position).getIsInList()){
				imgAddToList.setChecked(true);
			}
			else
			{
				imgAddToList.setChecked(false);
			}
			
			// An empty image URL shows the blank-art drawable directly; otherwise Picasso shows
			// the same drawable while loading and on error.
			if (!listSongs.get(position).getImageUrl().equals("")){
				Picasso.with(getActivity()).load(listSongs.get(position).getImageUrl())
				.placeholder(R.drawable.songs_blankart)
			    .error(R.drawable.songs_blankart).into(img);
			}
			else
			{
				img.setImageResource(R.drawable.songs_blankart);
			}
			txtTitle.setText(listSongs.get(position).getSongName());
			txtArtist.setText(listSongs.get(position).getSongArtistName());
			imgAddToList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Writing the flag back to the model keeps the choice when the row is redrawn
					// while scrolling.
					listSongs.get(position).setInList(isChecked);
					// Unchecking does not hide the done button here; its visibility is recomputed
					// the next time a row is drawn.
					if (isChecked){
						imgDone.setVisibility(View.VISIBLE);
					}
				}
				
			});
			
			// Each row draw rescans the whole list to decide whether the done button shows.
			if (isCheckedItem()){
				imgDone.setVisibility(View.VISIBLE);
			}
			else
			{
				imgDone.setVisibility(View.GONE);
			}
			
			
			return view;
		}
		
	}

	
	void loadBanner(View view) {
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		// Builds a default ad request and loads it into the view's AdView.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
