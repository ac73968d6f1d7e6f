package tw.com.melvono.singularsdk.lib2;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RecordHandler extends Handler
{
	RecordHandler(MainRecorder recorder)
	{
		// A weak reference avoids holding the recorder; handleMessage assumes it is still
		// reachable.
		recorderRef = new WeakReference(recorder);
	}

	@Override
	public final void handleMessage(Message message)
	{
		MainRecorder recorder = (MainRecorder) recorderRef.get();
		recorder.dataListener.onDataReceived();
	}

	private WeakReference recorderRef;
}
