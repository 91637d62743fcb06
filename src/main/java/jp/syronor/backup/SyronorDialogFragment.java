/*
 * Builds AlertDialog-based DialogFragments and sends each button click to a SyronorDialogListener,
 * together with the dialog's id and the button pressed. The id and texts live in the fragment
 * arguments, so they survive re-creation. The listener field does not: when it is null, as in a
 * fragment the system has re-created, onCreateDialog falls back to the hosting activity, which
 * must then implement the interface.
 */
package jp.syronor.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class SyronorDialogFragment extends DialogFragment {
	public interface SyronorDialogListener {
		void onDialogClick(int id, int which);
	}

	SyronorDialogListener listener;

	/**
	 * Uses the platform's OK and Cancel labels and always includes a negative button.
	 */
	public static DialogFragment dialog(int id, String title, String message, boolean cancelable, SyronorDialogListener listener) {
		return dialog(id, title, message, cancelable, listener, Resources.getSystem().getString(android.R.string.ok),
				Resources.getSystem().getString(android.R.string.cancel), true);
	}

	public static DialogFragment dialog(int id, String title, String message, boolean cancelable, SyronorDialogListener listener,
			String positive, String negative, boolean hasNegative) {
		SyronorDialogFragment fr = new SyronorDialogFragment();
		fr.setArguments(new Bundle());
		fr.getArguments().putInt("id", id);
		// Fixed order: title, message, positive text, negative text. A null negative text means no
		// negative button was asked for.
		fr.getArguments().putStringArray("words", new String[] {title, message, positive, hasNegative ? negative : null});
		fr.listener = listener;
		fr.setCancelable(cancelable);
		return fr;
	}

	public static void showDialog(DialogFragment dialog, FragmentActivity activity) {
		dialog.show(activity.getSupportFragmentManager(), null);
	}

	public static void showDialog(int id, String message, FragmentActivity activity) {
		// A one-button notice whose listener does nothing, so a click only closes the dialog.
		showDialog(dialog(id, null, message, true, (i, which) -> {}, activity.getString(android.R.string.ok), null, false), activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (listener == null)
			listener = (SyronorDialogListener) getActivity();
		String[] words = getArguments().getStringArray("words");
		// The id is read from the arguments at click time, so it is still correct after
		// re-creation.
		DialogInterface.OnClickListener click = (dialog, which) -> listener.onDialogClick(getArguments().getInt("id"), which);
		return new AlertDialog.Builder(getActivity()).setTitle(words[0]).setMessage(words[1])
				.setPositiveButton(words[2], click).setNegativeButton(words[3], click).create();
	}
}
