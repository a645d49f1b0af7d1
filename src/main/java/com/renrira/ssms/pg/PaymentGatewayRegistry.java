package com.renrira.ssms.pg;

import com.renrira.ssms.pg.atom.AtomPaymentHandler;
import com.renrira.ssms.pg.razorpay.RazorpayPaymentHandler;

/**
 * The handler of a payment gateway id (the keys of R.array.payment_gateways). Only the gateways
 * whose answer the fee screen receives are here; any other id, or null, gives null.
 */
public class PaymentGatewayRegistry {

    public static PaymentHandler get(String gatewayID) {
        if (AtomPaymentHandler.GATEWAY.equals(gatewayID)) {
            return new AtomPaymentHandler();
        } else if (RazorpayPaymentHandler.GATEWAY.equals(gatewayID)) {
            return new RazorpayPaymentHandler();
        }
        return null;
    }
}
