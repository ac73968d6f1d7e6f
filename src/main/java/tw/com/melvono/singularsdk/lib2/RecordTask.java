/*
 * Runs on its own thread to turn microphone samples into a string of bits for MainRecorder. It
 * starts the recorder's AudioRecord, then repeatedly reads a buffer, decodes sign runs into bits
 * and pushes each non-empty result to pushData. When stop clears running, it stops and releases
 * the AudioRecord.
 */
package tw.com.melvono.singularsdk.lib2;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;

final class RecordTask implements Runnable
{
	RecordTask(MainRecorder recorder)
	{
		super();
		this.recorder = recorder;
		started = false;
		running = true;
	}

	public final void stop(boolean flag)
	{
		running = false;
	}

	public final boolean isStarted()
	{
		return started;
	}

	public final boolean isRunning()
	{
		return running;
	}

	@Override
	public final void run()
	{
		// The run state lives outside the read loop, so a run split across two reads continues.
		int m = 0;
		int currBit = 0;
		short sVal = 0;
		int i = 0;
		StringBuilder stringbuilder = new StringBuilder();

		// these devices record with a lower level, so the threshold is lowered
		if (!Build.MODEL.equalsIgnoreCase("SHV-E270L") && !Build.MODEL.equalsIgnoreCase("SHV-E270K") && !Build.MODEL.equalsIgnoreCase("SHV-E270S") && !Build.MODEL.equalsIgnoreCase("Hol-T00") && !Build.MODEL.equalsIgnoreCase("vivo Y13") && !Build.MODEL.equalsIgnoreCase("vivo X3t") && !Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00") && !Build.MODEL.equalsIgnoreCase("ZTE M901C") && !Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e") && !Build.MODEL.equalsIgnoreCase("XM50t"));
		else
			recorder.amplitudeRange = 1000;

		if (MainRecorder.debugEnabled)
			Log.d("JsLib", "Recorder starting...");

		try
		{
			SystemClock.sleep(10L);
			recorder.audioRecord.startRecording();
			started = true;
		}
		catch (Exception exception)
		{
			// On failure started stays false, the AudioRecord is released and cleared, and run
			// returns without reading.
			exception.printStackTrace();
			started = false;
			if (recorder.audioRecord != null)
			{
				recorder.audioRecord.release();
				recorder.audioRecord = null;
			}
			if (MainRecorder.debugEnabled)
				Log.d("JsLib", "Unable to start recorder !");
		}

		if (started)
		{
			if (MainRecorder.debugEnabled)
				Log.d("JsLib", "Recorder started.");

			do
			{
				if (!running)
				{
					if (recorder.audioRecord != null)
					{
						recorder.audioRecord.stop();
						recorder.audioRecord.release();
						recorder.audioRecord = null;
					}
					break;
				}

				Arrays.fill(recorder.sampleBuffer, (short) 0);
				stringbuilder.delete(0, stringbuilder.length());
				int j = recorder.audioRecord.read(recorder.sampleBuffer, 0, recorder.bufferSize);

				// a bit lasts about five samples of the same sign; a sign change ends the current bit
				for (int k = 0; k < j; k++)
				{
					sVal = recorder.sampleBuffer[k];
					if (Math.abs(sVal) < recorder.amplitudeRange)
						continue;

					// Quiet samples are skipped; 0 marks a positive sample and 1 a negative one.
					// Example with tolerance 2: five positives append 0 at the fifth sample and
					// reset the count. Three negatives follow; the first finds the count at 0, so
					// nothing is added. A positive then ends the run, and since 3 lies in 3 to 7,
					// a 1 is appended.
					m = sVal >= 0 ? 0 : 1;
					if (m != currBit)
					{
						if (i >= 5 - recorder.tolerance && i <= 5 + recorder.tolerance)
							stringbuilder.append(String.valueOf(currBit));
						currBit = m;
						i = 1;
					}
					else if (++i == 5)
					{
						stringbuilder.append(String.valueOf(currBit));
						i = 0;
					}
				}

				if (stringbuilder.length() > 0)
				{
					recorder.pushData(stringbuilder.toString());
				}

			}
			while (true);
		}
	}

	private MainRecorder recorder;
	private boolean started;
	private boolean running;
}
