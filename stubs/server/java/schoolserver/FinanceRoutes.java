// Stand-in (stub) for the school's real REST server: module finance (a student's fees, online fee payment).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.bool;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * rest/finance/*: the seed's "student_fees" rows (one per student and fee type) and the online
 * payments started on them ("fee_transactions"). No payment gateway is reachable from here, so no
 * payment is ever confirmed: a transaction stays unpaid and verify_transaction answers "failed".
 * Receipts ("fee_receipts", each with its heads) are listed for their student and, all of them,
 * for an admin; their PDF is made from the stored row.
 */
public class FinanceRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/finance/student_fee_detail", this::studentFeeDetail);
        s.post("rest/finance/start_fee_transaction", this::startFeeTransaction);
        s.post("rest/finance/verify_transaction", this::verifyTransaction);
        s.get("rest/finance/fee_receipts", this::feeReceipts);
        s.get("rest/finance/school_fee_receipts", this::schoolFeeReceipts);
        s.get("rest/finance/download_fee_receipt", this::downloadFeeReceipt);
    }

    /** The signed-in student's pk, or -1 for staff. */
    private static long studentPk(Request r) {
        return "student".equals(str(r.user(), "user_type")) ? lng(r.user(), "pk", -1) : -1;
    }

    private static String feeType(Request r) {
        String type = r.param("fee_type");
        return type == null || type.trim().isEmpty() ? "general fee" : type.trim();
    }

    /** The unpaid installments (in due-date order), previous sessions' dues and late fee of one fee type. */
    private JsonObject detail(long studentPk, String feeType) {
        JsonObject fee = null;
        for (JsonObject row : store.where("student_fees", f -> lng(f, "student_pk", 0) == studentPk)) {
            fee = feeType.equalsIgnoreCase(str(row, "fee_type")) ? row : fee;
        }
        JsonArray installments = new JsonArray();
        List<JsonObject> unpaid = new ArrayList<>();
        if (fee != null) {
            for (JsonElement e : fee.getAsJsonArray("installments")) {
                if (!bool(e.getAsJsonObject(), "paid")) {
                    unpaid.add(e.getAsJsonObject());
                }
            }
        }
        unpaid.sort((a, b) -> String.valueOf(str(a, "due_date")).compareTo(String.valueOf(str(b, "due_date"))));
        unpaid.forEach(i -> installments.add(i.deepCopy()));
        JsonObject out = new JsonObject();
        out.add("installments", installments);
        out.add("previous_fee", fee == null || !fee.has("previous_fee") ? new JsonArray() : fee.get("previous_fee").deepCopy());
        out.addProperty("late_fee", fee == null ? 0 : fee.get("late_fee").getAsDouble());
        return out;
    }

    private Object studentFeeDetail(Request r) {
        long pk = studentPk(r);
        if (pk < 0 || r.longParam("student_pk", pk) != pk) {
            return error(100, "No fee details for this account");
        }
        synchronized (store) {
            return ok("Fee detail", detail(pk, feeType(r)));
        }
    }

    /**
     * Records a pending transaction for what the app asks to pay: late fee, previous dues, every due
     * installment and the unpaid installments up to installment_no (-1: none). The amount must be
     * that sum. Answers the gateway's parameters: Atom's merchant parameters, or a Razorpay order.
     */
    private Object startFeeTransaction(Request r) {
        long pk = studentPk(r);
        String gateway = r.param("gateway");
        JsonObject settings = store.object("fee_gateways");
        if (pk < 0) {
            return error(100, "Only a student's account can pay fees");
        }
        if (gateway == null || settings == null || !settings.has(gateway)) {
            return error(100, "This payment method is not available");
        }
        double amount;
        try {
            amount = Double.parseDouble(r.param("amount"));
        } catch (RuntimeException e) {
            return error(100, "Invalid amount");
        }
        synchronized (store) {
            JsonObject detail = detail(pk, feeType(r));
            JsonArray installments = detail.getAsJsonArray("installments");
            int last = r.intParam("installment_no", -1);
            double total = detail.get("late_fee").getAsDouble();
            for (JsonElement e : detail.getAsJsonArray("previous_fee")) {
                total += e.getAsJsonObject().get("amount").getAsDouble();
            }
            JsonArray covered = new JsonArray();
            for (int i = 0; i < installments.size(); i++) {
                JsonObject installment = installments.get(i).getAsJsonObject();
                if (bool(installment, "due") || i <= last) {
                    total += installment.get("amount").getAsDouble();
                    covered.add(installment.get("pk"));
                }
            }
            if (amount <= 0 || last >= installments.size() || Math.abs(amount - total) > 0.005) {
                return error(100, "The amount does not match the fee due (" + money(total) + ")");
            }
            JsonObject student = store.find("students", pk);
            JsonObject txn = new JsonObject();
            txn.addProperty("pk", store.nextPk("fee_transactions"));
            txn.addProperty("txn_id", "TXN" + System.currentTimeMillis() + txn.get("pk").getAsLong());
            txn.addProperty("student_pk", pk);
            txn.addProperty("gateway", gateway);
            txn.addProperty("fee_type", feeType(r));
            txn.addProperty("amount", amount);
            txn.add("installments", covered);
            txn.addProperty("status", "pending");
            store.insert("fee_transactions", txn);

            JsonObject gw = settings.getAsJsonObject(gateway);
            JsonObject data = new JsonObject();
            if (gateway.equals("atom")) {
                for (String field : new String[]{"vendor_id", "password", "product_id", "txncurr", "discriminator",
                        "signature_request", "signature_response"}) {
                    data.add(field, gw.get(field));
                }
                data.addProperty("clientcode", r.param("customer_id"));
                data.addProperty("custacc", str(student, "registeration_no"));
                data.addProperty("amount", money(amount));
                data.addProperty("order_id", str(txn, "txn_id"));
                data.addProperty("date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
                data.addProperty("ru", r.baseUrl()); // where Atom would post its answer; the stand-in SDK posts none
            } else {
                data.add("key", gw.get("key"));
                data.addProperty("order_id", str(txn, "txn_id"));
                data.addProperty("amount", Math.round(amount * 100)); // paise
                data.addProperty("currency", "INR");
                data.add("name", store.object("school").get("name"));
                data.addProperty("description", feeType(r));
            }
            return ok("Transaction started", data);
        }
    }

    /**
     * Success only when the gateway itself confirms the payment. No gateway is reachable from this
     * stand-in, so nothing confirms one: the transaction is marked failed and its installments stay
     * unpaid.
     */
    private Object verifyTransaction(Request r) {
        long pk = studentPk(r);
        String txnId = r.param("txn_id");
        synchronized (store) {
            JsonObject txn = txnId == null ? null : store.findBy("fee_transactions", "txn_id", txnId);
            if (txn == null || lng(txn, "student_pk", -2) != pk || !str(txn, "gateway").equals(r.param("gateway"))) {
                return error(100, "Transaction not found");
            }
            txn.addProperty("status", "failed");
            JsonObject data = new JsonObject();
            data.addProperty("status", "failed");
            data.addProperty("txnid", txnId);
            data.addProperty("amount", money(txn.get("amount").getAsDouble()));
            return ok("The payment was not confirmed by the gateway", data);
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static double num(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsDouble() : 0;
    }

    /** What a receipt took in: its heads plus late charges, less the discount. */
    private static double paid(JsonObject receipt) {
        double total = num(receipt, "late_charges") - num(receipt, "discount");
        for (JsonElement head : receipt.getAsJsonArray("heads")) {
            total += num(head.getAsJsonObject(), "amount");
        }
        return total;
    }

    private static boolean isAdmin(Request r) {
        return "admin".equals(str(r.user(), "role"));
    }

    /** Newest first: by session, then by date. */
    private List<JsonObject> receipts(long studentPk) {
        List<JsonObject> rows = store.where("fee_receipts", f -> studentPk < 0 || lng(f, "student_pk", 0) == studentPk);
        rows.sort((a, b) -> (str(b, "session") + str(b, "date")).compareTo(str(a, "session") + str(a, "date")));
        return rows;
    }

    private Object feeReceipts(Request r) {
        long pk = studentPk(r);
        if (pk < 0 || r.longParam("student_pk", pk) != pk) {
            return error(100, "No fee receipts for this account");
        }
        JsonArray out = new JsonArray();
        for (JsonObject receipt : receipts(pk)) {
            JsonObject row = Store.pick(receipt, "pk", "receipt_no", "mode", "receipt_by");
            String[] date = str(receipt, "date").split("-");
            row.addProperty("day", date[2]);
            row.addProperty("month", new java.text.DateFormatSymbols(Locale.US).getShortMonths()[Integer.parseInt(date[1]) - 1]);
            row.addProperty("year", date[0]);
            row.addProperty("amount", money(paid(receipt)));
            JsonArray heads = new JsonArray();
            for (JsonElement e : receipt.getAsJsonArray("heads")) {
                JsonObject head = Store.pick(e.getAsJsonObject(), "head", "period", "extra");
                head.addProperty("amount", money(num(e.getAsJsonObject(), "amount")));
                heads.add(head);
            }
            row.add("heads", heads);
            out.add(row);
        }
        return ok("Fee receipts", out);
    }

    private Object schoolFeeReceipts(Request r) {
        if (!isAdmin(r)) {
            return error(100, "Only the school's administrators see its receipts");
        }
        JsonArray out = new JsonArray();
        for (JsonObject receipt : receipts(-1)) {
            JsonObject student = store.find("students", lng(receipt, "student_pk", 0));
            JsonObject row = Store.pick(receipt, "pk", "session", "receipt_no");
            row.addProperty("name", str(student, "name"));
            row.addProperty("class_name", str(student, "class_name") + "-" + str(student, "section_name"));
            row.addProperty("payment_mode", str(receipt, "mode"));
            row.addProperty("paid_amount", money(paid(receipt)));
            for (String field : new String[]{"discount", "late_charges", "balance"}) {
                row.addProperty(field, money(num(receipt, field)));
            }
            out.add(row);
        }
        return ok("School fee receipts", out);
    }

    /** The receipt as a PDF, for its own student or an admin. */
    private Object downloadFeeReceipt(Request r) {
        JsonObject receipt = store.find("fee_receipts", r.longParam("receipt_id", -1));
        if (receipt == null || !(isAdmin(r) || lng(receipt, "student_pk", 0) == studentPk(r))) {
            return Pdf.notFound("Receipt not found");
        }
        JsonObject student = store.find("students", lng(receipt, "student_pk", 0));
        List<String> lines = new ArrayList<>(List.of(str(store.object("school"), "name"), "Fee Receipt " + str(receipt, "receipt_no"),
                "Date: " + str(receipt, "date") + "   Session: " + str(receipt, "session"),
                "Student: " + str(student, "name") + " (" + str(student, "registeration_no") + "), class "
                        + str(student, "class_name") + "-" + str(student, "section_name"), ""));
        for (JsonElement e : receipt.getAsJsonArray("heads")) {
            JsonObject head = e.getAsJsonObject();
            lines.add(str(head, "head") + (bool(head, "extra") ? "" : " (" + str(head, "period") + ")") + ": Rs. " + money(num(head, "amount")));
        }
        lines.add("Late charges: Rs. " + money(num(receipt, "late_charges")) + "   Discount: Rs. " + money(num(receipt, "discount")));
        lines.add("Total received: Rs. " + money(paid(receipt)) + " by " + str(receipt, "mode"));
        lines.add("Balance: Rs. " + money(num(receipt, "balance")));
        return Pdf.of(lines);
    }
}
