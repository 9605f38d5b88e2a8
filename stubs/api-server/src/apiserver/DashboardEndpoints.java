// Stand-in for the app's backend (tests and the start command): the dashboards' endpoints.
// Section gates (userBasicDetails, isKYCVerified), the wallet balance, the e-way bill access
// check and company registration, the last and all load posts, and the three paid lookups
// (FASTag toll passages, vehicle RC, driving licence), answered from the records of
// seed/dashboard.json and the other parts' tables ("users", "documents", "loadPosts"), in the
// shapes the dashboard callbacks read. The paid lookups answer only while the wallet holds at
// least 1; nothing here raises the balance (a test adds to "walletTransactions" itself).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DashboardEndpoints {
    private DashboardEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("userBasicDetails", DashboardEndpoints::userBasicDetails);
        endpoints.put("isKYCVerified", DashboardEndpoints::isKYCVerified);
        endpoints.put("walletBalanceByLoginId", DashboardEndpoints::walletBalanceByLoginId);
        endpoints.put("isEWayCredentialsExist", DashboardEndpoints::isEWayCredentialsExist);
        endpoints.put("gstNumberByLoginId", DashboardEndpoints::gstNumberByLoginId);
        endpoints.put("registerCompany", DashboardEndpoints::registerCompany);
        endpoints.put("openLastLoadPosts", DashboardEndpoints::openLastLoadPosts);
        endpoints.put("loadPostsByLoginId", DashboardEndpoints::loadPostsByLoginId);
        endpoints.put("fastagDetailsByVehicleNumber", DashboardEndpoints::fastagDetailsByVehicleNumber);
        endpoints.put("vahaanDetailsByDocumentNumber", DashboardEndpoints::vahaanDetailsByDocumentNumber);
        endpoints.put("sarathiDetails", DashboardEndpoints::sarathiDetails);
    }

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true);
    }

    private static JSONObject unauthorised() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false);
    }

    /** The rows of the table whose LoginId is the user's. */
    private static List<JSONObject> rowsOf(String table, JSONObject user) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = Store.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.opt("LoginId") != null && row.get("LoginId").toString().equals(user.get("Id").toString())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The account gates. An "accountStatus" record (seeded for the demo users) holds the e-mail the
     * user verified and whether the KYC documents and profile are verified; without one, the
     * documents on file decide the KYC gates and the user record the profile gate.
     */
    private static JSONObject gates(JSONObject user) throws JSONException {
        String email = user.optString("Email");
        List<JSONObject> status = rowsOf("accountStatus", user);
        List<JSONObject> documents = rowsOf("documents", user);
        boolean allVerified = !documents.isEmpty();
        for (JSONObject document : documents) {
            allVerified &= document.optInt("Status") == 1;
        }
        JSONObject record = status.isEmpty() ? new JSONObject() : status.get(0);
        return new JSONObject()
                .put("IsEmailAdded", !email.isEmpty())
                .put("IsEmailVerified", !email.isEmpty() && email.equalsIgnoreCase(record.optString("VerifiedEmail")))
                .put("IsDocumentsUpload", record.optBoolean("IsDocumentsUpload", !documents.isEmpty()))
                .put("IsDocumentVerified", record.optBoolean("IsDocumentVerified", allVerified))
                .put("IsProfileVerified", record.optBoolean("IsProfileVerified", user.optBoolean("IsVerified")));
    }

    // UId, ApiSecret, RequestById -> User (JSON text) and the account gates
    private static JSONObject userBasicDetails(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject reply = ok("User details");
        JSONObject gates = gates(user);
        for (String key : gates.keySet()) {
            reply.put(key, gates.get(key));
        }
        JSONObject info = new JSONObject().put("Id", user.get("Id")).put("FullName", user.optString("FullName"))
                .put("Email", user.optString("Email")).put("MobileNo", user.optString("UserName"));
        return reply.put("User", info.toString());
    }

    // UId, ApiSecret -> IsVerified (KYC documents verified)
    private static JSONObject isKYCVerified(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        return ok("KYC status").put("IsVerified", gates(user).getBoolean("IsDocumentVerified"));
    }

    private static double balance(JSONObject user) throws JSONException {
        double total = 0;
        for (JSONObject row : rowsOf("walletTransactions", user)) {
            total += row.getDouble("Amount");
        }
        return total;
    }

    // UId, ApiSecret -> TotalAmount (sum of the user's wallet transactions)
    private static JSONObject walletBalanceByLoginId(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        return ok("Wallet balance").put("TotalAmount", balance(user));
    }

    // UId, ApiSecret -> IsPackageExist, IsPackageExpire (the newest e-way package), IsCredentialExist
    private static JSONObject isEWayCredentialsExist(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        LocalDate expiry = null;
        for (JSONObject plan : rowsOf("ewayPackages", user)) {
            LocalDate date = LocalDate.parse(plan.getString("ExpiryDate"));
            if (expiry == null || date.isAfter(expiry)) {
                expiry = date;
            }
        }
        return ok("E-way bill access").put("IsPackageExist", expiry != null)
                .put("IsPackageExpire", expiry != null && expiry.isBefore(LocalDate.now()))
                .put("IsCredentialExist", !rowsOf("ewayCompanies", user).isEmpty());
    }

    // UId, ApiSecret -> GstNumber ("" when none is on file)
    private static JSONObject gstNumberByLoginId(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        List<JSONObject> numbers = rowsOf("gstNumbers", user);
        return ok("GST number").put("GstNumber", numbers.isEmpty() ? "" : numbers.get(0).getString("GstNumber"));
    }

    // UId, ApiSecret, UserName, Password, GSTNumber -> Result (JSON text) with status SUCCESS or FAILED
    private static JSONObject registerCompany(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String userName = request.optString("UserName").trim();
        String password = request.optString("Password").trim();
        String gstin = request.optString("GSTNumber").trim().toUpperCase();
        String failure = null;
        if (userName.isEmpty() || password.isEmpty()) {
            failure = "E-way bill user name and password are required";
        } else if (!gstin.matches("^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]$")) {
            failure = "Invalid GST number";
        } else {
            for (JSONObject company : rowsOf("ewayCompanies", user)) {
                if (company.getString("Gstin").equals(gstin)) {
                    failure = "GST number " + gstin + " is already registered";
                }
            }
        }
        if (failure != null) {
            return ok(failure).put("Result", new JSONObject().put("status", "FAILED").put("message", failure).toString());
        }
        Store.add("ewayCompanies", new JSONObject().put("LoginId", user.get("Id")).put("UserName", userName)
                .put("Password", password).put("Gstin", gstin).put("CompanyName", user.optString("FullName")));
        return ok("Company registered").put("Result", new JSONObject().put("status", "SUCCESS").put("message", "Registered").toString());
    }

    private static List<JSONObject> loadPosts(JSONObject user) throws JSONException {
        return rowsOf("loadPosts", user);
    }

    // UId, ApiSecret -> LoadPost: the user's newest load post as JSON text, "" when there is none
    private static JSONObject openLastLoadPosts(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        List<JSONObject> posts = loadPosts(user);
        return ok("Last load post").put("LoadPost", posts.isEmpty() ? "" : posts.get(posts.size() - 1).toString());
    }

    // UId, ApiSecret -> LoadPost: every load post of the user as a JSON array text, each with its
    // NoOfTrucks as the load lists give it (QuotationEndpoints.trucks)
    private static JSONObject loadPostsByLoginId(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray posts = new JSONArray();
        for (JSONObject post : loadPosts(user)) {
            posts.put(new JSONObject(post.toString()).put("NoOfTrucks", QuotationEndpoints.trucks(post)));
        }
        return ok("Load posts").put("LoadPost", posts.toString());
    }

    /** The lookups are paid: with less than 1 in the wallet the request is refused. */
    private static JSONObject lookupRefused(JSONObject user) throws JSONException {
        if (user == null) {
            return unauthorised();
        }
        return balance(user) < 1 ? AccountEndpoints.reply(false, "Insufficient wallet balance, please recharge")
                .put("IsAuthorisedUser", true) : null;
    }

    /** Result as the lookups carry it: {"error": false, "response": "[{...}]"} as JSON text. */
    private static JSONObject result(JSONObject entry) throws JSONException {
        JSONObject result = new JSONObject().put("error", false).put("response", new JSONArray().put(entry).toString());
        return ok("Details found").put("Result", result.toString());
    }

    private static JSONObject notFound(String message) throws JSONException {
        return ok(message).put("Result", new JSONObject().put("error", true).put("message", message).toString());
    }

    // UId, ApiSecret, Vehiclenumber -> the vehicle's FASTag toll passages (response -> vehicle -> vehltxnList -> txn)
    private static JSONObject fastagDetailsByVehicleNumber(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        JSONObject refused = lookupRefused(user);
        if (refused != null) {
            return refused;
        }
        String number = request.optString("Vehiclenumber").trim();
        JSONArray txn = new JSONArray();
        JSONArray passages = Store.table("tollPassages");
        for (int i = 0; i < passages.length(); i++) {
            JSONObject passage = passages.getJSONObject(i);
            if (passage.getString("vehicleRegNo").equalsIgnoreCase(number)) {
                txn.put(passage);
            }
        }
        if (txn.length() == 0) {
            JSONObject text = new JSONObject().put("text", "No FASTag passages found for vehicle " + number);
            return result(new JSONObject().put("responseStatus", "FAILURE").put("message", text.toString()));
        }
        JSONObject txnList = new JSONObject().put("txn", txn.toString());
        JSONObject vehicle = new JSONObject().put("vehltxnList", txnList.toString());
        JSONObject answer = new JSONObject().put("result", "SUCCESS").put("vehicle", vehicle.toString());
        return result(new JSONObject().put("responseStatus", "SUCCESS").put("response", answer.toString()));
    }

    // UId, ApiSecret, DocumentNumber, flag (V vehicle, C chassis, E engine number) -> the RC record (XML)
    private static JSONObject vahaanDetailsByDocumentNumber(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        JSONObject refused = lookupRefused(user);
        if (refused != null) {
            return refused;
        }
        String number = request.optString("DocumentNumber").trim();
        String flag = request.optString("flag");
        String field = "C".equals(flag) ? "rc_chasi_no" : "E".equals(flag) ? "rc_eng_no" : "V".equals(flag) ? "rc_regn_no" : null;
        JSONArray records = Store.table("vehicleRecords");
        for (int i = 0; field != null && i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString(field).equalsIgnoreCase(number)) {
                // The RC service answers in XML: <VehicleDetails> holding the record as JSON text.
                String xml = "<VehicleDetails>" + record.toString().replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;") + "</VehicleDetails>";
                return result(new JSONObject().put("response", xml));
            }
        }
        return notFound("No RC record found for " + number);
    }

    // UId, ApiSecret, DlNumber, DOB (yyyy-MM-dd) -> the licence record (response -> dldetobj[0])
    private static JSONObject sarathiDetails(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        JSONObject refused = lookupRefused(user);
        if (refused != null) {
            return refused;
        }
        String number = request.optString("DlNumber").trim();
        JSONArray licences = Store.table("drivingLicences");
        for (int i = 0; i < licences.length(); i++) {
            JSONObject dl = licences.getJSONObject(i);
            if (dl.getString("dlLicno").equalsIgnoreCase(number) && dl.getString("DOB").equals(request.optString("DOB"))) {
                JSONArray covs = new JSONArray();
                JSONArray classes = dl.getJSONArray("VehicleClasses");
                for (int c = 0; c < classes.length(); c++) {
                    covs.put(new JSONObject().put("covabbrv", classes.getString(c)));
                }
                JSONObject detail = new JSONObject()
                        .put("transReqObj", new JSONArray().put(new JSONObject().put("olaCode", dl.getString("olaCode"))
                                .put("olaOffName", dl.getString("olaOffName"))).toString())
                        .put("dlcovs", covs.toString())
                        .put("bioObj", new JSONObject().put("bioFullName", dl.getString("bioFullName")).toString())
                        .put("dlobj", new JSONObject().put("dlLicno", dl.getString("dlLicno"))
                                .put("dlIssuedt", dl.getString("dlIssuedt")).put("dlNtValdtoDt", dl.getString("dlNtValdtoDt")).toString())
                        .put("bioImgObj", new JSONObject().put("biPhoto", dl.getString("biPhoto")).toString());
                JSONObject response = new JSONObject().put("dldetobj", new JSONArray().put(detail).toString());
                return result(new JSONObject().put("response", response.toString()));
            }
        }
        return notFound("No driving licence " + number + " with that date of birth");
    }
}
