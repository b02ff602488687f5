/*
 * Shows one status text, given as the status fragment argument, in the paying layout that
 * QihooPayFragment also uses.
 */
package com.ixsario.sdk.pay;

import android.app.Fragment;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/** Tells the player what the pay step under way is doing. */
@EFragment(resName = "xcsdk_paying_fragment")
public class ThirdPartyPayingFragment extends Fragment {

	@FragmentArg("status")
	String status;

	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;

	@AfterViews
	void afterViews() {
		// The text is set once here; a new status needs a new fragment.
		statusView.setText(status);
	}
}
