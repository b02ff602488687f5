package com.ixsario.alipayjo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tv.ixsario.sdk.R;

/**
 * Finds the app of Alipay's secure-pay service, or asks the player to install it.
 */
public class MobileSecurePayHelper {

	/** The package of the app that hosts the secure-pay service. */
	public static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	private final Context context;

	/**
	 * @param packageName the package of the game that asks for the payment
	 */
	public MobileSecurePayHelper(Context context, String packageName) {
		this.context = context;
	}

	public boolean installAlipayApp() {
		try {
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.confirm_xc)
					.setMessage(R.string.confirm_install_hint)
					.setPositiveButton(R.string.confirm_install,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri.parse(
													"market://details?id=" + ALIPAY_PACKAGE)));
								}
							}).setNegativeButton(R.string.xcsdk_cancel, null)
					.show();
			return false;
		}
	}
}
