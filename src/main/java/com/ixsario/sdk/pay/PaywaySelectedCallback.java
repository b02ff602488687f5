/*
 * Lets PaymentWayFragment report the tapped pay way's number to its activity.
 */
package com.ixsario.sdk.pay;

public interface PaywaySelectedCallback {
	void onPaywaySelected(int payway);
}
