/*
 * Builds a list of distinct folders that contain songs and opens that folder's songs when a row is
 * tapped. It takes every song URL from PlayerUtils and splits it on "/". It derives the parent
 * folder name plus the path before it, then adds one FolderModel per distinct name-and-path pair.
 * FolderAdapter shows folderlist and filters it in place from a snapshot. The click handler joins
 * path, name and "/" into the folderpath argument for FolderMusicFragment.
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

public class FolderFragment extends Fragment
{
	ListView lstFolderList;
	FolderAdapter adpter;
	EditText edtFolderSearch;
	ImageView folderPlayerSkin;

	ArrayList<SongModel> songList;
	/**
	 * Created with the fragment, so entries already present from an earlier view are kept, and the
	 * duplicate check below skips them.
	 */
	ArrayList<FolderModel> folderlist = new ArrayList<FolderModel>();

	public FolderFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_fragment, null);
		initializeView(view);
		PlayerMainActivity.headerText.setText(getResources().getString(R.string.folder));

		try
		{
			songList = PlayerUtils.getAllSongList(getActivity(), -1);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if (songList != null && songList.size() > 0)
		{
			for (int i = 0; i < songList.size(); i++)
			{
				// split drops trailing empty pieces but keeps a leading "" for absolute paths. For
				// example, "/storage/emulated/0/Music/a.mp3" gives 6 pieces, and the parent is
				// piece 4, "Music".
				int spl = songList.get(i).getSongUrl().split("/").length;

				// Parent folder of the song file and the path leading up to it
				String rootFolder = songList.get(i).getSongUrl().split("/")[spl > 1 ? (spl - 2) : 0];
				String rootFolderPath="";
				
				
				if (spl > 1)
				{
					// Joins pieces 0 to spl-3, each followed by "/". For the example above, this
					// builds "/" + "storage/" + "emulated/" + "0/" = "/storage/emulated/0/".
					for (int k = 0; k < spl - 2; k++)
					{
						rootFolderPath=rootFolderPath+songList.get(i).getSongUrl().split("/")[k]+"/";
					}
				} else
					rootFolderPath=songList.get(i).getSongUrl().split("/")[0]+"/";
				
				System.out.println(rootFolderPath);

				// Linear scan, so building the list costs songs × folders comparisons. Two folders
				// match only if both name and path are equal, so same-named folders in different
				// places stay separate.
				boolean isInList = false;
				for (int j = 0; j < folderlist.size(); j++)
				{
					if (folderlist.get(j).getRootFolderName().equals(rootFolder) && folderlist.get(j).getRootFolderPath().equals(rootFolderPath))
					{
						isInList=true;
						break;
					} else
						isInList = false;
				}
				if (!isInList)
				{
					folderlist.add(new FolderModel(rootFolder, rootFolderPath));
				}
			}

		}

		// folderlist is never null, so this depends only on whether an adapter already exists.
		if (adpter == null && folderlist != null)
		{
			adpter = new FolderAdapter(folderlist);
			lstFolderList.setAdapter(adpter);
		} else
		{
			lstFolderList.setAdapter(adpter);
		}

		if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(folderPlayerSkin);

		lstFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Bundle b=new Bundle();
				// Rebuilds the folder's full path with a trailing slash, for example
				// "/storage/emulated/0/Music/".
				b.putString("folderpath", folderlist.get(position).getRootFolderPath()+folderlist.get(position).getRootFolderName()+"/");
				System.out.println(folderlist.get(position).getRootFolderPath()+folderlist.get(position).getRootFolderName()+"/");
				FolderMusicFragment allMusic = new FolderMusicFragment();
				allMusic.setArguments(b);
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, allMusic, "FolderMusicFragment").commit();
				
			}
		});

		edtFolderSearch.addTextChangedListener(new TextWatcher() {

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

	class FolderAdapter extends BaseAdapter
	{

		ArrayList<FolderModel> listAdapter = new ArrayList<FolderModel>();

		@SuppressWarnings("unchecked")
		public FolderAdapter(ArrayList<FolderModel> list)
		{
			// Snapshots folderlist as the unfiltered master copy used by filter.
			listAdapter.addAll(folderlist);
		}

		@Override
		public int getCount()
		{
			return folderlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return folderlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the artist row layout: the image is replaced by a folder icon, and the second
			// text line shows the parent path.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.artist_list_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.img_artist);
			TextView txtFolderName = (TextView) view.findViewById(R.id.txtArtistName);
			TextView txtNoofSongs = (TextView) view.findViewById(R.id.txtNoofAlbums);
			img.setImageResource(R.drawable.folder_blankart);
			txtFolderName.setText(folderlist.get(position).getRootFolderName());
			System.out.println(folderlist.get(position).getRootFolderName());
			txtNoofSongs.setText(folderlist.get(position).getRootFolderPath());
			return view;
		}

		// Rebuilds the shown list from the full copy, keeping folder names that contain the text
		public void filter(String charText)
		{
			charText = charText.toLowerCase(Locale.getDefault());
			// Clears the shown list and refills it from listAdapter, keeping folders whose
			// lowercased name contains the lowercased text; empty text restores all of them.
			folderlist.clear();
			if (charText.length() == 0)
			{
				folderlist.addAll(listAdapter);

			} else
			{
				for (FolderModel si : listAdapter)
				{
					if (si.getRootFolderName().toLowerCase(Locale.getDefault())
							.contains(charText))
					{
						folderlist.add(si);
					}
				}

			}
			notifyDataSetChanged();
		}
	}

	private void initializeView(View v)
	{
		lstFolderList = (ListView) v.findViewById(R.id.lstFolderList);
		folderPlayerSkin = (ImageView) v.findViewById(R.id.folderPlayerSkin);
		edtFolderSearch = (EditText) v.findViewById(R.id.edtFolderSearch);
	}

	public void setEditTextVisibility()
	{
		edtFolderSearch.setHint("Search Folder");
		// Clearing the text triggers the watcher, so the full folder list returns before the box
		// is toggled.
		edtFolderSearch.setText("");
		if (edtFolderSearch.getVisibility() == View.GONE)
			edtFolderSearch.setVisibility(View.VISIBLE);
		else
			edtFolderSearch.setVisibility(View.GONE);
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
