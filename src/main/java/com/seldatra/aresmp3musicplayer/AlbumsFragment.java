/*
 * Shows the device's albums in a searchable list over an optional skin image, or only one artist's
 * albums when an "artistid" argument is given. onCreateView inflates the layout, loads albums
 * through PlayerUtils into listAlbums and binds them to the inner AlbumsAdapter. The adapter keeps
 * a full copy of the albums and rewrites listAlbums in place as the search text changes. The list,
 * the adapter and the click handler therefore all read the same filtered list. Tapping an album
 * replaces the container with AllMusicFragment and passes that album's id as "albumid".
 */
package com.seldatra.aresmp3musicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumsFragment extends Fragment{

	ListView lstAlbumsListview;
	ImageView albumPlayerSkin;
	EditText edtAlbumSearch;
	ArrayList<AlbumsModel> listAlbums;

	AlbumsAdapter albumsAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstance) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.albums_fragment, null);

		initializeView(view);
		// -1 means no artist filter, and it is passed to PlayerUtils.getAlbumsList as is when no
		// "artistid" argument is present.
		int artistiD = -1;
		Bundle bundle = getArguments();
		PlayerMainActivity.headerText.setText(getResources().getString(R.string.albums));
		if (bundle != null){
			artistiD = bundle.getInt("artistid",-1);
			if (artistiD != -1){
				PlayerMainActivity.headerText.setText("Artist Albums");
			}
		}
		
		// A failed load is only logged. On a first creation listAlbums then stays null, no adapter
		// is built, and the else branch below attaches a null adapter.
		try{
			listAlbums = PlayerUtils.getAlbumsList(getActivity(), artistiD);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		if (albumsAdapter == null && listAlbums != null){
			albumsAdapter = new AlbumsAdapter(listAlbums);
			lstAlbumsListview.setAdapter(albumsAdapter);
		}
		else
		{
			// An adapter kept from an earlier view is reattached. It reads the fragment's
			// listAlbums field, so it shows the newly loaded list, but its search copy is still
			// the one taken when it was built.
			lstAlbumsListview.setAdapter(albumsAdapter);
		}
		
		
		// The image is loaded from the stored skin path only when that path is non-null and
		// non-empty; otherwise the layout's own image stays.
		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals("")) {
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(albumPlayerSkin);
		}
		
		lstAlbumsListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Bundle b =  new Bundle();
				// position indexes listAlbums, which filter() rewrites, so the id belongs to the
				// album shown in that row even while a search is active.
				b.putInt("albumid", listAlbums.get(position).getAlbumID());
				AllMusicFragment allMusic = new AllMusicFragment();
				allMusic.setArguments(b);
				getFragmentManager().beginTransaction().setCustomAnimations
			    (R.anim.slide_in, R.anim.slide_out) 
			    .replace(R.id.container, allMusic, "AllMusicFragment").commit();
			}
		});
		
		// Every text change refilters with the trimmed text, so "  rock " filters on "rock".
		edtAlbumSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (albumsAdapter != null){
					albumsAdapter.filter(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		return view;
	}
	

	private void initializeView(View v){
		lstAlbumsListview = (ListView)v.findViewById(R.id.lstAlbumsList);
		albumPlayerSkin = (ImageView) v.findViewById(R.id.albumPlayerSkin);
		edtAlbumSearch = (EditText)v.findViewById(R.id.edtAlbumSearch);
	}

	/**
	 * listAdapter holds the full album set, and filter rebuilds the fragment's listAlbums from it.
	 */
	class AlbumsAdapter extends BaseAdapter{

		ArrayList<AlbumsModel> listAdapter = new ArrayList<AlbumsModel>();
		public AlbumsAdapter(ArrayList<AlbumsModel> list){
			
			// The copy is taken from the fragment's listAlbums field, which is the same list the
			// fragment passes in.
			listAdapter.addAll(listAlbums);
			}
		@Override
		public int getCount() {

			return listAlbums.size();
		}

		@Override
		public Object getItem(int arg0) {

			return listAlbums.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			// Each call inflates a fresh row. The album image view is looked up but left as the
			// layout sets it.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.album_list_item, null);
			
			ImageView imgAlbums =(ImageView) view.findViewById(R.id.img_albums);
			TextView txtAlbumsName =(TextView) view.findViewById(R.id.txtAlbumName);
			TextView txtAlbumsArtist =(TextView) view.findViewById(R.id.txtAlbumArtist);
			TextView txtNoofSongs = (TextView) view.findViewById(R.id.txtNoofSongs);
			txtAlbumsName.setText(listAlbums.get(arg0).getAlbumName());
			txtAlbumsArtist.setText(listAlbums.get(arg0).getAlbumArtist());
			// For example, 12 songs shows as "12 Songs".
			txtNoofSongs.setText(listAlbums.get(arg0).getNoOfSongs()+" Songs");
			return view;
		}
		
		/**
		 * Lowercases the query with the default locale and refills listAlbums from listAdapter in
		 * its original order. An empty query restores every album. Otherwise only albums whose
		 * lowercased name contains the query are kept, so "ab" keeps "Abbey Road".
		 * notifyDataSetChanged then redraws the list.
		 */
		public void filter(String charText) {
	        charText = charText.toLowerCase(Locale.getDefault());
	        listAlbums.clear();
	        if (charText.length() == 0) {
	            listAlbums.addAll(listAdapter);
	        } 
	        else
	        {
	            for (AlbumsModel si : listAdapter)
	            {
	                if (si.getAlbumName().toLowerCase(Locale.getDefault()).contains(charText))
	                {
	                	listAlbums.add(si);
	                }
	            }
	        }
	        notifyDataSetChanged();
	    }
	}
	
	/**
	 * Toggles the search box between shown and gone. Clearing the text triggers the watcher, which
	 * restores the full list through filter("").
	 */
	public void setEditTextVisibility(){
		edtAlbumSearch.setHint("Search Album");
		edtAlbumSearch.setText("");
		if (edtAlbumSearch.getVisibility() == View.GONE){
			edtAlbumSearch.setVisibility(View.VISIBLE);
		}
		else
		{
			edtAlbumSearch.setVisibility(View.GONE);
		}
	}
	/**
	 * Requests a banner ad with a default AdRequest for the adView found in the given view.
	 */
	void loadBanner(View view) {
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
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
