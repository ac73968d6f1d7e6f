package tw.com.melvono.singularsdk.lib2;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RecordHandler extends Handler
{
	RecordHandler(MainRecorder recorder)
	{
		// A weak reference avoids holding the recorder; handleMessage ignores messages once
		// it has been collected.
		recorderRef = new WeakReference(recorder);
	}

	@Override
	public final void handleMessage(Message message)
	{
		MainRecorder recorder = (MainRecorder) recorderRef.get();
		if (recorder == null)
		{
			return;
		}
		recorder.dataListener.onDataReceived();
	}

	private WeakReference recorderRef;
}
