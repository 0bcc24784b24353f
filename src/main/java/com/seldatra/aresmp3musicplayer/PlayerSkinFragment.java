/*
 * Lists the files in Constant.SKIN_BG_PATH as a grid of Picasso-loaded thumbnails. A tap stores
 * the chosen file's absolute path as the skin preference, which the list fragments read to load
 * their background. The sorted file array is read once per onCreateView and shared by the click
 * listener and the inner adapter, so positions in both refer to the same file.
 */
package com.seldatra.aresmp3musicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

public class PlayerSkinFragment extends Fragment
{
	GridView gridSkin;
	File[] skinFiles;

	public PlayerSkinFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		gridSkin = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.playerskin_fragment, null);

		// listFiles returns null when the folder is missing or cannot be read; an empty array is
		// used instead, so the grid shows no cells.
		skinFiles = new File(Constant.SKIN_BG_PATH).listFiles();
		if (skinFiles == null)
			skinFiles = new File[0];
		Arrays.sort(skinFiles);
		gridSkin.setAdapter(new SkinAdapter());

		gridSkin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Constant.setSkinPathToPref(getActivity(), skinFiles[position].getAbsolutePath());
				Toast.makeText(getActivity(), "Skin changed", Toast.LENGTH_SHORT).show();
			}
		});
		return gridSkin;
	}

	class SkinAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return skinFiles.length;
		}

		@Override
		public Object getItem(int position)
		{
			return skinFiles[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imgSkin = new ImageView(getActivity());
			// Each cell is a fresh 200 by 300 pixel image view, cropped to fill; convertView is
			// never reused.
			imgSkin.setLayoutParams(new GridView.LayoutParams(200, 300));
			imgSkin.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Picasso.with(getActivity()).load(skinFiles[position]).into(imgSkin);
			return imgSkin;
		}
	}
}
