// Stand-in for the app's backend (tests and the start command): the account endpoints of the
// start path (mobile-number check, login, forgot password, e-mail update), answered from the
// "users" and "packages" records in the shapes LoginActivity, Splash and ForgotPasswordCallback read.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("checkUserNameExist", AccountEndpoints::checkUserNameExist);
        endpoints.put("authorisedUser", AccountEndpoints::authorisedUser);
        endpoints.put("sendForgotPassword", AccountEndpoints::sendForgotPassword);
        endpoints.put("updateEmail", AccountEndpoints::updateEmail);
    }

    static JSONObject reply(boolean valid, String message) throws JSONException {
        return new JSONObject().put("IsValid", valid).put("Message", message);
    }

    // UserName -> IsExistUserName
    private static JSONObject checkUserNameExist(JSONObject request) throws JSONException {
        String userName = request.optString("UserName").trim();
        if (userName.isEmpty()) {
            return reply(false, "Mobile number is required");
        }
        boolean exists = Store.find("users", "UserName", userName) != null;
        return reply(true, exists ? "Registered user" : "New user").put("IsExistUserName", exists);
    }

    // UserName, Password -> AuthorizedUser (a JSON text) with the profile and a new session
    private static JSONObject authorisedUser(JSONObject request) throws JSONException {
        String userName = request.optString("UserName").trim();
        if (userName.isEmpty() || request.optString("Password").isEmpty()) {
            return reply(false, "User name and password are required");
        }
        JSONObject user = Store.find("users", "UserName", userName);
        if (user == null || !user.getString("Password").equals(request.getString("Password"))) {
            String message = "Invalid user name or password";
            JSONObject refused = new JSONObject().put("IsAuthorised", false).put("Message", message);
            return reply(true, message).put("AuthorizedUser", refused.toString());
        }
        Store.signIn(userName);
        JSONObject login = new JSONObject(user.toString());
        login.remove("Password");
        login.remove("PackageId");
        login.put("IsAuthorised", true).put("Message", "Login successful")
                .put("UId", user.get("Id")).put("LoginId", user.get("Id"))
                .put("TransporterPreferdCustomers", user.optJSONArray("TransporterPreferdCustomers").toString());
        JSONObject plan = Store.find("packages", "Id", user.opt("PackageId"));
        String expiry = user.optString("PackageExpiryDate");
        login.put("PackageName", plan == null ? "" : plan.getString("Name"))
                .put("IsPackageExpired", plan == null || expiry.isEmpty() || LocalDate.parse(expiry).isBefore(LocalDate.now()))
                .put("PackageExpiryDate", expiry.isEmpty() ? "" : expiry + "T00:00:00"); // a date with time, as the app reads it
        JSONObject registration = registrationPackage(user.getInt("MemberRoleId"));
        login.put("RegistrationPackageId", registration == null ? "" : registration.getString("Id"))
                .put("RegistrationPackageAmount", registration == null ? "" : registration.getString("Amount"))
                .put("RegistrationPackageName", registration == null ? "" : registration.getString("Name"));
        return reply(true, "Login successful").put("AuthorizedUser", login.toString());
    }

    private static JSONObject registrationPackage(int roleId) throws JSONException {
        JSONArray packages = Store.table("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject plan = packages.getJSONObject(i);
            if (plan.optBoolean("IsRegistration") && plan.getInt("MemberRoleId") == roleId) {
                return plan;
            }
        }
        return null;
    }

    // UserName (mobile number or e-mail) -> IsSend
    private static JSONObject sendForgotPassword(JSONObject request) throws JSONException {
        String value = request.optString("UserName").trim();
        if (value.isEmpty()) {
            return reply(false, "Mobile number or e-mail is required");
        }
        JSONObject user = Store.find("users", value.contains("@") ? "Email" : "UserName", value);
        if (user == null) {
            return reply(true, "No account is registered with " + value).put("IsSend", false);
        }
        String to = value.contains("@") ? "e-mail " + value : "mobile number " + value;
        return reply(true, "Password sent to your registered " + to).put("IsSend", true);
    }

    // UId, ApiSecret, Email -> IsAuthorisedUser, IsUpdate
    private static JSONObject updateEmail(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false);
        }
        String email = request.optString("Email").trim();
        JSONObject owner = email.isEmpty() ? null : Store.find("users", "Email", email);
        if (email.isEmpty() || !email.contains("@") || (owner != null && owner != user)) {
            String message = email.contains("@") ? "E-mail is already registered" : "Invalid e-mail address";
            return reply(true, message).put("IsAuthorisedUser", true).put("IsUpdate", false);
        }
        user.put("Email", email);
        return reply(true, "E-mail updated").put("IsAuthorisedUser", true).put("IsUpdate", true);
    }
}
