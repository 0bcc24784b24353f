/*
 * Shows the device's artists in a searchable list and opens an album list for the tapped artist.
 * onCreateView loads the artists through PlayerUtils, binds them to ArtistAdapter, and wires the
 * row click and the search box. listArtist is shared state: the adapter draws from it, filter
 * rewrites it in place, and the click handler indexes into it. Because of this, every row position
 * maps to the artist that row currently shows.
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

public class ArtistFragment extends Fragment
{
	ListView lstArtistListview;
	/**
	 * Visible (possibly filtered) artist list; the adapter's counts, rows and the click handler
	 * all read this field directly.
	 */
	ArrayList<ArtistsModel> listArtist;
	ArtistAdapter artistAdapter;
	EditText edtArtistSearch;
	ImageView artistPlayerSkin;

	public ArtistFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.artist_fragment, null);
		initializeView(view);
		PlayerMainActivity.headerText.setText(getResources().getString(R.string.artist));
		
		try
		{
			// On failure the exception is only printed and listArtist stays null, so no new
			// adapter is created below.
			listArtist = PlayerUtils.getArtistList(getActivity());
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// An adapter that survives from an earlier view of this fragment instance is reattached as
		// is instead of being rebuilt.
		if (artistAdapter == null && listArtist != null)
		{
			artistAdapter = new ArtistAdapter(listArtist);
			lstArtistListview.setAdapter(artistAdapter);
		} else
		{
			lstArtistListview.setAdapter(artistAdapter);
		}
		
		// The skin preference is read three times; null or "" means no custom skin, and the
		// layout's own background stays.
		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(artistPlayerSkin);

		lstArtistListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Bundle b = new Bundle();
				// position indexes the filtered listArtist, so after a search the id sent to
				// AlbumsFragment belongs to the row that was tapped.
				b.putInt("artistid", listArtist.get(position).getArtistID());
				AlbumsFragment allMusic = new AlbumsFragment();
				allMusic.setArguments(b);
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, allMusic, "AlbumsFragment").commit();

			}
		});

		edtArtistSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke; trimmed text means spaces alone count as empty and
				// restore the whole list.
				if (artistAdapter != null)
					artistAdapter.filter(s.toString().trim());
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

	class ArtistAdapter extends BaseAdapter
	{

		ArrayList<ArtistsModel> listAdapter = new ArrayList<ArtistsModel>();

		@SuppressWarnings("unchecked")
		public ArtistAdapter(ArrayList<ArtistsModel> list)
		{
			// Snapshots the fragment's listArtist as the unfiltered master copy that filter
			// rebuilds from.
			listAdapter.addAll(listArtist);
		}

		@Override
		public int getCount()
		{
			return listArtist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listArtist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row on each call without reusing convertView.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.artist_list_item, null);
			ImageView imgArtist = (ImageView) view.findViewById(R.id.img_artist);
			TextView txtArtistName = (TextView) view.findViewById(R.id.txtArtistName);
			TextView txtNoofAlbums = (TextView) view.findViewById(R.id.txtNoofAlbums);
			txtArtistName.setText(listArtist.get(position).getArtistName());
			txtNoofAlbums.setText(listArtist.get(position).getNoOFAlbums() + " Albums");
			return view;
		}

		// Rebuilds the shown list from the full copy, keeping names that contain the text
		public void filter(String charText)
		{
			// Both sides are lowercased with the default locale, so "ab" matches "Abba". Clearing
			// listArtist first means the shown list is always rebuilt from listAdapter, never
			// narrowed from a previous result.
			charText = charText.toLowerCase(Locale.getDefault());
			listArtist.clear();
			if (charText.length() == 0)
			{
				listArtist.addAll(listAdapter);

			} else
			{
				for (ArtistsModel si : listAdapter)
				{
					if (si.getArtistName().toLowerCase(Locale.getDefault()).contains(charText))
					{
						listArtist.add(si);
					}
				}

			}
			notifyDataSetChanged();
		}
	}

	private void initializeView(View v)
	{
		lstArtistListview = (ListView) v.findViewById(R.id.lstArtistList);
		artistPlayerSkin = (ImageView) v.findViewById(R.id.artistPlayerSkin);
		edtArtistSearch = (EditText) v.findViewById(R.id.edtArtistSearch);
	}

	
	/**
	 * setText("") fires onTextChanged with empty text, which restores the full list before the box
	 * is shown or hidden.
	 */
	public void setEditTextVisibility()
	{
		edtArtistSearch.setHint("Search Artist");
		edtArtistSearch.setText("");
		if (edtArtistSearch.getVisibility() == View.GONE)
			edtArtistSearch.setVisibility(View.VISIBLE);
		else
			edtArtistSearch.setVisibility(View.GONE);
	}

	void loadBanner(View view)
	{
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
