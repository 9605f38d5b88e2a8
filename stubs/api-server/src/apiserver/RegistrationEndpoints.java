// Stand-in for the app's backend (tests and the start command): sign-up and KYC documents.
// The location lookups (states -> districts -> cities -> areas), the sign-up checks (e-mail, PAN,
// referral code; the mobile check is AccountEndpoints.checkUserNameExist), the sign-up itself
// (addCustomer, addTransporter: a new record in "users" that can log in), the documents
// (userUploadDocument, getAllDocumentsByLoginId, deleteDocument, and the uploaded files served
// back under Uploads/) and changePassword, answered in the shapes the registration forms,
// the Your*DocumentActivity screens, ManageKYCDocuments and ChangePassword read.
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

final class RegistrationEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RegistrationEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("states", r -> lookup("states", null, null, "States"));
        endpoints.put("districtsByStateId", r -> lookup("districts", "StateId", r.opt("StateId"), "Districts"));
        endpoints.put("citiesByDistrictId", r -> lookup("cities", "DistrictId", r.opt("DistrictId"), "Cities"));
        endpoints.put("areasByCityId", r -> lookup("areas", "CityId", r.opt("CityId"), "Areas"));
        endpoints.put("CheckEmailExist", r -> exists("Email", r.optString("Email").trim(), "IsExistEmail"));
        endpoints.put("checkPANNoExist", r -> exists("PanNo", r.optString("PANNo").trim().toUpperCase(), "IsExistPANNo"));
        endpoints.put("referCodeExist", RegistrationEndpoints::referCodeExist);
        endpoints.put("addCustomer", r -> addUser(r, 4));
        endpoints.put("addTransporter", r -> addUser(r, 2));
        endpoints.put("userUploadDocument", RegistrationEndpoints::userUploadDocument);
        endpoints.put("getAllDocumentsByLoginId", RegistrationEndpoints::getAllDocumentsByLoginId);
        endpoints.put("deleteDocument", RegistrationEndpoints::deleteDocument);
        endpoints.put("changePassword", RegistrationEndpoints::changePassword);
    }

    // The rows of the table (all, or those whose field equals the value) as Id, Name.
    private static JSONObject lookup(String table, String field, Object value, String key) throws JSONException {
        JSONArray rows = Store.table(table);
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // A parent id of "0" (none chosen) lists them all, as the broker contacts' city list asks.
            if (field == null || "0".equals(String.valueOf(value)) || String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
                list.put(new JSONObject().put("Id", row.get("Id")).put("Name", row.get("Name")));
            }
        }
        return AccountEndpoints.reply(true, list.length() + " found").put("IsAuthorisedUser", true).put(key, list);
    }

    // Whether a user is registered with this value of the field (compared ignoring case).
    private static JSONObject exists(String field, String value, String key) throws JSONException {
        if (value.isEmpty()) {
            return AccountEndpoints.reply(false, field + " is required");
        }
        boolean exists = findUser(field, value) != null;
        return AccountEndpoints.reply(true, exists ? field + " is already registered" : field + " is available").put(key, exists);
    }

    private static JSONObject findUser(String field, String value) {
        JSONArray users = Store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (!value.isEmpty() && value.equalsIgnoreCase(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    // ReferCode, MobileNo -> IsRefer, ReferId (the code's record); one's own code is refused.
    private static JSONObject referCodeExist(JSONObject request) throws JSONException {
        String code = request.optString("ReferCode").trim();
        JSONObject refer = null;
        JSONArray codes = Store.table("referCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).optString("ReferCode").equalsIgnoreCase(code)) {
                refer = codes.getJSONObject(i);
            }
        }
        if (refer == null) {
            return AccountEndpoints.reply(true, "Invalid referral code").put("IsRefer", false);
        }
        JSONObject owner = Store.find("users", "Id", refer.get("LoginId"));
        if (owner != null && owner.optString("UserName").equals(request.optString("MobileNo").trim())) {
            return AccountEndpoints.reply(true, "You cannot apply your own referral code").put("IsRefer", false);
        }
        return AccountEndpoints.reply(true, "Referral code applied").put("IsRefer", true).put("ReferId", refer.getInt("Id"));
    }

    // The sign-up forms' body -> IsSaved, NewLoginId. The new user gets a password that is "sent by
    // SMS": printed on the server's output, as the stand-in has no SMS gateway.
    private static JSONObject addUser(JSONObject request, int roleId) throws JSONException {
        String mobile = request.optString("UserName").trim();
        String email = request.optString("Email").trim();
        String pan = request.optString("PanNo").trim().toUpperCase();
        String error = null;
        if (!mobile.matches("[6-9][0-9]{9}")) {
            error = "Invalid mobile number";
        } else if (request.optString("FirstName").trim().isEmpty()) {
            error = "First name is required";
        } else if (Store.find("areas", "Id", request.opt("AreaId")) == null) {
            error = "Select your area";
        } else if (findUser("UserName", mobile) != null) {
            error = "Mobile number is already registered";
        } else if (findUser("Email", email) != null) {
            error = "E-mail is already registered";
        } else if (findUser("PanNo", pan) != null) {
            error = "PAN number is already registered";
        } else if (request.optInt("ReferCodeId") != 0 && Store.find("referCodes", "Id", request.opt("ReferCodeId")) == null) {
            error = "Invalid referral code";
        }
        if (error != null) {
            return AccountEndpoints.reply(true, error).put("IsSaved", false);
        }
        String password = "Fi@" + (10000 + RANDOM.nextInt(90000));
        String name = (request.optString("FirstName").trim() + " " + request.optString("LastName").trim()).trim();
        JSONObject user = new JSONObject(request.toString());
        user.remove("RequestById");
        user.put("UserName", mobile).put("Email", email).put("PanNo", pan).put("Password", password)
                .put("MemberRoleId", roleId)
                .put("FullName", request.optString("CompanyName").trim().isEmpty() ? name : request.getString("CompanyName").trim())
                .put("IsPayment", false).put("IsVerified", false).put("LoginMapId", 0).put("UserId", "")
                .put("LastMobileAppVersion", 1).put("IsAllowToSpecialCustomer", false).put("IsPref", false)
                .put("PrefTransLogin", false).put("IsTracking", false)
                .put("IsTruckOperator", request.optBoolean("IsTruckOperator"))
                .put("IsTruckSupplier", request.optBoolean("IsTruckSupplier"))
                .put("IsVendor", request.optBoolean("IsVendor"))
                .put("Image", "").put("PackageExpiryDate", "").put("Credit", "0").put("AddedDt", WalletEndpoints.now())
                .put("TransporterPreferdCustomers", new JSONArray());
        Store.add("users", user);
        System.out.println("api-server: SMS to " + mobile + ": your password is " + password);
        return AccountEndpoints.reply(true, "Registered successfully. Your password is sent to your mobileemail by smsmail")
                .put("IsSaved", true).put("NewLoginId", String.valueOf(user.get("Id")));
    }

    // The request's user: its session, or with no ApiSecret a new user who has not logged in yet
    // (the upload steps right after sign-up).
    private static JSONObject documentUser(JSONObject request) {
        if (request.isNull("ApiSecret")) {
            JSONObject user = Store.find("users", "Id", request.opt("UId"));
            return user != null && !user.has("ApiSecret") ? user : null;
        }
        return Store.sessionUser(request);
    }

    private static JSONObject unauthorised() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false);
    }

    // UId, ApiSecret, URL (folder), FileName, DocNameId, FileByteArray (Base64) -> a pending document.
    // A new file of a type replaces the user's earlier pending or rejected one; a verified one stays.
    private static JSONObject userUploadDocument(JSONObject request) throws JSONException {
        JSONObject user = documentUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject type = Store.find("documentTypes", "Id", request.opt("DocNameId"));
        String fileName = request.optString("FileName").trim();
        byte[] content;
        try {
            content = Base64.getMimeDecoder().decode(request.optString("FileByteArray"));
        } catch (IllegalArgumentException e) {
            content = new byte[0];
        }
        String message = type == null ? "Unknown document type" : content.length == 0 ? "Choose a file to upload"
                : fileName.isEmpty() ? "File name is required" : null;
        JSONArray documents = Store.table("documents");
        for (int i = documents.length() - 1; message == null && i >= 0; i--) {
            JSONObject document = documents.getJSONObject(i);
            if (document.get("LoginId").equals(user.get("Id")) && document.get("DocumentNameId").equals(type.get("Id"))) {
                if (document.getInt("Status") == 1) {
                    message = type.getString("Name") + " is already verified";
                } else {
                    documents.remove(i);
                }
            }
        }
        if (message != null) {
            return AccountEndpoints.reply(false, message).put("IsAuthorisedUser", true);
        }
        Store.add("documents", new JSONObject().put("LoginId", user.get("Id")).put("DocumentNameId", type.get("Id"))
                .put("Path", request.optString("URL") + fileName).put("Status", 0)
                .put("FileByteArray", Base64.getEncoder().encodeToString(content)));
        return AccountEndpoints.reply(true, type.getString("Name") + " uploaded successfully").put("IsAuthorisedUser", true);
    }

    // UId, ApiSecret -> Documents: each type with nothing on file (Id null), then each document on file.
    private static JSONObject getAllDocumentsByLoginId(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray types = Store.table("documentTypes");
        JSONArray documents = Store.table("documents");
        JSONArray list = new JSONArray();
        for (int t = 0; t < types.length(); t++) {
            JSONObject type = types.getJSONObject(t);
            JSONObject row = new JSONObject().put("Id", JSONObject.NULL).put("DocumentNameId", type.get("Id"))
                    .put("DocumentName", type.get("Name")).put("IsMandatory", type.getBoolean("IsMandatory"))
                    .put("IsView", type.getBoolean("IsView")).put("Path", "").put("Status", 0);
            boolean onFile = false;
            for (int d = 0; d < documents.length(); d++) {
                JSONObject document = documents.getJSONObject(d);
                if (document.get("LoginId").equals(user.get("Id")) && document.get("DocumentNameId").equals(type.get("Id"))) {
                    list.put(new JSONObject(row.toString()).put("Id", document.get("Id"))
                            .put("Path", document.get("Path")).put("Status", document.get("Status")));
                    onFile = true;
                }
            }
            if (!onFile) {
                list.put(row);
            }
        }
        return AccountEndpoints.reply(true, list.length() + " documents").put("IsAuthorisedUser", true).put("Documents", list);
    }

    // UId, ApiSecret, DocumentId -> removes the user's document unless it is verified.
    private static JSONObject deleteDocument(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray documents = Store.table("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            if (document.get("Id").toString().equals(request.optString("DocumentId"))
                    && document.get("LoginId").equals(user.get("Id"))) {
                if (document.getInt("Status") == 1) {
                    return AccountEndpoints.reply(false, "A verified document cannot be deleted").put("IsAuthorisedUser", true);
                }
                documents.remove(i);
                return AccountEndpoints.reply(true, "Document deleted successfully").put("IsAuthorisedUser", true);
            }
        }
        return AccountEndpoints.reply(false, "Document not found").put("IsAuthorisedUser", true);
    }

    // UId, ApiSecret, Password, NewPassword -> IsSuccess
    private static JSONObject changePassword(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String newPassword = request.optString("NewPassword");
        String message = !user.getString("Password").equals(request.optString("Password")) ? "Current password is wrong"
                : newPassword.length() < 6 ? "New password must have at least 6 characters"
                : newPassword.equals(user.getString("Password")) ? "New password must differ from the current one" : null;
        if (message != null) {
            return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true).put("IsSuccess", false);
        }
        user.put("Password", newPassword);
        return AccountEndpoints.reply(true, "Password changed successfully").put("IsAuthorisedUser", true).put("IsSuccess", true);
    }

    /** GET <base>Uploads/...: the bytes of the uploaded document or payment proof stored under that path. */
    static void serveFile(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        byte[] bytes = null;
        synchronized (Store.class) {
            // The KYC documents, and the payment proofs of wallet recharges and package requests.
            for (String table : new String[] {"documents", "walletRechargeRequests", "packageRequests"}) {
                JSONArray documents = Store.table(table);
                for (int i = 0; i < documents.length(); i++) {
                    JSONObject document = documents.optJSONObject(i);
                    String stored = document.optString("Path", document.optString("PaymentProofPath", document.optString("PathProof")));
                    if (stored.startsWith("~/") && path.endsWith("/" + stored.substring(2))) {
                        bytes = Base64.getDecoder().decode(document.optString("FileByteArray"));
                    }
                }
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String lower = path.toLowerCase();
        exchange.getResponseHeaders().set("Content-Type", lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.docx?$") ? "application/msword" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
