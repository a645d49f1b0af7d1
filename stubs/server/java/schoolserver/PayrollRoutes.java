// Stand-in (stub) for the school's real REST server: module payroll (a staff member's pay slips).
package schoolserver;

import static schoolserver.FinanceRoutes.money;
import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * rest/payroll/*: a pay slip for every month of a "salaries" row (from, to: "yyyy-MM"), made from
 * its earnings and deductions; only the staff member's own.
 */
public class PayrollRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/payroll/pay_slips", this::paySlips);
        s.get("rest/payroll/download_payslip", this::downloadPayslip);
    }

    /** The signed-in staff member's pk when staff_pk names it, else -1. */
    private static long staffPk(Request r) {
        long pk = "staff".equals(str(r.user(), "user_type")) ? lng(r.user(), "pk", -1) : -1;
        return r.longParam("staff_pk", -2) == pk ? pk : -1;
    }

    private static double total(JsonObject amounts) {
        return amounts.entrySet().stream().mapToDouble(e -> e.getValue().getAsDouble()).sum();
    }

    /** The staff member's salary rows with each month they cover, newest month first. */
    private List<Map.Entry<YearMonth, JsonObject>> slips(long staffPk) {
        List<Map.Entry<YearMonth, JsonObject>> out = new ArrayList<>();
        for (JsonObject salary : store.where("salaries", s -> lng(s, "staff_pk", 0) == staffPk)) {
            for (YearMonth m = YearMonth.parse(str(salary, "to")); !m.isBefore(YearMonth.parse(str(salary, "from"))); m = m.minusMonths(1)) {
                out.add(Map.entry(m, salary));
            }
        }
        out.sort((a, b) -> b.getKey().compareTo(a.getKey()));
        return out;
    }

    private Object paySlips(Request r) {
        long pk = staffPk(r);
        if (pk < 0) {
            return error(100, "No pay slips for this account");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<YearMonth, JsonObject> slip : slips(pk)) {
            JsonObject row = new JsonObject();
            double earning = total(slip.getValue().getAsJsonObject("earnings"));
            double deduction = total(slip.getValue().getAsJsonObject("deductions"));
            row.addProperty("date", slip.getKey().atDay(1).toString());
            row.addProperty("totalEarning", earning);
            row.addProperty("totalDeduction", deduction);
            row.addProperty("totalPayable", earning - deduction);
            rows.add(row);
        }
        return ok("Pay slips", Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0)));
    }

    /** The slip of month ("yyyy-MM-dd", any day of it) as a PDF. */
    private Object downloadPayslip(Request r) {
        long pk = staffPk(r);
        String month = r.param("month");
        for (Map.Entry<YearMonth, JsonObject> slip : slips(pk)) {
            if (month != null && month.startsWith(slip.getKey().toString())) {
                JsonObject staff = store.find("staff", pk);
                List<String> lines = new ArrayList<>(List.of(str(store.object("school"), "name"),
                        "Pay Slip " + slip.getKey().getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + slip.getKey().getYear(),
                        str(staff, "name") + " (" + str(staff, "code") + "), " + str(staff, "designation"), "", "Earnings"));
                for (String part : new String[]{"earnings", "deductions"}) {
                    JsonObject amounts = slip.getValue().getAsJsonObject(part);
                    amounts.entrySet().forEach(e -> lines.add("  " + e.getKey() + ": Rs. " + money(e.getValue().getAsDouble())));
                    lines.add("Total " + part + ": Rs. " + money(total(amounts)));
                    lines.add(part.equals("earnings") ? "Deductions" : "");
                }
                JsonObject salary = slip.getValue();
                lines.add("Net payable: Rs. " + money(total(salary.getAsJsonObject("earnings")) - total(salary.getAsJsonObject("deductions"))));
                return Pdf.of(lines);
            }
        }
        return Pdf.notFound("Pay slip not found");
    }
}
