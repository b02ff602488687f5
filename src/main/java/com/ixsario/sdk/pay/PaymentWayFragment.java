/*
 * Inflates one item per way number the server offers, labels the known ways from three parallel
 * tables, and reports a tap to the activity as a PaywaySelectedCallback.
 */
package com.ixsario.sdk.pay;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

/** Lists the pay ways that the server offers, one focusable item each. */
@EFragment(resName = "xcsdk_payway_fragment")
public class PaymentWayFragment extends Fragment {

	/**
	 * KNOWN_WAYS, WAY_ICONS and WAY_NAMES line up by index: way 8 sits at index 2, so it gets
	 * payway_ixsario and 小葱币.
	 */
	private static final int[] KNOWN_WAYS = { 3, 5, 8, 19, 20 };
	private static final int[] WAY_ICONS = { R.drawable.payway_ali,
			R.drawable.payway_yee, R.drawable.payway_ixsario,
			R.drawable.payway_pp, R.drawable.payway_360 };
	private static final String[] WAY_NAMES = { "支付宝", "信用卡（易宝）", "小葱币",
			"品牌分期", "360支付" };

	@FragmentArg("ways")
	int[] ways;

	@ViewById(resName = "xcsdk_payways")
	ViewGroup waysView;

	@AfterViews
	void afterViews() {
		for (final int way : ways) {
			View item = getActivity().getLayoutInflater().inflate(
					R.layout.xcsdk_paytype_item, waysView, false);
			// An unknown way, such as 7, keeps its number as its name and gets no icon set.
			String name = String.valueOf(way);
			for (int i = 0; i < KNOWN_WAYS.length; i++) {
				if (KNOWN_WAYS[i] == way) {
					((ImageView) item.findViewById(R.id.payway_img))
							.setImageResource(WAY_ICONS[i]);
					name = WAY_NAMES[i];
				}
			}
			((TextView) item.findViewById(R.id.itemname)).setText(name);
			// The cast in onClick needs the hosting activity to implement PaywaySelectedCallback.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PaywaySelectedCallback) getActivity())
							.onPaywaySelected(way);
				}
			});
			waysView.addView(item);
		}
		// Focusing the first item lets key navigation start there; with no ways nothing is
		// focused.
		if (waysView.getChildCount() > 0) {
			waysView.getChildAt(0).requestFocus();
		}
	}
}
