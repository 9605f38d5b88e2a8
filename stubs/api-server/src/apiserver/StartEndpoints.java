// Stand-in for the app's backend (tests and the start command): the endpoints of the start path
// and the main screen besides the account ones: driver sign-in, the registration payment (order,
// the payment gateway's link request, the payment report) and adding a company to an E-Way Bill
// login from the main screen's menu (registerCompany is DashboardEndpoints', same table).
// Replies are computed from the stored records.
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("driverExistByMobileAndTruckNo", StartEndpoints::driverExist);
        endpoints.put("addAutoPaymentId", StartEndpoints::addAutoPaymentId);
        endpoints.put("payment/initiateLink", StartEndpoints::initiateLink);
        endpoints.put("saveOnlinePayment", StartEndpoints::saveOnlinePayment);
        endpoints.put("multipleCompanyRegisterForUser", StartEndpoints::addCompany);
    }

    private static final String GSTIN = "^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]$";

    // MobileNo, VehicleNo -> IsExist: a trip ("trips", as driverDetailsByMobileAndTruckNo reads them) has this driver and vehicle
    private static JSONObject driverExist(JSONObject request) throws JSONException {
        String mobile = request.optString("MobileNo").trim();
        String vehicle = request.optString("VehicleNo").replace(" ", "").toUpperCase();
        JSONObject trip = Store.find("trips", "ContactNumber", mobile);
        boolean exists = trip != null && trip.getString("VehicleNumber").equals(vehicle);
        return AccountEndpoints.reply(true, exists ? "Trip found for " + vehicle + ": enter the trip OTP"
                : "No trip is assigned to " + mobile + " with vehicle " + vehicle).put("IsExist", exists);
    }

    // UId, ApiSecret -> OrderId of a new registration order of the session user
    private static JSONObject addAutoPaymentId(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false);
        }
        JSONObject order = Store.add("payments", new JSONObject().put("UId", user.get("Id")).put("Status", "initiated"));
        order.put("OrderId", "REG" + user.get("Id") + "-" + order.get("Id"));
        return AccountEndpoints.reply(true, "Order created").put("IsAuthorisedUser", true).put("OrderId", order.get("OrderId"));
    }

    // The gateway's link request (form fields txnid, amount, hash, ...) -> status 1 and an access key
    // for an initiated order, else status 0 and error_desc. It takes no payment.
    private static JSONObject initiateLink(JSONObject request) throws JSONException {
        JSONObject order = Store.find("payments", "OrderId", request.optString("txnid"));
        if (order == null || !order.getString("Status").equals("initiated")) {
            return new JSONObject().put("status", 0).put("error_desc", "Unknown order " + request.optString("txnid"));
        }
        if (request.optDouble("amount", 0) <= 0 || request.optString("hash").isEmpty()) {
            return new JSONObject().put("status", 0).put("error_desc", "Amount and hash are required");
        }
        order.put("Amount", request.getString("amount"));
        return new JSONObject().put("status", 1).put("data", "access-" + order.getString("OrderId"));
    }

    // The payment report: PaymentId is the order, RazorPayPaymentStatus the gateway's status. It
    // records the status (IsSaved); it never marks the user paid.
    private static JSONObject saveOnlinePayment(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedOwner", true).put("IsAuthorisedUser", false);
        }
        JSONObject order = Store.find("payments", "OrderId", request.optString("PaymentId"));
        boolean owner = order != null && order.get("UId").toString().equals(user.get("Id").toString());
        if (!owner) {
            return AccountEndpoints.reply(true, "This order is not yours").put("IsAuthorisedOwner", false).put("IsAuthorisedUser", true);
        }
        String status = request.optString("RazorPayPaymentStatus", "failed");
        order.put("Status", status);
        return AccountEndpoints.reply(true, status.equals("success") ? "Payment received" : "Payment " + status + ", please try again")
                .put("IsAuthorisedOwner", true).put("IsAuthorisedUser", true).put("IsSaved", true);
    }

    // UId, ApiSecret, CompanyUsername, CompanyPassword, GSTNumber, UserId -> Result: the new
    // company's id, or empty with the reason in Message
    private static JSONObject addCompany(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false);
        }
        String gst = request.optString("GSTNumber");
        if (!gst.matches(GSTIN) || Store.find("ewayCompanies", "Gstin", gst) != null) {
            String message = gst.matches(GSTIN) ? "GSTIN " + gst + " is already registered" : "Invalid GSTIN";
            return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true).put("Result", "");
        }
        JSONObject company = Store.add("ewayCompanies", new JSONObject().put("LoginId", user.get("Id"))
                .put("UserName", request.optString("CompanyUsername")).put("Password", request.optString("CompanyPassword"))
                .put("Gstin", gst).put("CompanyName", user.optString("FullName")).put("UserId", request.optString("UserId")));
        return AccountEndpoints.reply(true, "Company added").put("IsAuthorisedUser", true).put("Result", company.get("Id").toString());
    }
}
