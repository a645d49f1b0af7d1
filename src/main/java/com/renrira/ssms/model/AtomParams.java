/*
 * Holds the fields of one Atom payment request exactly as they are read in. Nothing in the class
 * sets or changes them, so each getter returns what arrived, and toString gives a short form for
 * logs.
 */
package com.renrira.ssms.model;

/**
 * The merchant parameters of one Atom transaction, made by the server in start_fee_transaction.
 * order_id is the transaction id that Atom sends back as mer_txn.
 */
public class AtomParams {
    private String vendor_id;
    private String password;
    private String product_id;
    private String txncurr;
    private String clientcode;
    private String custacc;
    private String amount;
    private String order_id;
    private String date;
    private String discriminator;
    /**
     * Both signatures are kept as received text; this class computes and checks neither of them.
     */
    private String signature_request;
    private String signature_response;
    private String ru;

    public String getVendor_id() {
        return vendor_id;
    }

    public String getPassword() {
        return password;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getTxncurr() {
        return txncurr;
    }

    public String getClientcode() {
        return clientcode;
    }

    public String getCustacc() {
        return custacc;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getDate() {
        return date;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public String getSignature_request() {
        return signature_request;
    }

    public String getSignature_response() {
        return signature_response;
    }

    public String getRu() {
        return ru;
    }

    @Override
    public String toString() {
        // Prints only vendor_id, product_id, amount, order_id and date; the password, both
        // signatures and the other fields stay out of the text.
        return "AtomParams{vendor_id=" + vendor_id + ", product_id=" + product_id + ", amount=" + amount
                + ", order_id=" + order_id + ", date=" + date + "}";
    }
}
