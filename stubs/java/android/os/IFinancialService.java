/*
 * Stand-in for android.os.IFinancialService, the terminal vendor's system service ("FinancialService",
 * an AIDL interface of the terminal's ROM that no package registry serves). SystemApi.SetTime_Api sets
 * the terminal clock through it. This machine is no terminal: the stand-in sets nothing, logs so under
 * the tag "FinancialService" and answers false.
 */
package android.os;

import android.util.Log;

public interface IFinancialService {
	boolean setSystemClockVal(long ms) throws RemoteException;

	abstract class Stub implements IFinancialService {
		public static IFinancialService asInterface(IBinder binder) {
			return new Stub() {
				@Override
				public boolean setSystemClockVal(long ms) {
					Log.w("FinancialService", "no terminal clock on this machine, not set to " + ms);
					return false;
				}
			};
		}
	}
}
