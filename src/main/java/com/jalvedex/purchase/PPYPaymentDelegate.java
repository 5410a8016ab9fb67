package com.jalvedex.purchase;

/**
 * Told how a payment ended.
 */
public interface PPYPaymentDelegate {

    /**
     * The user closed the payment without paying.
     */
    void onPaymentClosed(PPYPayment payment);

    void onPaymentFailed(PPYPayment payment, int errorCode, String errorMsg);

    void onPaymentFinished(PPYPayment payment);
}
