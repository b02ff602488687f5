/*
 * Thin wrappers over an activity's managed-dialog calls and a one-button alert that closes when
 * its button is tapped.
 */
package tv.ixsario.sdk;

import android.app.Activity;
import android.app.AlertDialog;

public class XcAndroidUtils {

	/** Shows one of the activity's managed dialogs (made by its onCreateDialog). */
	@SuppressWarnings("deprecation")
	public static void showActivityDialog(Activity activity, int dialogId) {
		activity.showDialog(dialogId);
	}

	@SuppressWarnings("deprecation")
	public static void dismissActivityDialog(Activity activity, int dialogId) {
		// Android throws IllegalArgumentException when no dialog with this id was shown through
		// showDialog.
		activity.dismissDialog(dialogId);
	}

	public static void showInfoDialog(Activity activity, int titleRes,
			int messageRes, int buttonRes) {
		new AlertDialog.Builder(activity).setTitle(titleRes)
				.setMessage(messageRes).setPositiveButton(buttonRes, null)
				.show();
	}
}
