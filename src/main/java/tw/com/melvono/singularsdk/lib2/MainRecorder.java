/*
 * Turns recorded bit strings into hex commands. RecordTask reads the microphone, converts samples
 * to a 0/1 string and hands it to pushData. Once the end code and tail appear, decodeFrames finds
 * a sync run followed by a frame, decodes it into commandBuffer, and posts a message so
 * RecordHandler calls the DataListener on the handler's thread. The listener then reads and clears
 * the buffer with getCommand and clearCommand, which share the monitor that pushData uses. Call
 * init before startRecord; stopRecord ends the task, and recording again needs a new init.
 */
package tw.com.melvono.singularsdk.lib2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.melvono.singularsdk.lib2.interfaces.DataListener;
import tw.com.melvono.singularsdk.lib2.util.Util;

public class MainRecorder
{
	public static final String SYNC_MODE_NEGATIVE = "10";
	public static final String SYNC_MODE_POSITIVE = "01";

	static boolean debugEnabled = false;
	/**
	 * Computed once at construction from the static sample rate; it sizes the AudioRecord,
	 * sampleBuffer and each read.
	 */
	final int bufferSize = AudioRecord.getMinBufferSize(MainPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	private String bitMode = SYNC_MODE_POSITIVE;
	private String startCode = SYNC_MODE_NEGATIVE;
	private String endCode = SYNC_MODE_POSITIVE;
	private String endTail = "111";

	private String framePattern = startCode + "(.*?)" + endCode + endTail;
	private int syncCount = 80;
	private String syncPattern = "0101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101" + framePattern;

	/**
	 * RecordTask ignores samples whose magnitude is below this, and lowers it to 1000 on some
	 * devices.
	 */
	short amplitudeRange = 2000;
	private short centerLevel = 0;
	/**
	 * At a sign change, a run whose length lies within this distance of 5 samples still counts as
	 * a bit.
	 */
	int tolerance = 2;
	private StringBuilder pendingData = new StringBuilder();
	DataListener dataListener = null;
	private StringBuilder commandBuffer = null;
	short[] sampleBuffer = new short[bufferSize];

	AudioRecord audioRecord = null;
	private RecordTask recordTask = null;
	private boolean tracking = false;
	/**
	 * The Handler binds to the constructing thread's Looper, so the recorder must be built on a
	 * thread that has one, such as the main thread.
	 */
	private RecordHandler handler = new RecordHandler(this);

	public MainRecorder(DataListener dataListener)
	{
		this.dataListener = dataListener;
		commandBuffer = new StringBuilder();
	}

	/**
	 * Only the first match is used. The payload is rebuilt with its start and end codes and cut
	 * into 20-character pieces. A piece counts only if it begins with startCode and ends with
	 * endCode; its inner 16 characters are decoded with bitMode and appended as hex. Pieces
	 * shorter than 4 are skipped, and a piece that fails to decode is skipped without stopping the
	 * rest.
	 */
	private void decodeFrames(String s)
	{
		Matcher matcher = Pattern.compile(syncPattern).matcher(s);
		if (!matcher.find())
		{
			return;
		}

		s = new String(startCode + matcher.group(1) + endCode);

		// the payload is split into 20-bit chunks, each framed by the start and end codes
		for (int i = 0; i < s.length(); i += 20)
		{

			String temp = null;
			try
			{
				temp = s.substring(i, i + 20);
			}
			catch (IndexOutOfBoundsException e)
			{
				temp = s.substring(i, s.length());
			}
			if (temp.length() < 4)
			{
				continue;
			}

			String start = temp.substring(0, 2);
			String end = temp.substring(temp.length() - 2, temp.length());

			if (startCode.equals(start) && endCode.equals(end))
			{
				temp = temp.substring(2, temp.length() - 2);
				try
				{
					String byteString = Util.manchesterToBin(temp, bitMode);
					commandBuffer.append(Util.binaryToHex(byteString));
				}
				catch (StringIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
			}
		}

		// The listener is notified whenever the pattern matched, even if no piece decoded.
		handler.sendEmptyMessage(0);
	}

	public synchronized void clearCommand()
	{
		commandBuffer.delete(0, commandBuffer.length());
	}

	public String getBitMode()
	{
		return bitMode;
	}

	public synchronized String getCommand()
	{
		// Returned in upper case; the buffer keeps growing until clearCommand is called.
		return commandBuffer.toString().toUpperCase();
	}

	public int getSyncCount()
	{
		return syncCount;
	}

	public short getVRange()
	{
		return amplitudeRange;
	}

	/**
	 * On failure audioRecord may still be null, so its release can throw; that exception is caught
	 * and false is returned.
	 */
	public boolean init()
	{
		boolean flag;
		try
		{
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, MainPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			recordTask = new RecordTask(this);
			flag = true;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			try
			{
				audioRecord.release();
			}
			catch (Exception exception1)
			{
				exception1.printStackTrace();
			}
			flag = false;
		}
		return flag;
	}

	public boolean isRecording()
	{
		return recordTask != null && recordTask.isStarted() && recordTask.isRunning();
	}

	public synchronized void pushData(String s)
	{
		// Empty reads are ignored. Once the end code plus tail appears anywhere in the pending
		// bits, all of them are decoded and then discarded, whether they matched or not.
		if (!s.equals(""))
		{
			pendingData.append(s);
			if (pendingData.indexOf(new String(endCode + endTail)) != -1)
			{
				decodeFrames(pendingData.toString());
				pendingData.delete(0, pendingData.length());
			}
		}
	}

	/**
	 * Positive mode uses start 10, end 01 and tail 111; negative mode uses start 01, end 10 and
	 * tail 000. Any other value keeps the old codes. The sync run is then rebuilt for 80 pairs,
	 * and pushData and decodeFrames use the new codes from then on.
	 */
	public void setBitMode(String s)
	{
		this.bitMode = s;
		if (SYNC_MODE_POSITIVE.equals(s))
		{
			startCode = SYNC_MODE_NEGATIVE;
			endCode = SYNC_MODE_POSITIVE;
			endTail = "111";
			framePattern = startCode + "(.*?)" + endCode + endTail;
			syncPattern = "";
		}
		if (SYNC_MODE_NEGATIVE.equals(s))
		{
			startCode = SYNC_MODE_POSITIVE;
			endCode = SYNC_MODE_NEGATIVE;
			endTail = "000";
			framePattern = startCode + "(.*?)" + endCode + endTail;
		}
		setSyncCount(80);
	}

	/**
	 * Builds the sync part of the pattern as i copies of the current bit mode: with i = 3 in
	 * positive mode it is 010101 followed by the frame pattern. If the mode is neither value, the
	 * sync part is empty.
	 */
	public void setSyncCount(int i)
	{
		String s = "";
		if (SYNC_MODE_POSITIVE.equals(bitMode))
		{
			int j = 0;
			do
			{
				if (j >= i)
				{
					break;
				}

				s = s + SYNC_MODE_POSITIVE;
				j++;
			}
			while (true);
		}
		if (SYNC_MODE_NEGATIVE.equals(bitMode))
		{
			int ji = 0;
			do
			{
				if (ji >= i)
				{
					break;
				}

				s = s + SYNC_MODE_NEGATIVE;
				ji++;
			}
			while (true);
		}
		syncPattern = s + framePattern;
	}

	public void setTracking(boolean flag)
	{
		tracking = flag;
	}

	public void setVRange(short vRange)
	{
		amplitudeRange = vRange;
	}

	public void startRecord()
	{
		if (recordTask != null)
		{
			// Does nothing before a successful init.
			new Thread(recordTask).start();
		}
	}

	public void stopRecord()
	{
		if (recordTask != null)
		{
			// Clears the task's running flag; the loop then stops and releases the AudioRecord
			// before its next read.
			recordTask.stop(false);
		}
	}
}
