/*
 * Relays headset plug broadcasts to the SingularLib command listener: state 0 becomes
 * onHeadsetUnplug and state 1 becomes onHeadsetPlugged.
 */
package tw.com.melvono.singularsdk.lib2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class HeadsetReceiver extends BroadcastReceiver
{
	HeadsetReceiver(SingularLib singularlib)
	{
		lib = singularlib;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String mAction = intent.getAction();

		if (mAction.equals("android.intent.action.HEADSET_PLUG"))
		{
			// A missing state extra reads as -1 and falls into the default branch, which only logs
			// when debugging is on.
			switch (intent.getIntExtra("state", -1))
			{
				case 0:
					// Each callback is skipped while the library has no listener.
					if (lib.commandListener != null)
						lib.commandListener.onHeadsetUnplug();
					break;

				case 1:
					if (lib.commandListener != null)
						lib.commandListener.onHeadsetPlugged();
					break;

				default:
					if (SingularLib.debugEnabled)
						Log.d("JsLib", "No idea what the headset state is...");
			}
		}
	}

	private SingularLib lib;
}
