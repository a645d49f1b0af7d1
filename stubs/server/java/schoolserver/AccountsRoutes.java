// Stand-in (stub) for the school's real REST server: module accounts (finance accounts and ledgers).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * rest/accounts/*: the "accounts" (name, group, opening balance) and their "ledger_entries" (debit,
 * credit), for the school's admins.
 */
public class AccountsRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/accounts/account_list", this::accountList);
        s.get("rest/accounts/account_ledger", this::accountLedger);
    }

    /** Accounts whose name holds search, of group group_pk (-1: all), by group then name, paged. */
    private Object accountList(Request r) {
        if (!"admin".equals(str(r.user(), "role"))) {
            return error(100, "Accounts are for the school's administrators");
        }
        long group = r.longParam("group_pk", -1);
        List<JsonObject> rows = Store.search(store.where("accounts", a -> group < 0 || lng(a, "group_pk", 0) == group),
                r.param("search"), "name");
        rows.sort((a, b) -> (str(a, "group") + "\n" + str(a, "name")).compareTo(str(b, "group") + "\n" + str(b, "name")));
        JsonArray out = new JsonArray();
        for (JsonElement row : Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0))) {
            out.add(Store.pick(row.getAsJsonObject(), "pk", "name", "group"));
        }
        return ok("Accounts", out);
    }

    /** The opening balance, then the entries by date, each with the balance after it (debit positive). */
    private Object accountLedger(Request r) {
        JsonObject account = store.find("accounts", r.longParam("account_pk", -1));
        if (!"admin".equals(str(r.user(), "role")) || account == null) {
            return error(100, "Account not found");
        }
        double balance = account.get("opening_balance").getAsDouble();
        JsonArray out = new JsonArray();
        JsonObject opening = new JsonObject();
        opening.addProperty("particulars", "Opening balance");
        opening.addProperty("balance", balance);
        out.add(opening);
        List<JsonObject> entries = store.where("ledger_entries", e -> lng(e, "account_pk", 0) == lng(account, "pk", -1));
        entries.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
        for (JsonObject entry : entries) {
            JsonObject row = Store.pick(entry, "date", "particulars", "debit", "credit");
            balance += entry.get("debit").getAsDouble() - entry.get("credit").getAsDouble();
            row.addProperty("balance", balance);
            out.add(row);
        }
        return ok("Ledger", out);
    }
}
