/*
 * Sends hex commands as audio. play appends a CRC when asked, turns the hex into bytes, and Util
 * helpers build a sample array that a PlayTask writes to an AudioTrack on a new thread. A sequence
 * set with play(String[]) is sent one command per onBoardReadyReceiveNext call, wrapping back to
 * the first. SAMPLE_RATE is static, so setSampleRate affects every player and any recorder created
 * or initialised afterwards.
 */
package tw.com.melvono.singularsdk.lib2;

import android.media.AudioFormat;
import android.media.AudioTrack;

import tw.com.melvono.singularsdk.lib2.interfaces.NextListener;
import tw.com.melvono.singularsdk.lib2.util.Commands;
import tw.com.melvono.singularsdk.lib2.util.Util;

public class MainPlayer implements NextListener
{
	public static final int FREQUENCY_MODE_11 = 11025;
	public static final int FREQUENCY_MODE_22 = 22050;
	public static final int FREQUENCY_MODE_44 = 44100;

	static boolean debugEnabled = false;
	public static int SAMPLE_RATE = FREQUENCY_MODE_44;

	private int commandIndex = 0;
	private String[] commands = null;

	int bufferSize = 0;
	AudioTrack audioTrack = null;

	public MainPlayer()
	{
		bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// Quadruples the platform minimum, which is given in bytes, for the stream track.
		bufferSize <<= 2;
		// round the buffer size up to a multiple of four
		int quarter = bufferSize / 4;
		bufferSize = (bufferSize % 4 > 0 ? quarter + 1 : quarter) << 2;
	}

	private void playBytes(byte[] buffer)
	{
		short[] generatedSnd = Util.wrapToShortSquareWave(
		 Util.addManchesterSyncCode(Util.manchesterEncodeToString(buffer)), bufferSize);
		new Thread(new PlayTask(this, generatedSnd)).start();
	}

	/**
	 * Requires play(String[]) to have set commands first. With three commands, sending index 2
	 * moves the index to 3, which wraps to 0.
	 */
	private void playNextCommand()
	{
		play(commands[commandIndex], true);
		commandIndex++;
		commandIndex = commandIndex >= commands.length ? 0 : commandIndex;
	}

	public int getSampleRate()
	{
		return SAMPLE_RATE;
	}

	@Override
	public void onBoardReadyReceiveNext()
	{
		playNextCommand();
	}

	@Override
	public void onSDKReadyReceiveNext()
	{
		// Asks the board for its next data, always with a CRC.
		play(Commands.COMMAND_PLEASE_SEND_NEXT, true);
	}

	public void play(String command, boolean withCRC)
	{
		command = withCRC ? Util.getCommandCRC(command) : command;
		byte[] inputChannel = Util.hexStringToByteArray(command);
		playBytes(inputChannel);
	}

	public void play(String[] commands)
	{
		this.commands = commands;
		commandIndex = 0;
		playNextCommand();
	}

	public void setSampleRate(int sampleRate)
	{
		SAMPLE_RATE = sampleRate;
	}

	public boolean setVolumeMax()
	{
		// Returns false when no track exists yet or when setting the volume throws.
		if (audioTrack != null)
		{
			try
			{
				audioTrack.setStereoVolume(1.0F, 1.0F);
				return true;
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public void stopPlay()
	{
		try
		{
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}
}
