// Stand-in for the app's backend (tests and the start command): the account screens' endpoints
// (transporter and customer profiles, settings, enquiries, addresses, vendor plants, broker
// contacts, assigned transporters); the state/district/city/area lists they pick from are
// RegistrationEndpoints' and TruckEndpoints'. A profile is the user's own record (fields as the
// sign-up forms send them: FirstName, CompanyName, PanNo, AddressLine1, AreaId...); the other
// records are the tables of seed/profiles.json. Replies are computed from them, in the shapes the
// fragments of app/broker read.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class ProfileEndpoints {
    private static final String EMAIL = "^[a-zA-Z0-9_%+.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+$";
    private static final String MOBILE = "^[6-9][0-9]{9}$";

    private ProfileEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("transporterProfileByLoginId", ProfileEndpoints::transporterProfile);
        endpoints.put("customerProfileByLoginId", ProfileEndpoints::customerProfile);
        endpoints.put("transportAssociationUnion", r -> signedIn(r) == null ? expired()
                : ok("").put("AllAssociationNames", Store.table("associations").toString()));
        endpoints.put("billingPrefTrans", r -> update(r, (request, user) -> {
            user.put("IsBillingPrefTrans", r.getBoolean("IsBillingPrefTrans"));
            return r.getBoolean("IsBillingPrefTrans") ? "Billing preference saved" : "Quotations open to the market";
        }));
        endpoints.put("transporterSaveGeneralInformation", r -> update(r, ProfileEndpoints::generalInformation));
        endpoints.put("customerSaveGeneralInformation", r -> update(r, ProfileEndpoints::generalInformation));
        endpoints.put("transporterSaveTransportInformation", r -> update(r, ProfileEndpoints::transportInformation));
        endpoints.put("updateTransporterCategory", r -> update(r, ProfileEndpoints::categories));
        endpoints.put("transporterSaveAddressInformation", r -> update(r, ProfileEndpoints::address));
        endpoints.put("customerSaveAddressInformation", r -> update(r, ProfileEndpoints::address));
        endpoints.put("addPrefTransporterShowData", r -> update(r, (request, user) -> {
            user.put("PrefTransLogin", r.getBoolean("PrefTrans"));
            return "Preference Updated Successfully";
        }));
        endpoints.put("inquiryMessageCategories", r -> ok("").put("MessageCategories", Store.table("inquiryCategories").toString()));
        endpoints.put("saveInquiry", ProfileEndpoints::saveInquiry);
        endpoints.put("multipleAddressByLoginId", r -> list(r, "addresses", "Address", ProfileEndpoints::addressRow));
        endpoints.put("addTransporterAddressInformation", ProfileEndpoints::saveAddress);
        endpoints.put("removeTransporterAddressInformation", r -> remove(r, "addresses", "LoginId", r.opt("AddressId"), "Address deleted successfully"));
        endpoints.put("vendorPlantDataByLoginId", ProfileEndpoints::plants);
        endpoints.put("addVendorPlant", ProfileEndpoints::savePlant);
        endpoints.put("removeVendorPlantByPlantId", r -> remove(r, "plants", "LoginId", r.opt("PlantId"), "Plant deleted successfully"));
        endpoints.put("allContactTypeForBrokerDetails", r -> signedIn(r) == null ? expired()
                : ok("").put("BrokerDetailsTypes", Store.table("brokerContactTypes").toString()));
        endpoints.put("allBrokerDetailsForDisplay", ProfileEndpoints::brokers);
        endpoints.put("addBrokerDetails", ProfileEndpoints::saveBroker);
        endpoints.put("removeBrokerDetails", r -> remove(r, "brokers", "LoginId", r.opt("BrokerId"), "Broker details deleted successfully"));
        endpoints.put("customerAllAssignTransporterByLoginId", r -> list(r, "assignedTransporters", "LoadPost", ProfileEndpoints::assignedRow));
        endpoints.put("validateTask", ProfileEndpoints::validateTask);
        endpoints.put("saveAssignTransporter", ProfileEndpoints::assignTransporter);
        endpoints.put("assignTransporterDeleteByTransporterId", ProfileEndpoints::unassignTransporter);
    }

    interface Change {
        /** Applies the request to (a copy of) the user's record: the message, or "!" and why when refused. */
        String apply(JSONObject request, JSONObject user) throws JSONException;
    }

    interface Row {
        JSONObject of(JSONObject record) throws JSONException;
    }

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true).put("IsAuthorisedOwner", true);
    }

    private static JSONObject expired() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again")
                .put("IsAuthorisedUser", false).put("IsAuthorisedOwner", false);
    }

    private static JSONObject saved(boolean saved, String message) throws JSONException {
        return ok(message).put("IsSaved", saved);
    }

    private static JSONObject signedIn(JSONObject request) {
        return Store.sessionUser(request);
    }

    private static String text(JSONObject request, String key) {
        return request.isNull(key) ? "" : request.optString(key).trim();
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty() || value.equals("0") || value.equals("null");
    }

    /** The area with its city, district and state: names and ids as the screens read them. */
    private static void putPlace(JSONObject out, Object areaId) throws JSONException {
        JSONObject area = Store.find("areas", "Id", areaId);
        JSONObject city = area == null ? null : Store.find("cities", "Id", area.get("CityId"));
        JSONObject district = city == null ? null : Store.find("districts", "Id", city.get("DistrictId"));
        JSONObject state = district == null ? null : Store.find("states", "Id", district.get("StateId"));
        out.put("Area", area == null ? "" : area.getString("Name")).put("AreaId", area == null ? 0 : area.get("Id"))
                .put("City", city == null ? "" : city.getString("Name")).put("CityId", city == null ? 0 : city.get("Id"))
                .put("District", district == null ? "" : district.getString("Name"))
                .put("DistrictId", district == null ? 0 : district.get("Id"))
                .put("State", state == null ? "" : state.getString("Name")).put("StateId", state == null ? 0 : state.get("Id"))
                .put("PinCode", area == null ? "" : area.optString("PinCode")).put("PinCodeId", area == null ? 0 : area.optInt("PinCodeId"));
    }

    private static JSONObject basicDetails(JSONObject user) throws JSONException {
        JSONObject details = new JSONObject().put("FirstName", user.optString("FirstName", user.optString("FullName")))
                .put("LastName", user.optString("LastName")).put("CompanyName", user.optString("CompanyName", user.optString("FullName")))
                .put("UserName", user.get("UserName")).put("Email", user.optString("Email"))
                .put("PANNo", user.optString("PanNo")).put("TinNo", user.optString("TinNo"))
                .put("AddressLine1", user.optString("AddressLine1")).put("AddressLine2", user.optString("AddressLine2"))
                .put("IsVerified", user.optBoolean("IsVerified")).put("IsTruckOperator", user.optBoolean("IsTruckOperator"))
                .put("IsTruckSupplier", user.optBoolean("IsTruckSupplier"))
                .put("IsAllowToSpecialCustomer", user.optBoolean("IsAllowToSpecialCustomer"))
                .put("IsBillingPrefTrans", user.optBoolean("IsBillingPrefTrans"));
        putPlace(details, user.opt("AreaId"));
        JSONObject association = Store.find("associations", "Id", user.opt("AssociationId"));
        return details.put("AssociationId", association == null ? 0 : association.get("Id"))
                .put("AssociationName", association == null ? "" : association.getString("Name"));
    }

    // UId, ApiSecret -> TransporterBasicDetails, TransporterCategory (JSON texts)
    private static JSONObject transporterProfile(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        JSONArray categories = new JSONArray();
        for (String name : user.optString("TransporterCategoryService").replaceAll("^\\[|\\]$", "").split(",")) {
            if (!name.trim().isEmpty()) {
                categories.put(new JSONObject().put("TransporterCategory", name.trim()));
            }
        }
        return ok("").put("TransporterBasicDetails", basicDetails(user).toString()).put("TransporterCategory", categories.toString());
    }

    // UId, ApiSecret -> CustomerBasicDetails (JSON text)
    private static JSONObject customerProfile(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        return user == null ? expired() : ok("").put("CustomerBasicDetails", basicDetails(user).toString());
    }

    /** A change to the session user's own records; LoginId, when sent, must be that user. */
    private static JSONObject update(JSONObject request, Change change) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        if (!blank(text(request, "LoginId")) && !text(request, "LoginId").equals(user.get("Id").toString())) {
            return expired().put("IsAuthorisedUser", true);
        }
        JSONObject draft = new JSONObject(user.toString());
        String message = change.apply(request, draft);
        if (message.startsWith("!")) {
            return saved(false, message.substring(1));
        }
        for (String key : draft.keySet()) {
            user.put(key, draft.get(key));
        }
        return saved(true, message);
    }

    // CompanyName (transporter), FirstName, LastName, Email, PANNo (customer)
    private static String generalInformation(JSONObject request, JSONObject user) throws JSONException {
        String email = text(request, "Email");
        JSONObject owner = email.isEmpty() ? null : Store.find("users", "Email", email);
        boolean taken = owner != null && !owner.get("Id").equals(user.get("Id"));
        if (text(request, "FirstName").isEmpty()) {
            return "!First name is required";
        }
        if (!email.isEmpty() && (!email.matches(EMAIL) || taken)) {
            return taken ? "!E-mail is already registered" : "!Invalid e-mail address";
        }
        user.put("FirstName", text(request, "FirstName")).put("LastName", text(request, "LastName")).put("Email", email);
        if (request.has("CompanyName")) {
            user.put("CompanyName", text(request, "CompanyName"));
        }
        if (request.has("PANNo")) {
            user.put("PanNo", text(request, "PANNo").toUpperCase());
        }
        user.put("FullName", user.optString("CompanyName").isEmpty()
                ? (text(request, "FirstName") + " " + text(request, "LastName")).trim() : user.getString("CompanyName"));
        return "Basic information updated successfully";
    }

    // PanNo, TinNo, IsTruckOperator, AssociationId
    private static String transportInformation(JSONObject request, JSONObject user) throws JSONException {
        String pan = text(request, "PanNo").toUpperCase();
        if (!pan.matches("^[A-Z]{5}[0-9]{4}[A-Z]$")) {
            return "!Invalid PAN number";
        }
        if (!blank(text(request, "AssociationId")) && Store.find("associations", "Id", text(request, "AssociationId")) == null) {
            return "!Unknown transport association";
        }
        user.put("PanNo", pan).put("TinNo", text(request, "TinNo").toUpperCase())
                .put("AssociationId", blank(text(request, "AssociationId")) ? 0 : Integer.parseInt(text(request, "AssociationId")))
                .put("IsTruckOperator", request.optBoolean("IsTruckOperator"));
        return "Transport information updated successfully";
    }

    // TransporterCategoryService: "[Full Truck Service,Courier Services]"
    private static String categories(JSONObject request, JSONObject user) throws JSONException {
        String sent = text(request, "TransporterCategoryService").replaceAll("^\\[|\\]$", "");
        for (String name : sent.split(",")) {
            if (Store.find("serviceCategories", "Name", name.trim()) == null) {
                return "!Select at least one known transporter category";
            }
        }
        user.put("TransporterCategoryService", "[" + sent + "]");
        return "Transporter categories updated successfully";
    }

    // AddressLine1, AddressLine2, AreaId
    private static String address(JSONObject request, JSONObject user) throws JSONException {
        if (text(request, "AddressLine1").isEmpty() || Store.find("areas", "Id", text(request, "AreaId")) == null) {
            return "!Address line 1 and an area are required";
        }
        user.put("AddressLine1", text(request, "AddressLine1")).put("AddressLine2", text(request, "AddressLine2"))
                .put("AreaId", Integer.parseInt(text(request, "AreaId")));
        return "Address updated successfully";
    }

    // Name, ContactNo, Email, MessageCategoryId, MessageCategory, Message -> IsSaved
    private static JSONObject saveInquiry(JSONObject request) throws JSONException {
        if (Store.find("inquiryCategories", "Id", text(request, "MessageCategoryId")) == null) {
            return AccountEndpoints.reply(false, "Select a message category");
        }
        if (text(request, "Message").isEmpty() || !text(request, "ContactNo").matches(MOBILE)) {
            return AccountEndpoints.reply(true, "Mobile number and message are required").put("IsSaved", false);
        }
        JSONObject inquiry = new JSONObject();
        for (String key : new String[] {"Name", "ContactNo", "Email", "MessageCategoryId", "MessageCategory", "Message"}) {
            inquiry.put(key, text(request, key));
        }
        Store.add("inquiries", inquiry);
        return AccountEndpoints.reply(true, "Thank you, your enquiry has been sent").put("IsSaved", true);
    }

    /** The session user's records of the table (owner field LoginId or CustomerId), as rows. */
    private static JSONObject list(JSONObject request, String table, String key, Row row) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        JSONArray rows = Store.table(table);
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject record = rows.getJSONObject(i);
            if (user.get("Id").toString().equals(record.opt(record.has("CustomerId") ? "CustomerId" : "LoginId").toString())) {
                out.put(row.of(record));
            }
        }
        return ok(out.length() + " found").put(key, out.toString());
    }

    private static JSONObject addressRow(JSONObject address) throws JSONException {
        JSONObject row = new JSONObject().put("Id", address.get("Id")).put("AddressLine1", address.optString("AddressLine1"))
                .put("AddressLine2", address.optString("AddressLine2"));
        putPlace(row, address.opt("AreaId"));
        return row;
    }

    /** The session user's record of the table with that Id, or null. */
    private static JSONObject owned(JSONObject user, String table, String owner, Object id) throws JSONException {
        JSONObject record = Store.find(table, "Id", id);
        return record != null && record.opt(owner).toString().equals(user.get("Id").toString()) ? record : null;
    }

    // AddressLine1, AddressLine2, AreaId, AddressId (0 adds) -> IsSaved
    private static JSONObject saveAddress(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        if (text(request, "AddressLine1").isEmpty() || Store.find("areas", "Id", text(request, "AreaId")) == null) {
            return saved(false, "Address line 1 and an area are required");
        }
        JSONObject address = blank(text(request, "AddressId")) ? Store.add("addresses", new JSONObject().put("LoginId", user.get("Id")))
                : owned(user, "addresses", "LoginId", text(request, "AddressId"));
        if (address == null) {
            return saved(false, "Address not found");
        }
        address.put("AddressLine1", text(request, "AddressLine1")).put("AddressLine2", text(request, "AddressLine2"))
                .put("AreaId", Integer.parseInt(text(request, "AreaId")));
        return saved(true, blank(text(request, "AddressId")) ? "Address added successfully" : "Address updated successfully");
    }

    private static boolean like(String value, String filter) {
        return filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    /** Status filter: 0 (or none) all, 1 active only, any other value inactive only. */
    private static boolean statusMatches(JSONObject request, String key, boolean active) {
        Object status = request.opt(key);
        if (status == null || JSONObject.NULL.equals(status) || "0".equals(status.toString())) {
            return true;
        }
        return active == (status instanceof Boolean ? (Boolean) status : "1".equals(status.toString()));
    }

    // LoginId, PlantName, MobileNo, PlantPersonName, Email, Status, StateFilter, DistrictFilter -> VendorPlant
    private static JSONObject plants(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        if (!text(request, "LoginId").equals(user.get("Id").toString())) {
            return expired().put("IsAuthorisedUser", true);
        }
        JSONArray rows = Store.table("plants");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject plant = rows.getJSONObject(i);
            JSONObject row = new JSONObject(plant.toString());
            putPlace(row, plant.opt("AreaId"));
            if (plant.get("LoginId").toString().equals(user.get("Id").toString())
                    && like(plant.optString("PlantName"), text(request, "PlantName"))
                    && like(plant.optString("MobileNo"), text(request, "MobileNo"))
                    && like(plant.optString("PlantPersonName"), text(request, "PlantPersonName"))
                    && like(plant.optString("Email"), text(request, "Email"))
                    && statusMatches(request, "Status", plant.getBoolean("IsActive"))
                    && (blank(text(request, "StateFilter")) || text(request, "StateFilter").equals(row.get("StateId").toString()))
                    && (blank(text(request, "DistrictFilter")) || text(request, "DistrictFilter").equals(row.get("DistrictId").toString()))) {
                out.put(row);
            }
        }
        return ok(out.length() + " found").put("VendorPlant", out.toString());
    }

    // PlantId (0 adds), PlantName, PlantPersonName, Email, MobileNo, Status, Description, AddressLine1/2, AreaId
    private static JSONObject savePlant(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        if (text(request, "PlantName").isEmpty() || !text(request, "MobileNo").matches(MOBILE)
                || Store.find("areas", "Id", text(request, "AreaId")) == null) {
            return saved(false, "Plant name, a valid mobile number and an area are required");
        }
        boolean adding = blank(text(request, "PlantId"));
        JSONObject plant = adding ? Store.add("plants", new JSONObject().put("LoginId", user.get("Id")))
                : owned(user, "plants", "LoginId", text(request, "PlantId"));
        if (plant == null) {
            return saved(false, "Plant not found");
        }
        for (String key : new String[] {"PlantName", "PlantPersonName", "Email", "MobileNo", "Description", "AddressLine1", "AddressLine2"}) {
            plant.put(key, text(request, key));
        }
        plant.put("IsActive", request.optBoolean("Status")).put("AreaId", Integer.parseInt(text(request, "AreaId")));
        return saved(true, adding ? "Plant added successfully" : "Plant updated successfully");
    }

    /** Deletes the session user's record of the table with that Id. */
    private static JSONObject remove(JSONObject request, String table, String owner, Object id, String message) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        JSONObject record = owned(user, table, owner, id);
        JSONArray rows = Store.table(table);
        for (int i = 0; record != null && i < rows.length(); i++) {
            if (rows.get(i) == record) {
                rows.remove(i);
                return saved(true, message);
            }
        }
        return saved(false, "Record not found");
    }

    // loginId, contactTypeId, mobileNo, contactName, businessName, status -> BrokerDetailsForDisplay
    private static JSONObject brokers(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        JSONArray rows = Store.table("brokers");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject broker = rows.getJSONObject(i);
            JSONObject type = Store.find("brokerContactTypes", "Id", broker.opt("VendorTypeId"));
            JSONObject city = Store.find("cities", "Id", broker.opt("CityId"));
            if (broker.get("LoginId").toString().equals(user.get("Id").toString())
                    && (blank(text(request, "contactTypeId")) || text(request, "contactTypeId").equals(broker.optString("VendorTypeId")))
                    && like(broker.optString("MobileNo"), text(request, "mobileNo"))
                    && like(broker.optString("ContactName"), text(request, "contactName"))
                    && like(broker.optString("BusinessName"), text(request, "businessName"))
                    && statusMatches(request, "status", broker.getBoolean("IsActive"))) {
                out.put(new JSONObject(broker.toString()).put("VendorTypeName", type == null ? "" : type.getString("Name"))
                        .put("VendorGroupNames", type == null ? "" : type.getString("Name"))
                        .put("CityName", city == null ? "" : city.getString("Name")));
            }
        }
        return ok(out.length() + " found").put("BrokerDetailsForDisplay", out.toString());
    }

    // BrokerId (null adds), BusinessName, ContactName, MobileNo, VendorType, CityId, IsActive -> IsSaved
    private static JSONObject saveBroker(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        if (text(request, "BusinessName").isEmpty() || text(request, "ContactName").isEmpty()
                || !text(request, "MobileNo").matches(MOBILE) || Store.find("cities", "Id", text(request, "CityId")) == null
                || Store.find("brokerContactTypes", "Id", text(request, "VendorType")) == null) {
            return saved(false, "Business, contact name, mobile number, contact type and city are required");
        }
        boolean adding = blank(text(request, "BrokerId"));
        JSONObject broker = adding ? new JSONObject().put("LoginId", user.get("Id"))
                : owned(user, "brokers", "LoginId", text(request, "BrokerId"));
        JSONObject sameMobile = Store.find("brokers", "MobileNo", text(request, "MobileNo"));
        if (broker == null || (sameMobile != null && sameMobile != broker
                && sameMobile.get("LoginId").toString().equals(user.get("Id").toString()))) {
            return saved(false, broker == null ? "Broker details not found" : "A contact with this mobile number exists");
        }
        broker.put("BusinessName", text(request, "BusinessName")).put("ContactName", text(request, "ContactName"))
                .put("MobileNo", text(request, "MobileNo")).put("VendorTypeId", text(request, "VendorType"))
                .put("CityId", Integer.parseInt(text(request, "CityId"))).put("IsActive", request.optBoolean("IsActive"));
        if (adding) {
            Store.add("brokers", broker);
        }
        return saved(true, adding ? "Broker details added successfully" : "Broker details updated successfully");
    }

    private static JSONObject assignedRow(JSONObject assigned) throws JSONException {
        JSONObject transporter = Store.find("users", "Id", assigned.get("TransporterId"));
        return new JSONObject().put("Id", assigned.get("Id")).put("Name", transporter.optString("FullName"))
                .put("TransportName", transporter.optString("CompanyName", transporter.optString("FullName")))
                .put("MobileNo", transporter.getString("UserName")).put("IsDefault", assigned.optBoolean("IsDefault"));
    }

    // MobileNo -> IsRegisteredUser, IsTransporter, Task (JSON text: LoginId, Name, TransportName)
    private static JSONObject validateTask(JSONObject request) throws JSONException {
        if (signedIn(request) == null) {
            return expired();
        }
        JSONObject found = Store.find("users", "UserName", text(request, "MobileNo"));
        if (found == null) {
            return ok("This mobile number is not registered").put("IsRegisteredUser", false);
        }
        if (found.getInt("MemberRoleId") != 2 || found.optBoolean("IsVendor")) {
            return ok("This mobile number is not registered as a transporter").put("IsRegisteredUser", true).put("IsTransporter", false);
        }
        JSONObject task = new JSONObject().put("LoginId", found.get("Id").toString()).put("Name", found.optString("FullName"))
                .put("TransportName", found.optString("CompanyName", found.optString("FullName")));
        return ok("Transporter found").put("IsRegisteredUser", true).put("IsTransporter", true).put("Task", task.toString());
    }

    // AssignTransporterId (the transporter's LoginId) -> IsSaved
    private static JSONObject assignTransporter(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) {
            return expired();
        }
        JSONObject transporter = Store.find("users", "Id", text(request, "AssignTransporterId"));
        if (transporter == null || transporter.getInt("MemberRoleId") != 2) {
            return saved(false, "Look up a registered transporter first");
        }
        JSONArray rows = Store.table("assignedTransporters");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.get("CustomerId").equals(user.get("Id")) && row.get("TransporterId").equals(transporter.get("Id"))) {
                return saved(false, "This transporter is already assigned");
            }
        }
        Store.add("assignedTransporters", new JSONObject().put("CustomerId", user.get("Id"))
                .put("TransporterId", transporter.get("Id")).put("IsDefault", false));
        return saved(true, "Transporter assigned successfully");
    }

    // DataId (the assignment's Id) -> IsSaved; a default transporter stays
    private static JSONObject unassignTransporter(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        JSONObject row = user == null ? null : owned(user, "assignedTransporters", "CustomerId", request.opt("DataId"));
        if (row != null && row.optBoolean("IsDefault")) {
            return saved(false, "The default transporter cannot be removed");
        }
        return user == null ? expired() : remove(request, "assignedTransporters", "CustomerId", request.opt("DataId"),
                "Transporter removed successfully");
    }

    /** GET <base>images/...: a profile picture (the stand-in keeps none, so a plain placeholder). */
    static void serveImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xCFD8DC));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x546E7A));
        g.fillOval(28, 12, 40, 40);
        g.fillOval(12, 58, 72, 60);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
