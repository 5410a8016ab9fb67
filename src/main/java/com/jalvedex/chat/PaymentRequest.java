/*
 * A PPYPayment that also carries the id and script callback PaymentManager.add assigns, which the
 * manager's delegate methods read back.
 */
package com.jalvedex.chat;

import com.jalvedex.game.ObjNative;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;

import org.json.JSONObject;

public final class PaymentRequest extends PPYPayment {
	public int id;
	public ObjNative func;

	public PaymentRequest(CharSequence productID, CharSequence description, int quantity, JSONObject customData, PPYPaymentDelegate delegate) {
		super(productID, description, quantity, customData, delegate);
	}	
}
