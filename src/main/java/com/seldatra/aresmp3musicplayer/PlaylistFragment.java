/*
 * Shows the saved playlists as a searchable list: dialogs handle create, rename and delete, and a
 * tap opens the playlist's songs in PlaylistMusicFragment. loadPlaylists is the refresh point: it
 * reloads listPlaylist through PlayerUtils and builds a new PlaylistAdapter, and each dialog
 * action that writes calls it afterwards. The adapter displays listPlaylist directly and keeps its
 * own full copy, so filtering rewrites the fragment's list in place. Playlist ids are held as
 * strings and parsed to int wherever PlayerUtils or the next fragment needs them.
 */
package com.seldatra.aresmp3musicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class PlaylistFragment extends Fragment
{
	ListView lstPlaylistview;
	ArrayList<PlaylistModel> listPlaylist;
	PlaylistAdapter playlistAdapter;
	EditText edtPlaylistSearch;
	ImageView playlistPlayerSkin, imgAddPlaylist;

	public PlaylistFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.playlist_fragment, null);
		initializeView(view);
		PlayerMainActivity.headerText.setText(getResources().getString(R.string.playlist));
		loadPlaylists();

		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(playlistPlayerSkin);

		lstPlaylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Bundle b = new Bundle();
				// The string id is parsed to int under the "playlistid" key that
				// PlaylistMusicFragment reads; the new fragment then replaces this one in
				// R.id.container with a slide animation.
				b.putInt("playlistid", Integer.parseInt(listPlaylist.get(position).getPlaylistID()));
				PlaylistMusicFragment playlistMusic = new PlaylistMusicFragment();
				playlistMusic.setArguments(b);
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, playlistMusic, "PlaylistMusicFragment").commit();
			}
		});

		lstPlaylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				showPlaylistOptions(listPlaylist.get(position));
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

		imgAddPlaylist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showNameDialog(null);
			}
		});

		edtPlaylistSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (playlistAdapter != null)
					playlistAdapter.filter(s.toString().trim());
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

	void loadPlaylists()
	{
		// A failed load is only printed, and listPlaylist keeps its previous value; the adapter is
		// rebuilt either way, so its full copy is taken from whatever listPlaylist holds.
		try
		{
			listPlaylist = PlayerUtils.getPlaylist(getActivity());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		playlistAdapter = new PlaylistAdapter();
		lstPlaylistview.setAdapter(playlistAdapter);
	}

	// Rename or delete the long-pressed playlist
	void showPlaylistOptions(final PlaylistModel playlist)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(playlist.getPlaylistName());
		builder.setItems(new String[] { "Rename", "Delete" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the chosen item's index: 0 is Rename, which hands over to the name
				// dialog and skips the reload, and 1 is Delete.
				if (which == 0)
				{
					showNameDialog(playlist);
					return;
				}
				try
				{
					// A failed delete is only printed; the list is reloaded regardless, so the
					// screen shows whatever PlayerUtils still returns.
					PlayerUtils.deletePlaylist(getActivity(), Integer.parseInt(playlist.getPlaylistID()));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				loadPlaylists();
			}
		});
		builder.show();
	}

	// Asks for a name: a new playlist when playlist is null, else the playlist's new name
	void showNameDialog(final PlaylistModel playlist)
	{
		final EditText edtName = new EditText(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(playlist == null ? "Create Playlist" : "Rename Playlist");
		if (playlist != null)
			edtName.setText(playlist.getPlaylistName());
		builder.setView(edtName);
		builder.setNegativeButton("cancel", null);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = edtName.getText().toString().trim();
				// An empty or all-space name closes the dialog with no write and no reload.
				if (name.length() == 0)
					return;
				try
				{
					// A new playlist is written with a null song list; a rename passes the parsed
					// id and the trimmed name.
					if (playlist == null)
						PlayerUtils.writePlaylist(getActivity(), name, null);
					else
						PlayerUtils.renamePlaylist(getActivity(), Integer.parseInt(playlist.getPlaylistID()), name);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				loadPlaylists();
			}
		});
		builder.show();
	}

	class PlaylistAdapter extends BaseAdapter
	{
		/**
		 * A full, unfiltered copy taken when the adapter is built; filter rebuilds listPlaylist
		 * from it, so a new adapter is needed whenever the data changes, as loadPlaylists
		 * provides.
		 */
		ArrayList<PlaylistModel> listAdapter = new ArrayList<PlaylistModel>();

		public PlaylistAdapter()
		{
			listAdapter.addAll(listPlaylist);
		}

		@Override
		public int getCount()
		{
			return listPlaylist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listPlaylist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the artist row layout and its txtArtistName view for the playlist name;
			// convertView is not recycled.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.artist_list_item, null);
			TextView txtPlaylistName = (TextView) view.findViewById(R.id.txtArtistName);
			txtPlaylistName.setText(listPlaylist.get(position).getPlaylistName());
			return view;
		}

		// Rebuilds the shown list from the full copy, keeping names that contain the text
		public void filter(String charText)
		{
			// Both sides are lowercased with the default locale, so "Rock" matches the query "ro";
			// an empty query restores every playlist in its original order.
			charText = charText.toLowerCase(Locale.getDefault());
			listPlaylist.clear();
			if (charText.length() == 0)
			{
				listPlaylist.addAll(listAdapter);
			} else
			{
				for (PlaylistModel si : listAdapter)
				{
					if (si.getPlaylistName().toLowerCase(Locale.getDefault()).contains(charText))
					{
						listPlaylist.add(si);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	private void initializeView(View v)
	{
		lstPlaylistview = (ListView) v.findViewById(R.id.lstPlaylist);
		playlistPlayerSkin = (ImageView) v.findViewById(R.id.playlistPlayerSkin);
		edtPlaylistSearch = (EditText) v.findViewById(R.id.edtPlaylistSearch);
		imgAddPlaylist = (ImageView) v.findViewById(R.id.imgAddPlaylist);
	}

	/**
	 * Each call flips the search box between shown and gone; clearing the text fires the watcher,
	 * which calls filter("") and restores the full list.
	 */
	public void setEditTextVisibility()
	{
		edtPlaylistSearch.setHint("Search Playlist");
		edtPlaylistSearch.setText("");
		if (edtPlaylistSearch.getVisibility() == View.GONE)
			edtPlaylistSearch.setVisibility(View.VISIBLE);
		else
			edtPlaylistSearch.setVisibility(View.GONE);
	}
}
