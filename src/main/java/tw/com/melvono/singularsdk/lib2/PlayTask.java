/*
 * Plays one sample array on a fresh AudioTrack. A single static lock serializes every PlayTask, so
 * a newer task waits its turn, then stops and releases the previous track before creating its own.
 * The track is left in place after the write and is released by the next task or by stopPlay.
 */
package tw.com.melvono.singularsdk.lib2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

final class PlayTask implements Runnable
{
	PlayTask(MainPlayer player, short[] smpl)
	{
		this.player = player;
		samples = null;
		samples = smpl;
	}

	@Override
	public final void run()
	{
		synchronized (PLAY_LOCK)
		{
			if (player.audioTrack != null)
			{
				player.stopPlay();
			}
			player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
			 MainPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
			 AudioFormat.ENCODING_PCM_16BIT, player.bufferSize,
			 AudioTrack.MODE_STREAM);
			// setVolumeMax returns false without a track, so it must come after the track is
			// created.
			player.setVolumeMax();
			SystemClock.sleep(50L);
			player.audioTrack.play();
			int len = player.audioTrack.write(samples, 0, player.bufferSize);
			if (MainPlayer.debugEnabled)
			{
				Log.d("JsLib", "Short sent: " + len);
			}
			player.audioTrack.flush();
		}
	}

	private static final Object PLAY_LOCK = new Object();
	private MainPlayer player;
	private short[] samples;
}
