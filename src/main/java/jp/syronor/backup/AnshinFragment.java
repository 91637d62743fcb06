/*
 * Shows the backup menu dialog over a CloudBackupActivity. The static showDialog first asks
 * CloudBackup whether the server holds a device-change save. Its callback then builds the
 * fragment, storing that flag and the server response in the arguments. onCreateDialog reads those
 * arguments back to choose which buttons appear and what they say. Buttons start a download, open
 * confirmation dialogs answered by the host activity as a SyronorDialogListener, or open a browser
 * page.
 */
package jp.syronor.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

public class AnshinFragment extends DialogFragment{
	/**
	 * Kept as a field so the download button's listener, which runs later, can hand the response
	 * to CloudBackup.startDownload.
	 */
	CloudBackup.ServerResponseDeviceChange serverResponse;
	
	private static final String CHECK_URL =
			"https://www.game-vendor.example/accountid/accountid_check.php";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Needs the arguments bundle written by showDialog, and both keys must match the ones used
		// there.
		final boolean change = bundle.getBoolean("HAS_DEVICE_CHANGE_SAVE");
		serverResponse = (CloudBackup.ServerResponseDeviceChange) bundle.getSerializable("SERVER_RESPONSE");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.cb_anshin, null);
		builder.setView(view);
		// The positive button carries the cancel label. It closes the whole activity when the host
		// is a CloudBackupActivity, and otherwise only dismisses the dialog.
		builder.setPositiveButton(R.string.cb_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		if (getActivity() instanceof CloudBackupActivity)
        			((CloudBackupActivity)getActivity()).close();
        		else
                    dismiss();
            }
        });

		// 機種変利用ボタン
		String text = this.getString(R.string.cb_anshin_devicechange);
		Button btn = view.findViewById(R.id.cb_anshin_download);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the download starts, so it is gone while
                // CloudBackup handles the transfer.
                dismiss();
                // クラウドから機種変データを取得する。
                CloudBackup.startDownload(getActivity(), CloudBackup.cbInterface, serverResponse);
            }
        });
        // Downloading only makes sense when a device-change save exists, and GONE also removes the
        // button from the layout.
        if (!change)
        	btn.setVisibility(View.GONE);

        // セーブデータアップロードボタン
		text = (change) ? this.getString(R.string.cb_anshin_overwrite) : this.getString(R.string.cb_anshin_upload);
		// When a server save exists, uploading replaces it, so the label switches to the overwrite
		// text.
		btn = view.findViewById(R.id.cb_anshin_upload);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// The dialog id tells the activity whether this upload overwrites a server save;
            	// the host activity must implement SyronorDialogListener.
            	DialogFragment dialog = SyronorDialogFragment.dialog((change) ? CloudBackupActivity.DIALOG_CONFIRM_UPLOAD_REWRITE : CloudBackupActivity.DIALOG_CONFIRM_UPLOAD,
            			getString(R.string.cb_upload_confirm_title),
            			getString(R.string.cb_upload_confirm_body),
            			true, (SyronorDialogFragment.SyronorDialogListener) getActivity(), getString(R.string.cb_upload), getString(R.string.cb_cancel), true);
            	SyronorDialogFragment.showDialog(dialog, getActivity());
            }
        });

        // ログアウトボタン
		btn = view.findViewById(R.id.cb_anshin_logout);
		// The logout and check buttons are looked up with null checks, so a layout without them
		// still inflates and works.
		if(btn != null){
	        btn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	        		// The instanceof guard also covers the listener cast on the next line, since
	        		// the host activity is expected to implement SyronorDialogListener.
	        		if (getActivity() instanceof CloudBackupActivity) {
	                    DialogFragment dialog = SyronorDialogFragment.dialog(CloudBackupActivity.DIALOG_LOGOUT,
	                    		getString(R.string.cb_anshin_logout), getString(R.string.cb_anshin_logout_confirm), true, (SyronorDialogFragment.SyronorDialogListener) getActivity());
	                    SyronorDialogFragment.showDialog(dialog, getActivity());
	        		}
	            }
	        });
		}
        
		// ID確認ボタン（ブラウザで確認ページを開く）
		btn = view.findViewById(R.id.cb_anshin_check);
		if(btn != null){
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
	        		if (getActivity() instanceof CloudBackupActivity) {
	        			try {
	        	            Locale locale = Locale.getDefault();
			            	// For example, a Japanese-locale device gets
			            	// "?p_name=<package>&lang=ja" followed by the ID from
			            	// CloudBackup.getSyronorID. Any other language gets lang=en instead.
			            	String url = CHECK_URL + "?p_name=" + getActivity().getPackageName();
			            	if (locale.getLanguage().equals("ja"))
			            		url += "&lang=" + locale.getLanguage();
			            	else
			            		url += "&lang=en";
			            	url += "&kemcoid=" + CloudBackup.getSyronorID(getActivity());

			            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            	// The flags make the browser page open in its own task.
			            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	AnshinFragment.this.startActivity(intent);
	    	        	}
	        			catch(Exception e) {
	        	        	// Any exception here, such as no app able to view the URL, shows the
	        	        	// offline error dialog.
	        	        	SyronorDialogFragment.showDialog(CloudBackupActivity.DIALOG_ERROR,
	        	        			getString(R.string.cb_offline),
	        	        			getActivity());
	        			}
	        		}
				}
			});
		}

		return builder.create();
	}

	public static void showDialog(final CloudBackupActivity activity) {
		// The fragment is only built inside the callback, after the server check returns.
		// errorCode is ignored, so the dialog always appears, shaped only by serverSave.
		CloudBackup.checkDeviceChangeSave(activity, new CloudBackup.CheckServerSaveCallback() {
			@Override
			void callback(boolean serverSave, int errorCode, CloudBackup.ServerResponseDeviceChange serverResponse) {
				// ダイアログを表示する
				AnshinFragment fr = new AnshinFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("HAS_DEVICE_CHANGE_SAVE", serverSave);
				bundle.putSerializable("SERVER_RESPONSE", serverResponse);
				fr.setArguments(bundle);
				fr.setCancelable(true);

				// 表示
				FragmentManager manager = activity.getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(fr, null);
				// commitAllowingStateLoss lets the callback add the fragment even after the
				// activity has saved its state, where commit() would throw.
				transaction.commitAllowingStateLoss();
			}
		});
	}
	
	@Override
    public void onCancel(DialogInterface dialog) {
		((CloudBackupActivity)getActivity()).close();
		super.onCancel(dialog);
    }
	
}
