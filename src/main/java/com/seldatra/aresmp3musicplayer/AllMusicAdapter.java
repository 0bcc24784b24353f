/*
 * Backs a song list, showing each song's name and artist and filtering the shown songs by name.
 * The adapter shows the caller's list directly and keeps its own copy of the starting songs.
 * filter() clears the caller's list and refills it from that copy, so the caller sees the filtered
 * contents too.
 */
package com.seldatra.aresmp3musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class AllMusicAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * This is the caller's list, and filter() changes it in place.
	 */
	ArrayList<SongModel> listSongs ;
	/**
	 * A copy of all songs taken at construction, used as the source for every filter pass.
	 */
	ArrayList<SongModel> listAdapter;
	public AllMusicAdapter(Context ctx,ArrayList<SongModel> list ){
		context = ctx;
	    listSongs = list;
	    listAdapter= new ArrayList<SongModel>();
	    listAdapter.addAll(listSongs);
	}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row. The art image view is found but left as the layout sets
		// it.
		View view = LayoutInflater.from(context).inflate(R.layout.all_song_listitem, null);
		ImageView imgSongArt = (ImageView)view.findViewById(R.id.img_list_all);
		TextView txtTitle = (TextView)view.findViewById(R.id.txtSongTitle);
		TextView txtArtist = (TextView)view.findViewById(R.id.txtArtistTitle);
		
		txtTitle.setText(listSongs.get(position).getSongName());
		txtArtist.setText(listSongs.get(position).getSongArtistName());
		return view;
	}
	
	
	// Filters the shown songs by name
    public void filter(String charText) {
        // The match is a case-insensitive substring test on the song name in the default locale,
        // so "love" keeps "Lovely Day".
        charText = charText.toLowerCase(Locale.getDefault());
        listSongs.clear();
        if (charText.length() == 0) {
            listSongs.addAll(listAdapter);
        } 
        else
        {
            for (SongModel si : listAdapter)
            {
                if (si.getSongName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    listSongs.add(si);
                }
            }
        }
        notifyDataSetChanged();
    }

	
}
