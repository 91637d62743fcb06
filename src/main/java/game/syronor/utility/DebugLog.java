/*
 * Passes a tag and message straight to Android's debug-level log.
 */
package game.syronor.utility;

import android.util.Log;

public class DebugLog {

	public static void Log(String tag, String log) {
		Log.d(tag, log);
	}
	
}
