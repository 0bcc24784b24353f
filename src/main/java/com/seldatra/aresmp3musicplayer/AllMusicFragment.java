/*
 * Shows a searchable list of songs over an optional skin image: every song, or only one album's
 * songs when the arguments carry an album id. onCreateView inflates the views, loads the list
 * through PlayerUtils, attaches an AllMusicAdapter and wires taps and search text. A tap hands the
 * list and position to PlayerMainActivity's shared static state and then asks it to play.
 * setEditTextVisibility toggles the search box from outside and empties it, which also fires the
 * text watcher with an empty query.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AllMusicFragment extends Fragment
{
	ListView lstAllMusicList;
	ArrayList<SongModel> listSongs;
	AllMusicAdapter adpter;
	EditText edtMusicSearch;
	ImageView allMusicPlayerSkin;

	public AllMusicFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.allmusic_fragmnet, null);
		initializeView(view);

		// Stays -1 when there are no arguments or the bundle has no "albumid" key; the header
		// switches to album wording whenever any arguments exist.
		int albumID = -1;
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			albumID = bundle.getInt("albumid", -1);
			PlayerMainActivity.headerText.setText("Album Songs");
		}

		// A failed load is only printed, and listSongs keeps its earlier value (null on a fresh
		// instance), so the adapter below is built only when a list came back.
		try
		{
			listSongs = PlayerUtils.getAllSongList(getActivity(), albumID);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// An adapter kept from an earlier view of this same instance is reattached as is; with
		// neither an adapter nor a list, the list view gets a null adapter.
		if (adpter == null && listSongs != null)
		{
			adpter = new AllMusicAdapter(getActivity(), listSongs);
			lstAllMusicList.setAdapter(adpter);
		} else
			lstAllMusicList.setAdapter(adpter);

		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(allMusicPlayerSkin);

		// position is the tapped row index and is used directly on listSongs, so it relies on the
		// rows lining up with that list.
		lstAllMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("All Music on Click" + listSongs.get(position).getSongUrl());
				PlayerMainActivity.play_position = position;
				Constant.PLAY_LIST = listSongs;
				PlayerMainActivity.status = "specific";
				PlayerMainActivity.context.setSongToPlayer();
			}
		});

		// Each edit passes the trimmed text to the adapter's filter; before an adapter exists,
		// edits do nothing.
		edtMusicSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (adpter != null)
					adpter.filter(s.toString().trim());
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

	private void initializeView(View v)
	{
		allMusicPlayerSkin = (ImageView) v.findViewById(R.id.allMusicPlayerSkin);
		lstAllMusicList = (ListView) v.findViewById(R.id.lstAllSongList);
		edtMusicSearch = (EditText) v.findViewById(R.id.edtAllMusicSearch);
	}

	public void setEditTextVisibility()
	{
		edtMusicSearch.setHint("Search Music");
		edtMusicSearch.setText("");
		if (edtMusicSearch.getVisibility() == View.GONE)
			edtMusicSearch.setVisibility(View.VISIBLE);
		else
			edtMusicSearch.setVisibility(View.GONE);
	}
}
