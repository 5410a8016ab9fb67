/*
 * Tracks in-app payment requests started by script code and reports their outcome back through the
 * game engine. add numbers each request from a counter, records it, and submits it to PPYSocial on
 * the main thread. The delegate methods then call the request's callback with its id and a status
 * of 1 for finished, 0 for closed or -1 for failed, and drop it from the list. Every method
 * synchronizes on the manager, so the list and counter are shared safely between callbacks and
 * add.
 */
package com.jalvedex.chat;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;
import com.jalvedex.social.PPYSocial;

import java.util.ArrayList;

public final class PaymentManager implements PPYPaymentDelegate {
	/**
	 * Incremented before use, so the first payment id is 10001.
	 */
	private int paymentCounter = 10000;
	GameEngine engine;
	private ArrayList<PaymentRequest> payments = new ArrayList<PaymentRequest>(10);
	
	@Override
	public final synchronized void onPaymentClosed(PPYPayment payment) {
		// The cast assumes every payment this delegate sees was built by add; any other PPYPayment
		// would throw ClassCastException here.
		PaymentRequest request = (PaymentRequest) payment;
		if (request.func != null)
			engine.callfunc(request.func, new Object[] { request.id, 0 });
		payments.remove(request);
	}

	@Override
	public final synchronized void onPaymentFailed(PPYPayment payment, int errorCode, String errorMsg) {
		PaymentRequest request = (PaymentRequest) payment;
		if (request.func != null)
			engine.callfunc(request.func, new Object[] { request.id, -1 });
		payments.remove(request);
	}

	@Override
	public final synchronized void onPaymentFinished(PPYPayment payment) {
		PaymentRequest request = (PaymentRequest) payment;
		if (request.func != null) {
			// A finished payment also passes its transaction id and receipt as UTF-8 byte arrays,
			// the third and fourth callback arguments.
			engine.callfunc(request.func, new Object[] {
					request.id, 
					1, 
					StringUtils.utf8Bytes(request.getTransactionID()), 
					StringUtils.utf8Bytes(request.getReceipt())
			});
		}
		payments.remove(request);
	}

	public PaymentManager(GameEngine engine) {
		this.engine = engine;
	}

	public final synchronized int add(String productID, String description, String iconURL, int quantity, ObjNative func) {
		paymentCounter++;
		final PaymentRequest payment = new PaymentRequest(productID, description, quantity, null, this);
		if (iconURL != null) {
			// The icon path is resolved to a full URL through SDKConfig before being stored.
			payment.setIconURL(SDKConfig.url(iconURL).toString());
		}
		payment.id = paymentCounter;
		payment.func = func;
		payments.add(payment);
		// The request is listed before submission, so a delegate callback that arrives later finds
		// its callback data already set.
		if (ThreadUtils.isMainThread()) {
			PPYSocial.addPayment(engine.context, payment);
		} else {
			ThreadUtils.runInHandlerThread(new Runnable() {
				public void run() {
					PPYSocial.addPayment(engine.context, payment);
				}
			});
		}
		// Equals payment.id, since the counter cannot change while this method holds the lock.
		return paymentCounter;
	}	

	/**
	 * Hands each pending callback to engine.touchobj.
	 */
	public final synchronized void touchCallbacks() {
		for (int i = 0; i < payments.size(); i++) {
			PaymentRequest request = payments.get(i);
			if (request.func != null)
				engine.touchobj(request.func);
		}
	}
}
