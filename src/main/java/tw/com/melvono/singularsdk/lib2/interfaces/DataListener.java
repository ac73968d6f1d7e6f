package tw.com.melvono.singularsdk.lib2.interfaces;

/**
 * Called by the recorder when a reply from the reader has been received.
 */
public interface DataListener {

	public void onDataReceived();
}
