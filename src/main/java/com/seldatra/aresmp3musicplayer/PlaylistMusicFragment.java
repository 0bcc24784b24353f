/*
 * Shows one playlist's songs as a searchable list over the optional skin. A tap starts playback,
 * and a button opens AddSongToPlaylistFragment. The current playlist id lives in the static
 * Constant.playlistID: it is set from the "playlistid" argument when arguments exist and otherwise
 * kept from before, so opening without arguments reloads the last playlist. As on the all-songs
 * screen, a tap publishes the list and position to PlayerMainActivity's static fields before
 * asking it to play.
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

public class PlaylistMusicFragment extends Fragment
{
	ListView lstPlaylistSongs;
	ArrayList<SongModel> listSongs;
	AllMusicAdapter adpter;
	EditText edtMusicSearch;
	ImageView playlistMusicPlayerSkin, imgAddSongs;

	public PlaylistMusicFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.playlistmusic_fragment, null);
		initializeView(view);
		PlayerMainActivity.headerText.setText("Playlist Songs");

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// A bundle without the key writes -1 into the shared id, replacing any earlier value.
			Constant.playlistID = bundle.getInt("playlistid", -1);
		}

		// A failed load is only printed, and listSongs keeps its earlier value (null on a fresh
		// instance).
		try
		{
			listSongs = PlayerUtils.getPlaylistSongs(getActivity(), Constant.playlistID);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// An adapter from an earlier view of this same instance is reattached as is; a new one is
		// built only when none exists and the load returned a list.
		if (adpter == null && listSongs != null)
		{
			adpter = new AllMusicAdapter(getActivity(), listSongs);
			lstPlaylistSongs.setAdapter(adpter);
		} else
			lstPlaylistSongs.setAdapter(adpter);

		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(playlistMusicPlayerSkin);

		lstPlaylistSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("Playlist Song on Click" + listSongs.get(position).getSongUrl());
				PlayerMainActivity.play_position = position;
				Constant.PLAY_LIST = listSongs;
				PlayerMainActivity.status = "specific";
				PlayerMainActivity.context.setSongToPlayer();
			}
		});

		// Opens the song picker with the ids already in this playlist
		imgAddSongs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ids are read in list order from the adapter's listAdapter, not from
				// listSongs; they are bundled with the current playlist id, which the picker reads
				// from its arguments.
				ArrayList<SongModel> inPlaylist = adpter.listAdapter;
				int[] songIDs = new int[inPlaylist.size()];
				for (int i = 0; i < inPlaylist.size(); i++)
				{
					songIDs[i] = inPlaylist.get(i).getSongId();
				}
				Bundle b = new Bundle();
				b.putIntArray("songids", songIDs);
				b.putInt("playlistid", Constant.playlistID);
				AddSongToPlaylistFragment addSongs = new AddSongToPlaylistFragment();
				addSongs.setArguments(b);
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, addSongs, "AddSongToPlaylistFragment").commit();
			}
		});

		// Each edit filters with the trimmed text, but only once an adapter exists.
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
		playlistMusicPlayerSkin = (ImageView) v.findViewById(R.id.playlistMusicPlayerSkin);
		lstPlaylistSongs = (ListView) v.findViewById(R.id.lstPlaylistSongs);
		edtMusicSearch = (EditText) v.findViewById(R.id.edtPlaylistMusicSearch);
		imgAddSongs = (ImageView) v.findViewById(R.id.imgAddSongs);
	}

	/**
	 * Each call flips the search box between shown and gone; emptying its text also triggers the
	 * watcher with an empty query.
	 */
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
