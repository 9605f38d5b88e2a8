// Stand-in for the app's backend (tests and the start command): the wallet, packages and referrals.
// Packages on offer by type (packageType: 1 e-way bill subscriptions, 2 credit packages) and their
// purchase paid from the wallet balance (updateExpiryDateByPackageId), the wallet's transactions
// (transactionDetailsByLoginId), recharge requests by status (allWalletRechargeRequest,
// addWalletRechargeRequest with its proof image, rechargeStatusUpdate: the user cancels a
// submitted one), offline package requests (packageRequestByUser, checkPendingPackage), the
// package check (checkPackageStatus) and the referral code and earnings (referCodeByLoginId,
// referCodeUpdated, allReferCodeByLoginId); answered from the records of seed/wallet.json and the
// tables "walletTransactions" (LoginId, Amount: the balance DashboardEndpoints reads too),
// "ewayPackages", "referCodes" and "users", in the shapes the wallet and package screens,
// ManagePackageRequestFragment, InviteFriendsFragment and AllEarningActivity read. The balance
// goes up only through Store.creditWallet (a test's call); a purchase only spends what is there.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WalletEndpoints {
    /** The app sends filter dates as "month day year", e.g. "3 15 2026". */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("M d yyyy");
    /** Recharge request states: 0 submitted, 1 approved, 2 rejected, 3 recharge done, 4 cancelled. */
    private static final int SUBMITTED = 0, CANCELLED = 4;
    /** Wallet transaction types as the list draws them (AppUtil.RequestTypes): 0 debit, 1 credit. */
    private static final int DEBIT = 0;

    private WalletEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("packageType", WalletEndpoints::packageType);
        endpoints.put("updateExpiryDateByPackageId", WalletEndpoints::buyPackage);
        endpoints.put("transactionDetailsByLoginId", WalletEndpoints::transactions);
        endpoints.put("allWalletRechargeRequest", WalletEndpoints::rechargeRequests);
        endpoints.put("addWalletRechargeRequest", WalletEndpoints::addRechargeRequest);
        endpoints.put("rechargeStatusUpdate", WalletEndpoints::cancelRechargeRequest);
        endpoints.put("packageRequestByUser", WalletEndpoints::requestPackage);
        endpoints.put("checkPendingPackage", WalletEndpoints::packageRequests);
        endpoints.put("checkPackageStatus", WalletEndpoints::packageStatus);
        endpoints.put("referCodeByLoginId", WalletEndpoints::referCode);
        endpoints.put("referCodeUpdated", WalletEndpoints::updateReferCode);
        endpoints.put("allReferCodeByLoginId", WalletEndpoints::referrals);
    }

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true);
    }

    private static JSONObject unauthorised() throws JSONException {
        String message = "Session expired, please log in again";
        return AccountEndpoints.reply(true, message).put("message", message).put("IsAuthorisedUser", false)
                .put("IsAuthorisedOwner", false);
    }

    static String now() {
        return LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static boolean mine(JSONObject row, JSONObject user) throws JSONException {
        return row.opt("LoginId") != null && row.get("LoginId").toString().equals(user.get("Id").toString());
    }

    /** The user's rows of the table, in stored order. */
    private static List<JSONObject> rows(String table, JSONObject user) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = Store.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (mine(all.getJSONObject(i), user)) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private static double balance(JSONObject user) throws JSONException {
        double total = 0;
        for (JSONObject row : rows("walletTransactions", user)) {
            total += row.getDouble("Amount");
        }
        return total;
    }

    /** The latest expiry date of the user's e-way bill subscriptions, or null. */
    private static LocalDate subscriptionEnd(JSONObject user) throws JSONException {
        LocalDate end = null;
        for (JSONObject plan : rows("ewayPackages", user)) {
            LocalDate date = LocalDate.parse(plan.getString("ExpiryDate"));
            end = end == null || date.isAfter(end) ? date : end;
        }
        return end;
    }

    /** Where a subscription bought today would end: after the current one, else from today. */
    private static LocalDate extendedEnd(JSONObject user, JSONObject plan) throws JSONException {
        LocalDate end = subscriptionEnd(user);
        LocalDate start = end == null || end.isBefore(LocalDate.now()) ? LocalDate.now() : end;
        return start.plusDays(plan.getInt("DurationDays"));
    }

    // UId, ApiSecret, PackageTypeId -> result: the packages of that type as JSON text (a subscription
    // carries the ExpiryDate a purchase now would give)
    private static JSONObject packageType(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray list = new JSONArray();
        JSONArray plans = Store.table("walletPackages");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getInt("PackageTypeId") == request.optInt("PackageTypeId")) {
                JSONObject row = new JSONObject(plan.toString());
                row.put("ExpiryDate", extendedEnd(user, plan) + "T23:59:59");
                list.put(row);
            }
        }
        return ok(list.length() + " packages").put("result", list.toString());
    }

    // UId, ApiSecret, PackageId, RequestById -> IsSaved: the package bought with the wallet balance
    private static JSONObject buyPackage(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject plan = Store.find("walletPackages", "Id", request.opt("PackageId"));
        if (plan == null) {
            return ok("Package not found").put("IsSaved", false);
        }
        double price = plan.getDouble("FinalAmount");
        if (balance(user) < price) {
            return ok("Insufficient wallet balance, please recharge your wallet").put("IsSaved", false);
        }
        Store.add("walletTransactions", new JSONObject().put("LoginId", user.get("Id")).put("Amount", -price)
                .put("TransactionType", DEBIT).put("AddedDt", now()).put("Remark", plan.getString("Name")));
        if (plan.getInt("PackageTypeId") == 1) {
            Store.add("ewayPackages", new JSONObject().put("LoginId", user.get("Id")).put("PackageId", plan.get("Id"))
                    .put("ExpiryDate", extendedEnd(user, plan).toString()));
        } else {
            // the credits go to the user's Credit, the one count the live-location look-ups spend
            user.put("Credit", String.valueOf(Integer.parseInt(user.optString("Credit", "0")) + plan.getInt("TotalCreditPoint")));
            Store.add("creditPurchases", new JSONObject().put("LoginId", user.get("Id")).put("PackageId", plan.get("Id"))
                    .put("ExpiryDate", LocalDate.now().plusDays(plan.getInt("DurationDays")).toString()));
        }
        return ok(plan.getString("Name") + " purchased successfully").put("IsSaved", true);
    }

    // UId, ApiSecret, SkipSize, PageSize -> TotalAmount (the balance), TransactionList: one page, newest first
    private static JSONObject transactions(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        List<JSONObject> all = rows("walletTransactions", user);
        all.sort(Comparator.comparing((JSONObject row) -> row.optString("AddedDt")).thenComparing(row -> row.optInt("Id")).reversed());
        JSONArray page = new JSONArray();
        int skip = request.optInt("SkipSize"), size = request.optInt("PageSize", 10);
        for (int i = skip; i < all.size() && i < skip + size; i++) {
            JSONObject row = all.get(i);
            page.put(new JSONObject().put("Id", row.optInt("Id")).put("AddedDt", row.optString("AddedDt"))
                    .put("TransactionType", row.optInt("TransactionType", row.getDouble("Amount") < 0 ? DEBIT : 1))
                    .put("Amount", money(Math.abs(row.getDouble("Amount"))))
                    .put("OrderId", row.opt("OrderId") == null ? JSONObject.NULL : row.get("OrderId"))
                    .put("TransactionId", row.opt("TransactionId") == null ? JSONObject.NULL : row.get("TransactionId"))
                    .put("OnlinePaymentStatus", row.opt("OnlinePaymentStatus") == null ? JSONObject.NULL : row.get("OnlinePaymentStatus")));
        }
        return ok(all.size() + " transactions").put("message", all.size() + " transactions")
                .put("TotalAmount", money(balance(user))).put("TransactionList", page.toString());
    }

    private static LocalDate day(JSONObject request, String key) {
        return request.isNull(key) || request.optString(key).isEmpty() ? null : LocalDate.parse(request.optString(key), APP_DATE);
    }

    private static boolean within(Object dateTime, LocalDate from, LocalDate to) {
        if (from == null && to == null) {
            return true;
        }
        if (dateTime == null || JSONObject.NULL.equals(dateTime)) {
            return false;
        }
        LocalDate date = LocalDate.parse(dateTime.toString().substring(0, 10));
        return (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to));
    }

    // UId, Status, Id, PaymentType, RechargeAmount, AddedDateFrom/To, ApprovedDateFrom/To,
    // SkipSize, PageSize (null: no filter) -> RechargeRequest: one page, newest first; TotalCount: all matches
    private static JSONObject rechargeRequests(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        LocalDate addedFrom, addedTo, approvedFrom, approvedTo;
        try {
            addedFrom = day(request, "AddedDateFrom");
            addedTo = day(request, "AddedDateTo");
            approvedFrom = day(request, "ApprovedDateFrom");
            approvedTo = day(request, "ApprovedDateTo");
        } catch (DateTimeParseException e) {
            return AccountEndpoints.reply(false, "Invalid date").put("IsAuthorisedUser", true);
        }
        String id = request.isNull("Id") ? "" : request.optString("Id").replaceAll("[^0-9]", "");
        String amount = request.isNull("RechargeAmount") ? "" : request.optString("RechargeAmount").trim();
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject row : rows("walletRechargeRequests", user)) {
            if (row.getInt("Status") == request.optInt("Status")
                    && (id.isEmpty() || row.getInt("Id") == Integer.parseInt(id))
                    && (request.isNull("PaymentType") || row.getInt("PaymentType") == request.optInt("PaymentType"))
                    && (amount.isEmpty() || row.getDouble("RechargeAmount") == Double.parseDouble(amount))
                    && within(row.get("AddedDt"), addedFrom, addedTo)
                    && within(row.get("ApprovedDt"), approvedFrom, approvedTo)) {
                matches.add(row);
            }
        }
        matches.sort(Comparator.comparing((JSONObject row) -> row.optString("AddedDt")).reversed());
        JSONArray page = new JSONArray();
        int skip = request.optInt("SkipSize"), size = request.optInt("PageSize", 10);
        for (int i = skip; i < matches.size() && i < skip + size; i++) {
            JSONObject row = new JSONObject(matches.get(i).toString());
            row.remove("FileByteArray");
            row.put("FullName", user.optString("FullName"));
            page.put(row);
        }
        return ok(matches.size() + " recharge requests").put("RechargeRequest", page.toString()).put("TotalCount", matches.size());
    }

    private static byte[] image(JSONObject request) {
        try {
            return request.isNull("FileName") ? new byte[0] : Base64.getMimeDecoder().decode(request.optString("FileName"));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // UId, ApiSecret, PaymentType, RechargeAmount, Remark, RequestById; FileName (the proof, Base64
    // JPEG, beside RequestData) -> IsSaved: a submitted request
    private static JSONObject addRechargeRequest(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        byte[] proof = image(request);
        int type = request.optInt("PaymentType");
        String message = type < 1 || type > 6 ? "Select the payment type"
                : !request.optString("RechargeAmount").matches("[0-9]+(\\.[0-9]{1,2})?") ? "Invalid recharge amount"
                : proof.length == 0 ? "Upload the payment proof" : null;
        if (message != null) {
            return ok(message).put("IsSaved", false);
        }
        JSONObject row = Store.add("walletRechargeRequests", new JSONObject().put("LoginId", user.get("Id"))
                .put("PaymentType", type).put("Status", SUBMITTED)
                .put("RechargeAmount", money(Double.parseDouble(request.getString("RechargeAmount"))))
                .put("Remark", request.optString("Remark")).put("AddedDt", now()).put("ModifiedDt", now())
                .put("ApprovedByName", JSONObject.NULL).put("ApprovedRemark", JSONObject.NULL).put("ApprovedDt", JSONObject.NULL)
                .put("RechargeByName", JSONObject.NULL).put("RechargeRemark", JSONObject.NULL).put("RechargeDt", JSONObject.NULL)
                .put("FileByteArray", Base64.getEncoder().encodeToString(proof)));
        row.put("PaymentProofPath", "~/Uploads/WalletRecharge/WR_" + row.get("Id") + ".jpg");
        return ok("Recharge request LS" + String.format("%04d", row.getInt("Id")) + " submitted").put("IsSaved", true);
    }

    // UId, ApiSecret, Id, RechargeAmount, Status (4: cancel), Remark -> IsSaved: the user's own
    // submitted request is cancelled
    private static JSONObject cancelRechargeRequest(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject row = Store.find("walletRechargeRequests", "Id", request.opt("Id"));
        String message = row == null || !mine(row, user) ? "Recharge request not found"
                : request.optInt("Status", -1) != CANCELLED ? "Only a cancellation can be requested"
                : row.getInt("Status") != SUBMITTED ? "Only a submitted request can be cancelled" : null;
        if (message != null) {
            return ok(message).put("IsSaved", false);
        }
        row.put("Status", CANCELLED).put("ApprovedRemark", request.optString("Remark")).put("ModifiedDt", now());
        return ok("Recharge request cancelled").put("IsSaved", true);
    }

    // UId, ApiSecret, LoginId, PackageId, PaymentMode; FileName (the proof, Base64) -> IsSaved: a
    // request to activate the package once the payment is verified
    private static JSONObject requestPackage(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        if (!request.optString("LoginId").equals(user.get("Id").toString())) {
            return AccountEndpoints.reply(true, "A package can be requested only for yourself").put("IsAuthorisedOwner", true)
                    .put("IsAuthorisedUser", false);
        }
        JSONObject plan = Store.find("walletPackages", "Id", request.opt("PackageId"));
        byte[] proof = image(request);
        String message = plan == null ? "Package not found" : proof.length == 0 ? "Upload the payment proof" : null;
        if (message != null) {
            return ok(message).put("IsAuthorisedOwner", true).put("IsSaved", false);
        }
        JSONObject row = Store.add("packageRequests", new JSONObject().put("LoginId", user.get("Id")).put("PackageId", plan.get("Id"))
                .put("PaymentMode", request.optString("PaymentMode")).put("PaymentDate", now())
                .put("FileByteArray", Base64.getEncoder().encodeToString(proof)));
        row.put("PathProof", "~/Uploads/PackageRequest/PR_" + row.get("Id") + ".jpg");
        return ok("Package request sent").put("IsAuthorisedOwner", true).put("IsSaved", true);
    }

    // UId, ApiSecret -> RequestedPackages: the user's package requests with their package, newest first
    private static JSONObject packageRequests(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray list = new JSONArray();
        List<JSONObject> mine = rows("packageRequests", user);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject row = mine.get(i);
            JSONObject plan = Store.find("walletPackages", "Id", row.get("PackageId"));
            list.put(new JSONObject().put("Id", row.get("Id")).put("PackageName", plan.getString("Name"))
                    .put("PaymentMode", row.getString("PaymentMode")).put("PathProof", row.getString("PathProof"))
                    .put("PaymentDate", row.getString("PaymentDate")).put("PaymentByName", user.optString("FullName"))
                    .put("ActualAmount", plan.getString("ActualAmount")).put("Discount", plan.getString("Discount"))
                    .put("FinalAmount", plan.getString("FinalAmount")).put("TotalCredit", plan.getString("TotalCreditPoint"))
                    .put("Duration", plan.getString("Duration")));
        }
        return ok(list.length() + " package requests").put("RequestedPackages", list.toString());
    }

    // UId, ApiSecret, UserName -> IsValidPackage; ExpiryDt (latest end of the packages still
    // running) and CreditPoints (the user's Credit, as the live-location header shows it)
    private static JSONObject packageStatus(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        LocalDate end = subscriptionEnd(user);
        end = end != null && end.isBefore(LocalDate.now()) ? null : end;
        for (JSONObject credit : rows("creditPurchases", user)) {
            LocalDate date = LocalDate.parse(credit.getString("ExpiryDate"));
            if (!date.isBefore(LocalDate.now())) {
                end = end == null || date.isAfter(end) ? date : end;
            }
        }
        JSONObject reply = ok(end == null ? "No active package" : "Active package").put("IsValidPackage", end != null);
        return end == null ? reply : reply.put("ExpiryDt", end.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH)))
                .put("CreditPoints", user.optString("Credit", "0"));
    }

    /** The user's referral code record; one is made (four letters of the name and the id) on first ask. */
    private static JSONObject codeOf(JSONObject user) throws JSONException {
        List<JSONObject> codes = rows("referCodes", user);
        if (!codes.isEmpty()) {
            return codes.get(0);
        }
        String letters = (user.optString("FullName").replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase();
        return Store.add("referCodes", new JSONObject().put("LoginId", user.get("Id"))
                .put("ReferCode", letters + String.format("%04d", user.getInt("Id") % 10000)));
    }

    // UId, ApiSecret -> ReferCode, Id (the code's record), IsUpdate (the code was changed already)
    private static JSONObject referCode(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject code = codeOf(user);
        return ok("Referral code").put("ReferCode", code.getString("ReferCode")).put("Id", code.getInt("Id"))
                .put("IsUpdate", code.optBoolean("IsUpdate"));
    }

    // UId, ApiSecret, ReferCode, ReferCodeId -> IsUpdate: the code is changed, once, to one nobody uses
    private static JSONObject updateReferCode(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String wanted = request.optString("ReferCode").trim().toUpperCase();
        JSONObject code = Store.find("referCodes", "Id", request.opt("ReferCodeId"));
        JSONArray codes = Store.table("referCodes");
        boolean taken = false;
        for (int i = 0; i < codes.length(); i++) {
            taken |= codes.getJSONObject(i).optString("ReferCode").equalsIgnoreCase(wanted) && codes.getJSONObject(i) != code;
        }
        String message = code == null || !mine(code, user) ? "Referral code not found"
                : code.optBoolean("IsUpdate") ? "The referral code can be changed only once"
                : !wanted.matches("[A-Z0-9]{8}") ? "The referral code must have 8 letters or digits"
                : taken ? "Referral code " + wanted + " is already in use" : null;
        if (message != null) {
            return ok(message).put("IsUpdate", false);
        }
        code.put("ReferCode", wanted).put("IsUpdate", true);
        return ok("Referral code updated").put("IsUpdate", true);
    }

    // UId, ApiSecret -> Count, ReferCode: the users who signed up with the user's code (FullName, AddedDt)
    private static JSONObject referrals(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject code = codeOf(user);
        JSONArray list = new JSONArray();
        JSONArray users = Store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject other = users.getJSONObject(i);
            if (other.optInt("ReferCodeId") == code.getInt("Id")) {
                list.put(new JSONObject().put("FullName", other.optString("FullName")).put("AddedDt", other.getString("AddedDt")));
            }
        }
        return ok(list.length() + " referrals")
                .put("Count", list.length()).put("ReferCode", list.toString());
    }
}
