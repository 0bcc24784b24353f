/*
 * The whole screen is a single check box inflated from setting_fragment. It starts from the stored
 * shake setting and writes each change straight back through Constant.setShakeOnOff, with no
 * separate save step.
 */
package com.seldatra.aresmp3musicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingFragment extends Fragment
{
	public SettingFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout's root view must be a CheckBox, or this cast fails.
		CheckBox chkShake = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.setting_fragment, null);
		chkShake.setChecked(Constant.getShakeOnOff(getActivity()));
		chkShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Constant.setShakeOnOff(getActivity(), isChecked);
			}
		});
		return chkShake;
	}
}
