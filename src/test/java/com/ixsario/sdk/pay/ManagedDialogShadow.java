/*
 * Makes Robolectric build managed dialogs the way Android does, so PaymentActivity's dialogs
 * appear in tests.
 */
package com.ixsario.sdk.pay;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's showDialog asks onCreateDialog(int) for a managed dialog;
 * Android asks onCreateDialog(int, Bundle), which PaymentActivity overrides.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

	@RealObject
	Activity real;

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// Reads ShadowActivity's private map from dialog id to dialog by reflection.
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		// A dialog is created once per id and then reused, as with Android's managed dialogs.
		if (!dialogs.containsKey(id)) {
			// Calls the two-argument onCreateDialog on the real activity.
			dialogs.put(id, ReflectionHelpers.callInstanceMethod(real,
					"onCreateDialog", from(int.class, id), from(Bundle.class, args)));
		}
		return super.showDialog(id, args);
	}
}
