/*
 * Robolectric tests that drive CloudBackupActivity through its dialogs against the local
 * BackupServer, with the test class itself serving as the save-data interface. startServer runs
 * once per class and swaps the executor for Runnable::run, so each request and its UI-thread reply
 * finish within the click that started it. open registers the interface again, launches a fresh
 * activity and returns the newest dialog. Saves sit in a static map on the server, so they are
 * shared by every test in the run.
 */
package jp.syronor.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import game.syronor.utility.DebugLog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import stubs.BackupServer;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupActivityTest implements CloudBackup.CloudBackupInterface {
	byte[] downloaded;
	CloudBackupActivity activity;

	public byte[] getSaveData() {
		return "save".getBytes();
	}

	public void setSaveData(byte[] data) {
		downloaded = data;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		BackupServer.main(null);
		CloudBackup.executor = Runnable::run;
	}

	AlertDialog open() {
		CloudBackup.cbInterface = this;
		activity = Robolectric.setupActivity(CloudBackupActivity.class);
		return getLatestAlertDialog();
	}

	static AlertDialog click(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Runs main-looper work that the click posted, such as fragment transactions that show the
		// next dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return getLatestAlertDialog();
	}

	@Test
	public void dialogOffersDownloadOnlyWithSaveOnServer() {
		// No save is stored for this ID yet, so the download button must be hidden. The test then
		// stores a one-byte save under the same ID and opens the screen again.
		assertFalse(open().findViewById(R.id.cb_anshin_download).isShown());
		BackupServer.saves.put(CloudBackup.getSyronorID(activity), new byte[1]);
		AlertDialog dialog = open();
		assertTrue(dialog.findViewById(R.id.cb_anshin_download).isShown());
		assertEquals("Overwrite backup", ((TextView) dialog.findViewById(R.id.cb_anshin_upload)).getText());
	}

	@Test
	public void downloadHandsServerSaveToGame() {
		// The application context reads the same preferences as the activity, so this save sits
		// under the ID the activity will use.
		BackupServer.saves.put(CloudBackup.getSyronorID(RuntimeEnvironment.getApplication()), "old".getBytes());
		click(open(), R.id.cb_anshin_download);
		assertEquals("old", new String(downloaded));
	}

	@Test
	public void confirmedUploadStoresGameSave() {
		click(open(), R.id.cb_anshin_upload);
		// Checks that the confirmation still works after the activity is re-created, when restored
		// fragments lose any field not kept in their arguments.
		activity.recreate();
		click(getLatestAlertDialog(), android.R.id.button1);
		assertEquals("save", new String(BackupServer.saves.get(CloudBackup.getSyronorID(activity))));
	}

	@Test
	public void confirmedLogoutForgetsAccountId() {
		String id = CloudBackup.getSyronorID(RuntimeEnvironment.getApplication());
		// Presses logout, then the positive button of the dialog that follows.
		click(click(open(), R.id.cb_anshin_logout), android.R.id.button1);
		// After the clear, a new random ID is generated, so it must differ from the old one.
		assertNotEquals(id, CloudBackup.getSyronorID(activity));
	}

	@Test
	public void checkOpensAccountPage() {
		click(open(), R.id.cb_anshin_check);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
				.endsWith("?p_name=jp.syronor.backup&lang=en&kemcoid=" + CloudBackup.getSyronorID(activity)));
	}

	@Test
	public void closeButtonClosesScreen() {
		// button1 is the platform ID of a dialog's positive button.
		click(open(), android.R.id.button1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void debugLogWritesAtDebugPriority() {
		DebugLog.Log("tag", "message");
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("tag").get(0).type);
	}
}
