/*
 * Backs up and restores game save bytes over HTTP, at a URL made of the cb_server string resource
 * plus a random per-install ID kept in private preferences. The public HEAD check, GET download
 * and PUT upload all go through request, which does the network work on the executor and then
 * hands the status and body back on the UI thread. A HEAD result always reaches the caller's
 * callback. For GET and PUT, a status outside 2xx shows an error dialog; success runs the reply
 * and then finishes the activity.
 */
package jp.syronor.backup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class CloudBackup {
	public interface CloudBackupInterface {
		byte[] getSaveData();
		void setSaveData(byte[] data);
	}

	public static CloudBackupInterface cbInterface;

	/**
	 * Not final: the test swaps in Runnable::run so that requests run inline on the calling
	 * thread.
	 */
	static Executor executor = Executors.newCachedThreadPool();

	public static class ServerResponseDeviceChange implements java.io.Serializable {
	}

	public static abstract class CheckServerSaveCallback {
		abstract void callback(boolean serverSave, int errorCode, ServerResponseDeviceChange serverResponse);
	}

	/**
	 * The ID is created on the first call. apply writes to disk later, but it updates the
	 * in-memory preferences at once, so the getString below already sees the new value.
	 */
	public static String getSyronorID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("cloud_backup", Context.MODE_PRIVATE);
		if (!prefs.contains("id"))
			prefs.edit().putString("id", UUID.randomUUID().toString()).apply();
		return prefs.getString("id", null);
	}

	/**
	 * Clearing removes the ID, so the next getSyronorID call makes a fresh one.
	 */
	public static void logout(Context context) {
		context.getSharedPreferences("cloud_backup", Context.MODE_PRIVATE).edit().clear().apply();
	}

	public static void checkDeviceChangeSave(FragmentActivity activity, CheckServerSaveCallback callback) {
		// errorCode is 0 for any real HTTP status (404 gives 0) and -1 when no response arrived;
		// serverSave is true only for 200.
		request(activity, "HEAD", null, (status, data) -> callback.callback(status == HttpURLConnection.HTTP_OK, Math.min(status, 0), new ServerResponseDeviceChange()));
	}

	public static void startDownload(FragmentActivity activity, CloudBackupInterface cbInterface, ServerResponseDeviceChange serverResponse) {
		request(activity, "GET", null, (status, data) -> cbInterface.setSaveData(data));
	}

	public static void startUpload(FragmentActivity activity, CloudBackupInterface cbInterface) {
		// The save data is read here on the caller's thread, before the request is queued.
		request(activity, "PUT", cbInterface.getSaveData(), (status, data) -> {});
	}

	// Status -1: no server.
	private static void request(FragmentActivity activity, String method, byte[] body, BiConsumer<Integer, byte[]> reply) {
		executor.execute(() -> {
			// -1 survives only if the request fails before a status is read. For a 404,
			// getResponseCode sets the status and then getInputStream throws, so data stays null
			// but the status is kept.
			int status = -1;
			byte[] data = null;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(activity.getString(R.string.cb_server) + getSyronorID(activity)).openConnection();
				con.setRequestMethod(method);
				if (body != null) {
					con.setDoOutput(true);
					con.getOutputStream().write(body);
				}
				status = con.getResponseCode();
				data = con.getInputStream().readAllBytes();
			} catch (Exception e) {
			}
			// Copied into effectively final locals so the UI-thread lambda can capture them.
			int code = status;
			byte[] result = data;
			activity.runOnUiThread(() -> {
				if (method.equals("HEAD"))
					reply.accept(code, result);
				else if (code / 100 != 2)
					SyronorDialogFragment.showDialog(CloudBackupActivity.DIALOG_ERROR, activity.getString(R.string.cb_offline), activity);
				else {
					reply.accept(code, result);
					// Success closes the screen after the reply has run.
					activity.finish();
				}
			});
		});
	}
}
