/*
 * Shows AnshinFragment's dialog when the screen is created, then acts on positive clicks from
 * SyronorDialogFragment dialogs. Either upload confirmation uploads the save of the static
 * cbInterface, and a logout confirmation forgets the account ID and closes the screen.
 */
package jp.syronor.backup;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class CloudBackupActivity extends FragmentActivity implements SyronorDialogFragment.SyronorDialogListener {
	public static final int DIALOG_CONFIRM_UPLOAD = 1, DIALOG_CONFIRM_UPLOAD_REWRITE = 2, DIALOG_LOGOUT = 3, DIALOG_ERROR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnshinFragment.showDialog(this);
	}

	public void close() {
		finish();
	}

	@Override
	public void onDialogClick(int id, int which) {
		// Negative clicks, and any button other than the positive one, are ignored.
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;
		if (id == DIALOG_CONFIRM_UPLOAD || id == DIALOG_CONFIRM_UPLOAD_REWRITE)
			CloudBackup.startUpload(this, CloudBackup.cbInterface);
		else if (id == DIALOG_LOGOUT) {
			CloudBackup.logout(this);
			close();
		}
	}
}
