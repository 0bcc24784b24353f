/*
 * Pauses the stream player when the phone starts ringing and acts again when the call ends. On
 * RINGING, if StreamService.stream is playing, it sets callRinging and sends ACTION_PAUSE to
 * StreamService. On IDLE after such a ring, it sends the same command once more and clears the
 * flag.
 */
package com.seldatra.aresmp3musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver
{
	Context context;
	TelephonyManager telManager;
	/**
	 * Static so the flag outlives this receiver instance and reaches the later IDLE broadcast.
	 */
	static boolean callRinging = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context=context;
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		System.out.println("Call state " + state);
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			String incomngNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
			System.out.println("Incomming Number :...." + incomngNumber);
		}
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
		{
			System.out.println("Ringing statte");
			// The flag is set only when music was actually playing, so a call during silence
			// leaves the player alone on hang-up.
			if (StreamService.stream!=null && StreamService.stream.isPlaying())
			{
				callRinging = true;
				PlayerMainActivity.status = "play_pause";
				Intent in=new Intent(context, StreamService.class);
				in.putExtra("cmd",StreamService.ACTION_PAUSE);
				context.startService(in);
				
			}

		} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
		{
			
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
		{
			if (callRinging)
			{
				System.out.println("call idel state");
				if (StreamService.stream != null)
				{
					// The command is sent only if status still holds the value written at ringing;
					// OFFHOOK changes nothing in between.
					if (PlayerMainActivity.status == "play_pause")
					{
						PlayerMainActivity.status = "play_pause";
						Intent in=new Intent(context, StreamService.class);
						in.putExtra("cmd",StreamService.ACTION_PAUSE);
						context.startService(in);
					}
				}
				callRinging = false;
			}
		}

	}

}
