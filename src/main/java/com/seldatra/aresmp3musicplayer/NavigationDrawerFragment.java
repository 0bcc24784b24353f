/*
 * Builds the drawer menu as a plain list of ten labels and reports each tap by position to the
 * hosting activity. onAttach casts that activity to NavigationDrawerCallbacks, so an activity that
 * does not implement it fails there. setUp must run before the first tap, because the click
 * handler closes the drawer through the DrawerLayout and container view that setUp stores.
 */
package com.seldatra.aresmp3musicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NavigationDrawerFragment extends Fragment
{
	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	public NavigationDrawerFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListView lstDrawer = (ListView) inflater.inflate(R.layout.navigation_drawer, container, false);
		// The array order fixes the positions the activity receives: 0 is the allSong label and 9
		// is "Exit".
		String[] items = { getString(R.string.allSong), getString(R.string.artist), getString(R.string.albums),
				getString(R.string.folder), getString(R.string.playlist), getString(R.string.player_skin),
				getString(R.string.setting), getString(R.string.more_app), "Rate Us", "Exit" };
		lstDrawer.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		lstDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer starts closing before the callback, whatever the activity then does
				// with the position.
				mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return lstDrawer;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout)
	{
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public static interface NavigationDrawerCallbacks
	{
		void onNavigationDrawerItemSelected(int position);
	}
}
