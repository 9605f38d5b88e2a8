// Stand-in for the app's backend (tests and the start command): the E-Way Bill endpoints. The
// user's e-way companies ("ewayCompanies", registered from the dashboards or EWayBillActivity) and
// package expiry ("ewayPackages"), the counts and lists of bills (expiring today, extended today,
// manually stopped, expired last week, generated in a date range) with their filters and paging,
// one bill with its vehicle history, and the actions on a bill (stop, manual extension, new
// vehicle), all computed from the "ewayBills" records of seed/ewaybill.json: a company sees the
// bills of its GSTIN. Seed dates written "today", "today-3 10:15:00" count from the server's day.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EWayBillEndpoints {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app's dates: "yyyy-MM-dd", or the date pickers' unpadded "yyyy-M-d". */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("y-M-d");
    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(.*)");
    private static final String[] LIST_FIELDS = {"id", "ewaybill_no", "ewb_date", "amount", "document_date", "document_type",
            "document_number", "truck_number", "user_gstin", "supply_type", "valid_upto", "sub_supply_type", "consignor_name",
            "consignor_gstin", "consignor_address1", "consignor_address2", "consignor_place", "consignor_state", "consignor_pincode",
            "consignee_name", "consignee_gstin", "consignee_address1", "consignee_address2", "consignee_place", "consignee_state",
            "consignee_pincode", "extended_times", "cewb_no"};

    private EWayBillEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("eWayBillCompanyDetailsByLoginId", EWayBillEndpoints::companies);
        endpoints.put("companyExpiryDetailByLoginId", EWayBillEndpoints::expiry);
        endpoints.put("individualEWayBillCount", EWayBillEndpoints::counts);
        endpoints.put("eWayDetailsFetchFromDB", EWayBillEndpoints::bills);
        endpoints.put("eWayBillCount", EWayBillEndpoints::generated);
        endpoints.put("eWayDetailsByEwayBillNo", EWayBillEndpoints::detail);
        endpoints.put("stopEWayBill", EWayBillEndpoints::stop);
        endpoints.put("eWayBillManuallyExtended", EWayBillEndpoints::extend);
        endpoints.put("updateVehicleByEWayBill", EWayBillEndpoints::updateVehicle);
    }

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true);
    }

    private static JSONObject unauthorised() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false);
    }

    /** A request field as text: "" when absent or JSON null. */
    private static String text(JSONObject request, String key) {
        return request.isNull(key) ? "" : request.optString(key).trim();
    }

    /** A stored date as written, or a seed's "today[+-N][ time]" on the server's calendar. */
    static String at(String value) {
        Matcher relative = RELATIVE.matcher(value);
        if (!relative.matches()) {
            return value;
        }
        LocalDate day = LocalDate.now().plusDays(relative.group(1) == null ? 0 : Integer.parseInt(relative.group(1).replace("+", "")));
        return day + relative.group(2);
    }

    private static LocalDate day(String value) {
        String date = at(value);
        return date.isEmpty() ? null : LocalDate.parse(date.split("[ T]")[0], APP_DATE);
    }

    private static LocalDateTime time(String value) {
        return LocalDateTime.parse(at(value), STAMP);
    }

    private static List<JSONObject> userRows(String table, JSONObject user) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = Store.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).opt("LoginId").toString().equals(user.get("Id").toString())) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The user's company of that Id; with no Id given, null stands for all of them. */
    private static List<JSONObject> companiesOf(JSONObject user, String companyId) throws JSONException {
        List<JSONObject> companies = userRows("ewayCompanies", user);
        companies.removeIf(company -> !companyId.isEmpty() && !company.opt("Id").toString().equals(companyId));
        return companies;
    }

    /** The bills of the companies' GSTINs, newest first, each with the Id of its company. */
    private static List<JSONObject[]> billsOf(List<JSONObject> companies) throws JSONException {
        List<JSONObject[]> bills = new ArrayList<>();
        JSONArray all = Store.table("ewayBills");
        for (int i = 0; i < all.length(); i++) {
            for (JSONObject company : companies) {
                if (all.getJSONObject(i).getString("user_gstin").equals(company.getString("Gstin"))) {
                    bills.add(new JSONObject[] {all.getJSONObject(i), company});
                }
            }
        }
        bills.sort(Comparator.comparing((JSONObject[] bill) -> time(bill[0].optString("ewb_date"))).reversed());
        return bills;
    }

    private static boolean expired(JSONObject bill) throws JSONException {
        return time(bill.getString("valid_upto")).isBefore(LocalDateTime.now());
    }

    /** One list row as the lists read it: the stored fields, dates resolved, status computed. */
    private static JSONObject row(JSONObject bill, JSONObject company) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : LIST_FIELDS) {
            row.put(field, at(bill.get(field).toString()));
        }
        boolean stopped = bill.getBoolean("manually_stopped");
        return row.put("ewaybill_status", stopped ? "Stopped" : expired(bill) ? "Expired" : "Active")
                .put("expired_on", !stopped && expired(bill) ? at(bill.getString("valid_upto")) : "")
                .put("created_at", at(bill.getString("ewb_date"))).put("modified_at", at(bill.optString("modified_at", bill.getString("ewb_date"))))
                .put("company_id", company.get("Id"));
    }

    /** The bill filters a list request sets; fields left null or empty don't filter. */
    private static Predicate<JSONObject> filter(JSONObject request) {
        String[][] contains = {{"EWayBillNo", "ewaybill_no"}, {"ConsignorPlace", "consignor_place"}, {"ConsigneePlace", "consignee_place"},
                {"ConsignorName", "consignor_name"}, {"ConsigneeName", "consignee_name"}, {"TruckNumber", "truck_number"}, {"CewbNo", "cewb_no"}};
        return bill -> {
            try {
                for (String[] pair : contains) {
                    if (!bill.getString(pair[1]).toLowerCase().contains(text(request, pair[0]).toLowerCase())) {
                        return false;
                    }
                }
                boolean stopped = bill.getBoolean("manually_stopped");
                LocalDate validDay = day(bill.getString("valid_upto"));
                LocalDate today = LocalDate.now();
                return (text(request, "Amount").isEmpty() || Double.parseDouble(text(request, "Amount")) == bill.getDouble("amount"))
                        && (text(request, "ValidUpto").isEmpty() || !stopped && validDay.equals(day(text(request, "ValidUpto"))))
                        && (text(request, "LastExtended").isEmpty() || day(text(request, "LastExtended")).equals(day(bill.getString("last_extended"))))
                        && (request.optInt("ManuallyStopped", 0) != 1 || stopped)
                        && (!text(request, "ExpiredLastWeek").equals("1") || !stopped && validDay.isBefore(today) && !validDay.isBefore(today.minusDays(7)))
                        && (text(request, "EwbDate").isEmpty() || day(text(request, "EwbDate")).equals(day(bill.getString("ewb_date"))));
            } catch (JSONException | NumberFormatException e) {
                return false;
            }
        };
    }

    // UId, ApiSecret -> CompanyDetail: the user's e-way companies (Id, CompanyName, GSTNumber) as JSON text
    private static JSONObject companies(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray details = new JSONArray();
        for (JSONObject company : companiesOf(user, "")) {
            details.put(new JSONObject().put("Id", company.get("Id")).put("CompanyName", company.optString("CompanyName"))
                    .put("GSTNumber", company.getString("Gstin")));
        }
        return ok(details.length() + " companies").put("CompanyDetail", details.toString());
    }

    /** The end of the user's newest e-way package ("yyyy-MM-ddT00:00:00"), or null without one. */
    private static String packageExpiry(JSONObject user) throws JSONException {
        LocalDate expiry = null;
        for (JSONObject plan : userRows("ewayPackages", user)) {
            LocalDate date = LocalDate.parse(plan.getString("ExpiryDate"));
            expiry = expiry == null || date.isAfter(expiry) ? date : expiry;
        }
        return expiry == null ? null : expiry + "T00:00:00";
    }

    // UId, ApiSecret -> ExpiryDate of the e-way package
    private static JSONObject expiry(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String expiry = packageExpiry(user);
        return expiry == null ? AccountEndpoints.reply(false, "No E-Way Bill package, please subscribe") : ok("Package expiry").put("ExpiryDate", expiry);
    }

    // UId, ApiSecret, CompanyId -> ExpiryDate and Result: the company's bill count per list (JSON text)
    private static JSONObject counts(JSONObject request) throws JSONException {
        JSONObject reply = expiry(request);
        if (!reply.optBoolean("IsValid") || !reply.optBoolean("IsAuthorisedUser")) {
            return reply;
        }
        List<JSONObject> companies = companiesOf(Store.sessionUser(request), text(request, "CompanyId"));
        if (text(request, "CompanyId").isEmpty() || companies.isEmpty()) {
            return reply.put("Message", "No such E-Way Bill company").put("Result", "");
        }
        String today = LocalDate.now().toString();
        JSONObject[] lists = {new JSONObject().put("ValidUpto", today), new JSONObject().put("LastExtended", today),
                new JSONObject().put("ManuallyStopped", 1), new JSONObject().put("ExpiredLastWeek", "1")};
        String[] names = {"Expiring Today", "Extended Today", "Manually Stopped", "Expired Last Week"};
        JSONObject counts = new JSONObject();
        for (int i = 0; i < lists.length; i++) {
            Predicate<JSONObject> matches = filter(lists[i]);
            counts.put(names[i], billsOf(companies).stream().filter(bill -> matches.test(bill[0])).count());
        }
        return reply.put("Message", "Bill counts").put("Result", counts.toString());
    }

    /** Result {data, total_rows} for the bills that pass, one page when the request names a size. */
    private static JSONObject page(List<JSONObject[]> bills, Predicate<JSONObject> matches, int size, int page) throws JSONException {
        JSONArray data = new JSONArray();
        int total = 0;
        for (JSONObject[] bill : bills) {
            if (matches.test(bill[0])) {
                if (size <= 0 || total >= (page - 1) * size && total < page * size) {
                    data.put(row(bill[0], bill[1]));
                }
                total++;
            }
        }
        return ok(total + " e-way bills").put("Result", new JSONObject().put("data", data.toString()).put("total_rows", total).toString())
                .put("TotalCount", total);
    }

    // UId, ApiSecret, CompanyId, the list's filters, SkipSize (rows a page), PageSize (the page, from 1) -> Result {data, total_rows}
    private static JSONObject bills(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        List<JSONObject> companies = companiesOf(user, text(request, "CompanyId"));
        if (text(request, "CompanyId").isEmpty() || companies.isEmpty()) {
            return ok("No such E-Way Bill company").put("Result", "");
        }
        return page(billsOf(companies), filter(request), request.optInt("SkipSize"), Math.max(1, request.optInt("PageSize", 1)));
    }

    // UId, ApiSecret, CompanyId (none: every company of the user), GeneratedFrom, GeneratedTo ->
    // Result {data, total_rows} and TotalCount of the bills generated in those days
    private static JSONObject generated(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        if (text(request, "GeneratedFrom").isEmpty() || text(request, "GeneratedTo").isEmpty()) {
            return AccountEndpoints.reply(false, "Select the from and to dates");
        }
        LocalDate from = day(text(request, "GeneratedFrom"));
        LocalDate to = day(text(request, "GeneratedTo"));
        return page(billsOf(companiesOf(user, text(request, "CompanyId"))), bill -> {
            LocalDate generated = day(bill.optString("ewb_date"));
            return !generated.isBefore(from) && !generated.isAfter(to);
        }, 0, 1);
    }

    /** The user's bill of that number (in the named company, if any), with its company; or null. */
    private static JSONObject[] bill(JSONObject user, String companyId, String number) throws JSONException {
        for (JSONObject[] bill : billsOf(companiesOf(user, companyId.equals("null") ? "" : companyId))) {
            if (bill[0].getString("ewaybill_no").equals(number)) {
                return bill;
            }
        }
        return null;
    }

    // UId, ApiSecret, CompanyId, EWayBillNo -> Result {"message": the bill with its items and vehicle history}
    private static JSONObject detail(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject[] found = bill(user, text(request, "CompanyId"), text(request, "EWayBillNo"));
        if (found == null) {
            return ok("E-Way Bill " + text(request, "EWayBillNo") + " not found").put("Result", "");
        }
        JSONObject bill = found[0];
        JSONArray vehicles = new JSONArray();
        JSONArray stored = bill.getJSONArray("vehicles");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject vehicle = new JSONObject(stored.getJSONObject(i).toString());
            vehicles.put(vehicle.put("transporter_document_date", at(vehicle.getString("transporter_document_date")))
                    .put("vehicle_number_update_date", at(vehicle.getString("vehicle_number_update_date"))).put("userGstin", bill.getString("user_gstin")));
        }
        JSONObject message = new JSONObject().put("eway_bill_number", bill.getString("ewaybill_no")).put("eway_bill_date", at(bill.getString("ewb_date")))
                .put("eway_bill_valid_date", at(bill.getString("valid_upto"))).put("transportation_distance", bill.getString("transportation_distance"))
                .put("gstin_of_consignor", bill.getString("consignor_gstin")).put("legal_name_of_consignor", bill.getString("consignor_name"))
                .put("place_of_consignor", bill.getString("consignor_place")).put("state_of_consignor", bill.getString("consignor_state"))
                .put("pincode_of_consignor", bill.getString("consignor_pincode")).put("gstin_of_consignee", bill.getString("consignee_gstin"))
                .put("legal_name_of_consignee", bill.getString("consignee_name")).put("place_of_consignee", bill.getString("consignee_place"))
                .put("state_of_supply", bill.getString("consignee_state")).put("pincode_of_consignee", bill.getString("consignee_pincode"))
                .put("document_number", bill.getString("document_number")).put("document_date", at(bill.getString("document_date")))
                .put("transaction_type", bill.getString("transaction_type")).put("total_invoice_value", bill.getString("amount"))
                .put("extended_times", bill.get("extended_times")).put("itemList", bill.getJSONArray("items").toString())
                .put("supply_type", bill.getString("supply_type")).put("sub_supply_type", bill.getString("sub_supply_type"))
                .put("transporter_id", bill.getString("transporter_id")).put("transporter_name", bill.getString("transporter_name"))
                .put("VehiclListDetails", vehicles.toString());
        return ok("E-Way Bill details").put("Result", new JSONObject().put("message", message.toString()).toString());
    }

    /** The bill the action names (EWayBillNo: a one-number array), or the reply (IsValid...) refusing it. */
    private static JSONObject target(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONArray numbers = request.optJSONArray("EWayBillNo");
        String number = numbers == null || numbers.length() == 0 ? "" : numbers.get(0).toString();
        JSONObject[] found = bill(user, "", number);
        return found != null ? found[0] : ok("E-Way Bill " + number + " not found").put("Result", "");
    }

    private static JSONObject action(int flag, String detail) throws JSONException {
        return ok(detail).put("Result", new JSONObject().put("flag", flag).put("detail", detail).toString());
    }

    // UId, ApiSecret, EWayBillNo [number] -> Result {flag 1 and detail when stopped, else flag 0}
    private static JSONObject stop(JSONObject request) throws JSONException {
        JSONObject bill = target(request);
        if (bill.has("IsValid")) {
            return bill;
        }
        if (bill.getBoolean("manually_stopped")) {
            return action(0, "E-Way Bill " + bill.getString("ewaybill_no") + " is already stopped");
        }
        bill.put("manually_stopped", true).put("modified_at", LocalDateTime.now().format(STAMP));
        return action(1, bill.getString("ewaybill_no") + " stopped successfully");
    }

    // UId, ApiSecret, EWayBillNo [number] -> Result {flag, detail}: validity one more day from its
    // end (or from now, once past), one more extension counted
    private static JSONObject extend(JSONObject request) throws JSONException {
        JSONObject bill = target(request);
        if (bill.has("IsValid")) {
            return bill;
        }
        if (bill.getBoolean("manually_stopped")) {
            return action(0, "E-Way Bill " + bill.getString("ewaybill_no") + " is stopped and can't be extended");
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime end = time(bill.getString("valid_upto"));
        String validUpto = (end.isBefore(now) ? now : end).plusDays(1).format(STAMP);
        bill.put("valid_upto", validUpto).put("extended_times", bill.getInt("extended_times") + 1)
                .put("last_extended", now.format(STAMP)).put("modified_at", now.format(STAMP));
        return action(1, "E-Way Bill " + bill.getString("ewaybill_no") + " extended up to " + validUpto);
    }

    private static JSONObject vehicleResult(int code, String message) throws JSONException {
        JSONObject results = new JSONObject().put("code", code).put("message", message);
        JSONObject response = new JSONObject().put("results", results.toString());
        return ok(message).put("Result", new JSONObject().put("response", response.toString()).toString());
    }

    // UId, ApiSecret, EWayBillNo [number], VehicleNumber, ModeOfTransport, TransportDocumentNumber,
    // TransportDocumentDate, PlaceOfConsignor, StateOfConsignor -> Result.response.results.code
    // (200: the vehicle heads the bill's vehicle history)
    private static JSONObject updateVehicle(JSONObject request) throws JSONException {
        JSONObject bill = target(request);
        if (bill.has("IsValid")) {
            return bill;
        }
        String vehicle = text(request, "VehicleNumber").toUpperCase();
        if (bill.getBoolean("manually_stopped") || expired(bill)) {
            return vehicleResult(204, "E-Way Bill " + bill.getString("ewaybill_no") + " is no longer valid");
        }
        if (!vehicle.matches("^[A-Z]{2}[0-9]{2}[A-Z]{0,2}[0-9]{4}$") || text(request, "PlaceOfConsignor").isEmpty()) {
            return vehicleResult(204, "Invalid vehicle number or place");
        }
        String now = LocalDateTime.now().format(STAMP);
        JSONArray vehicles = new JSONArray().put(new JSONObject().put("transportation_mode", text(request, "ModeOfTransport"))
                .put("vehicle_number", vehicle).put("transporter_document_number", text(request, "TransportDocumentNumber"))
                .put("transporter_document_date", text(request, "TransportDocumentDate"))
                .put("place_of_consignor", text(request, "PlaceOfConsignor")).put("vehicle_number_update_date", now));
        JSONArray stored = bill.getJSONArray("vehicles");
        for (int i = 0; i < stored.length(); i++) {
            vehicles.put(stored.get(i));
        }
        bill.put("vehicles", vehicles).put("truck_number", vehicle).put("modified_at", now);
        return vehicleResult(200, "Vehicle " + vehicle + " updated on E-Way Bill " + bill.getString("ewaybill_no"));
    }
}
