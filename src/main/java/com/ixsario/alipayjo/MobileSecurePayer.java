/*
 * Pays one order through the secure-pay service in three hops: pay binds the service,
 * onServiceConnected runs the binder's pay on BackgroundExecutor, and respond posts the outcome to
 * the UI thread, where it unbinds and then calls the callback. When bindService fails, respond
 * runs at once with an IllegalStateException and no connection, so nothing is unbound.
 */
package com.ixsario.alipayjo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.securepay.ISecurePay;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Pays an order through Alipay's secure-pay service: binds it, calls its pay
 * off the UI thread and hands the answer to the callback on the UI thread.
 */
public class MobileSecurePayer {

	public static final String SERVICE_ACTION = "com.alipay.securepay.PAY";

	public interface PayCallback {
		void onAlipayResponse(Exception exception, String response);
	}

	public void pay(final String orderInfo, final PayCallback callback,
			final Activity activity) {
		final Context context = activity.getApplicationContext();
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, final IBinder binder) {
				// Kept because inside the Runnable below, this names the Runnable, while respond
				// needs the connection itself to unbind it.
				final ServiceConnection self = this;
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						String answer = null;
						Exception error = null;
						try {
							answer = ISecurePay.Stub.asInterface(binder).pay(orderInfo);
						} catch (Exception e) {
							error = e;
						}
						respond(activity, callback, error, answer, context, self);
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// The package makes the intent explicit; Android 5.0 and later refuse to bind a service
		// from an implicit intent.
		Intent intent = new Intent(SERVICE_ACTION)
				.setPackage(MobileSecurePayHelper.ALIPAY_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			respond(activity, callback, new IllegalStateException(
					"secure-pay service not found"), null, null, null);
		}
	}

	private static void respond(Activity activity, final PayCallback callback,
			final Exception error, final String answer, final Context context,
			final ServiceConnection connection) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null only on the failed-bind path, where there is no binding to undo.
				if (connection != null) {
					context.unbindService(connection);
				}
				callback.onAlipayResponse(error, answer);
			}
		});
	}
}
