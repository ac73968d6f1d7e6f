package tw.com.melvono.singularsdk.lib2.interfaces;

/**
 * Flow control of multi-package commands and replies.
 */
public interface NextListener {

	/** The reader asks for the next package of the command. */
	public void onBoardReadyReceiveNext();

	/** The SDK is ready to receive the next package of the reply. */
	public void onSDKReadyReceiveNext();
}
