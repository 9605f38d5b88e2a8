// Stand-in for the app's backend (tests and the start command): a transporter's trucks and truck
// documents. The truck list with its filters, add/edit/delete (manageTruck, addTruck, deleteTruck),
// the weight and truck-type lookups, a truck by its number (truckDetailByTruckNo), the truck and
// driver assigned to an accepted freight or quotation (truckForLoadPostQuotation,
// addTruckForLoadPostQuotation, addTruckForLoadPostQuotationSpecial), the truck documents
// (allFilteredDocumentsByLoginId, addTruckDocuments) and a truck's availability post
// (addTruckPost), answered from the "trucks", "truckDocuments", "truckAssignments", "truckPosts",
// "weights" and "truckTypes" records in the shapes ManageTruck, AddTruckDetail,
// AddTruckDetailSpacial, ShowTruckDocumentActivity, AddTruckDocuments, ManageTruckDocuments and
// PostRegisterTruck read.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Map;

final class TruckEndpoints {
    /** The app sends dates as "month day year" without padding, e.g. "3 15 2026". */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("M d yyyy");
    private static final String[] DOCUMENT_TYPES = {"R C", "License", "Permit", "Insurance", "Pollution", "R T O", "Local Registration"};

    private TruckEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("manageTruck", TruckEndpoints::manageTruck);
        endpoints.put("addTruck", TruckEndpoints::addTruck);
        endpoints.put("deleteTruck", TruckEndpoints::deleteTruck);
        endpoints.putIfAbsent("weights", r -> lookup(r, "weights", null, null, "Weights"));
        endpoints.putIfAbsent("truckTypes", r -> lookup(r, "truckTypes", null, null, "TruckTypes"));
        endpoints.putIfAbsent("truckTypesByWeightId", r -> lookup(r, "truckTypes", "WeightId", r.opt("WeightId"), "TruckTypes"));
        endpoints.putIfAbsent("weightsByTruckTypeId", TruckEndpoints::weightsByTruckTypeId);
        endpoints.putIfAbsent("districts", r -> lookup(r, "districts", null, null, "Districts"));
        endpoints.put("truckDetailByTruckNo", TruckEndpoints::truckDetailByTruckNo);
        endpoints.put("truckForLoadPostQuotation", TruckEndpoints::truckForLoadPostQuotation);
        endpoints.put("addTruckForLoadPostQuotation", r -> assignTruck(r, r.optString("LoadPostFreightId")));
        endpoints.put("addTruckForLoadPostQuotationSpecial", r -> assignTruck(r, r.optString("LoadPostId")));
        endpoints.put("allFilteredDocumentsByLoginId", TruckEndpoints::allFilteredDocumentsByLoginId);
        endpoints.put("addTruckDocuments", TruckEndpoints::addTruckDocuments);
        endpoints.put("addTruckPost", TruckEndpoints::addTruckPost);
    }

    private static JSONObject unauthorised() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false)
                .put("IsAuthorisedOwner", false);
    }

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true);
    }

    private static JSONObject refused(String message) throws JSONException {
        return AccountEndpoints.reply(false, message).put("IsAuthorisedUser", true);
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    private static String plate(String number) {
        return number == null ? "" : number.replaceAll("[\\\\ -]", "").toUpperCase();
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    /** The user's truck with that vehicle number, or with that Id when number is null; else null. */
    private static JSONObject truckOf(JSONObject user, String number, Object id) throws JSONException {
        JSONArray trucks = Store.table("trucks");
        for (int i = 0; i < trucks.length(); i++) {
            JSONObject truck = trucks.getJSONObject(i);
            if (truck.get("LoginId").equals(user.get("Id"))
                    && (number != null ? plate(truck.getString("VehicleNumber")).equals(plate(number))
                    : truck.get("Id").toString().equals(String.valueOf(id)))) {
                return truck;
            }
        }
        return null;
    }

    private static String nameOf(String table, Object id) {
        JSONObject row = Store.find(table, "Id", id);
        return row == null ? "" : row.optString("Name");
    }

    // UId, ApiSecret -> <key>: the rows of the table (all, or those whose field equals the value) as Id, Name.
    private static JSONObject lookup(JSONObject request, String table, String field, Object value, String key) throws JSONException {
        if (Store.sessionUser(request) == null) {
            return unauthorised();
        }
        JSONArray rows = Store.table(table);
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (field == null || row.opt(field).toString().equals(String.valueOf(value))) {
                list.put(new JSONObject().put("Id", row.get("Id")).put("Name", row.get("Name")));
            }
        }
        return ok(list.length() + " found").put(key, list);
    }

    // TruckTypeId -> Weights: the weight class of that truck type.
    private static JSONObject weightsByTruckTypeId(JSONObject request) throws JSONException {
        JSONObject type = Store.find("truckTypes", "Id", request.opt("TruckTypeId"));
        return lookup(request, "weights", "Id", type == null ? null : type.get("WeightId"), "Weights");
    }

    private static JSONObject row(JSONObject truck) throws JSONException {
        return new JSONObject().put("Id", truck.get("Id")).put("TruckId", truck.get("Id").toString())
                .put("MappingContactId", truck.get("MappingContactId").toString())
                .put("ContactName", truck.getString("ContactName")).put("ContactNumber", truck.getString("ContactNumber"))
                .put("VehicleNumber", truck.getString("VehicleNumber"))
                .put("TruckTypeId", truck.get("TruckTypeId")).put("TruckTypeName", nameOf("truckTypes", truck.get("TruckTypeId")))
                .put("WeightId", truck.get("WeightId")).put("WeightValue", nameOf("weights", truck.get("WeightId")))
                .put("IsVerified", truck.getBoolean("IsVerified")).put("IsBlocked", truck.getBoolean("IsBlocked"))
                .put("IsGpsInstalled", truck.getBoolean("IsGpsInstalled"));
    }

    // LoginId, vehicleNo, contactName, contactNo, addedDt ("M d yyyy"); null means no filter -> TruckPost
    private static JSONObject manageTruck(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        if (!user.get("Id").toString().equals(request.optString("LoginId"))) {
            return AccountEndpoints.reply(true, "These trucks belong to another account").put("IsAuthorisedOwner", false);
        }
        String number = request.isNull("vehicleNo") ? null : plate(request.getString("vehicleNo"));
        String name = request.isNull("contactName") ? "" : request.getString("contactName").trim().toLowerCase();
        String mobile = request.isNull("contactNo") ? "" : request.getString("contactNo").trim();
        LocalDate added;
        try {
            added = request.isNull("addedDt") ? null : LocalDate.parse(request.getString("addedDt"), APP_DATE);
        } catch (DateTimeParseException e) {
            return AccountEndpoints.reply(false, "Invalid date").put("IsAuthorisedOwner", true).put("IsAuthorisedUser", true);
        }
        JSONArray trucks = Store.table("trucks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < trucks.length(); i++) {
            JSONObject truck = trucks.getJSONObject(i);
            if (truck.get("LoginId").equals(user.get("Id"))
                    && (number == null || number.isEmpty() || plate(truck.getString("VehicleNumber")).equals(number))
                    && truck.getString("ContactName").toLowerCase().contains(name)
                    && truck.getString("ContactNumber").contains(mobile)
                    && (added == null || LocalDateTime.parse(truck.getString("AddedDt")).toLocalDate().equals(added))) {
                list.put(row(truck));
            }
        }
        return ok(list.length() + " trucks").put("IsAuthorisedOwner", true).put("TruckPost", list);
    }

    // VehicleNoP1..3, ContactName, ContactNo, IsGpsInstalled, WeightId, TruckTypeId, TruckId ("" adds) -> IsSaved
    private static JSONObject addTruck(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String number = plate(request.optString("VehicleNoP1") + request.optString("VehicleNoP2") + request.optString("VehicleNoP3"));
        String mobile = request.optString("ContactNo").trim();
        String editId = request.optString("TruckId");
        JSONObject truck = editId.isEmpty() ? null : truckOf(user, null, editId);
        JSONObject other = findPlate(number);
        String message = !number.matches("[A-Z]{2}[0-9]{2}[A-Z]{0,2}[0-9]{4}") ? "Invalid vehicle number"
                : !mobile.matches("[6-9][0-9]{9}") ? "Invalid mobile number"
                : Store.find("weights", "Id", request.opt("WeightId")) == null ? "Please select weight"
                : Store.find("truckTypes", "Id", request.opt("TruckTypeId")) == null ? "Please select truck type"
                : !editId.isEmpty() && truck == null ? "Truck not found"
                : other != null && other != truck ? "Vehicle " + number + " is already registered"
                : truck != null && truck.getBoolean("IsBlocked") ? "A blocked truck cannot be edited" : null;
        if (message != null) {
            return ok(message).put("IsSaved", false);
        }
        if (truck == null) {
            truck = Store.add("trucks", new JSONObject().put("LoginId", user.get("Id")).put("IsVerified", false)
                    .put("IsBlocked", false).put("AddedDt", now()));
            truck.put("MappingContactId", truck.get("Id"));
        } else if (truck.getBoolean("IsVerified") && !plate(truck.getString("VehicleNumber")).equals(number)) {
            return ok("The number of a verified truck cannot be changed").put("IsSaved", false);
        }
        truck.put("VehicleNumber", number).put("ContactName", request.optString("ContactName").trim()).put("ContactNumber", mobile)
                .put("IsGpsInstalled", request.optBoolean("IsGpsInstalled")).put("WeightId", request.getInt("WeightId"))
                .put("TruckTypeId", request.getInt("TruckTypeId"));
        return ok(editId.isEmpty() ? "Truck " + number + " added successfully" : "Truck " + number + " updated successfully")
                .put("IsSaved", true);
    }

    private static JSONObject findPlate(String number) throws JSONException {
        JSONArray trucks = Store.table("trucks");
        for (int i = 0; i < trucks.length(); i++) {
            if (plate(trucks.getJSONObject(i).getString("VehicleNumber")).equals(number)) {
                return trucks.getJSONObject(i);
            }
        }
        return null;
    }

    // TruckId (the vehicle number the list shows), MappingContactId -> removes an unverified truck
    private static JSONObject deleteTruck(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject truck = truckOf(user, request.optString("TruckId"), null);
        if (truck == null) {
            return refused("Truck not found");
        }
        if (truck.getBoolean("IsVerified")) {
            return refused("A verified truck cannot be deleted");
        }
        JSONArray trucks = Store.table("trucks");
        for (int i = trucks.length() - 1; i >= 0; i--) {
            if (trucks.getJSONObject(i) == truck) {
                trucks.remove(i);
            }
        }
        JSONArray documents = Store.table("truckDocuments");
        for (int i = documents.length() - 1; i >= 0; i--) {
            if (documents.getJSONObject(i).get("TruckId").equals(truck.get("Id"))) {
                documents.remove(i);
            }
        }
        return ok("Truck " + truck.getString("VehicleNumber") + " deleted successfully");
    }

    // VehicleNo -> IsExist, ContactName, ContactNo of the registered truck
    private static JSONObject truckDetailByTruckNo(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) {
            return unauthorised();
        }
        JSONObject truck = findPlate(plate(request.optString("VehicleNo")));
        if (truck == null) {
            return ok("Vehicle not registered").put("IsExist", false).put("ContactName", "").put("ContactNo", "");
        }
        return ok("Vehicle registered").put("IsExist", true).put("ContactName", truck.getString("ContactName"))
                .put("ContactNo", truck.getString("ContactNumber"));
    }

    // LoadPostFreightId -> TruckForLoadPostQuotation: the assigned truck as a JSON text, or ""
    private static JSONObject truckForLoadPostQuotation(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject assigned = assignmentOf(user, request.optString("LoadPostFreightId"));
        String truck = assigned == null ? "" : new JSONObject().put("ContactName", assigned.get("ContactName"))
                .put("VehicleNumber", assigned.get("VehicleNumber")).put("ContactNumber", assigned.get("ContactNumber")).toString();
        return ok(assigned == null ? "No truck assigned yet" : "Truck assigned").put("TruckForLoadPostQuotation", truck);
    }

    private static JSONObject assignmentOf(JSONObject user, String freightId) throws JSONException {
        JSONArray rows = Store.table("truckAssignments");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.get("LoginId").equals(user.get("Id")) && row.getString("LoadPostFreightId").equals(freightId)) {
                return row;
            }
        }
        return null;
    }

    // LoadPostId, LoadPostFreightId or POId, ContactName, VehicleNumber, WeightId, TruckTypeId, ContactNumber,
    // AddedBy, DriverImage, FileByteArrayLRGR, FileByteArrayPOD -> the freight's truck and driver (a new
    // vehicle is registered to the user with its weight and truck type)
    private static JSONObject assignTruck(JSONObject request, String freightId) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String number = plate(request.optString("VehicleNumber"));
        String mobile = request.optString("ContactNumber").trim();
        JSONObject truck = findPlate(number);
        String message = blank(freightId) ? "Freight not found"
                : !number.matches("[A-Z]{2}[0-9]{2}[A-Z]{0,2}[0-9]{4}") ? "Invalid vehicle number"
                : !mobile.matches("[6-9][0-9]{9}") ? "Invalid driver mobile number"
                : truck != null && !truck.get("LoginId").equals(user.get("Id")) ? "Vehicle " + number + " belongs to another transporter"
                : truck != null && truck.getBoolean("IsBlocked") ? "Vehicle " + number + " is blocked"
                : truck == null && (Store.find("weights", "Id", request.opt("WeightId")) == null
                || Store.find("truckTypes", "Id", request.opt("TruckTypeId")) == null) ? "Weight and truck type are required for a new vehicle" : null;
        if (message != null) {
            return refused(message);
        }
        if (truck == null) {
            truck = Store.add("trucks", new JSONObject().put("LoginId", user.get("Id")).put("VehicleNumber", number)
                    .put("ContactName", request.optString("ContactName").trim()).put("ContactNumber", mobile)
                    .put("WeightId", request.getInt("WeightId")).put("TruckTypeId", request.getInt("TruckTypeId"))
                    .put("IsVerified", false).put("IsBlocked", false).put("IsGpsInstalled", false)
                    .put("AddedDt", now()));
            truck.put("MappingContactId", truck.get("Id"));
        }
        JSONObject assigned = assignmentOf(user, freightId);
        if (assigned == null) {
            assigned = Store.add("truckAssignments", new JSONObject().put("LoginId", user.get("Id")).put("LoadPostFreightId", freightId));
        }
        assigned.put("LoadPostId", request.optString("LoadPostId")).put("POId", request.optInt("POId"))
                .put("TruckId", truck.get("Id")).put("VehicleNumber", number)
                .put("ContactName", request.optString("ContactName").trim()).put("ContactNumber", mobile)
                .put("DriverImage", request.opt("DriverImage")).put("LRGR", request.optJSONArray("FileByteArrayLRGR"))
                .put("POD", request.optJSONArray("FileByteArrayPOD")).put("AddedDt", now());
        return ok("Truck " + number + " assigned successfully");
    }

    private static String dayOf(JSONObject request, String key) throws JSONException {
        return request.isNull(key) || request.getString(key).isEmpty() ? null
                : LocalDate.parse(request.getString(key), APP_DATE).toString();
    }

    // VehicleNo, AddedDt, VerificationDt ("M d yyyy"), DocumentTypeId, Status; null means no filter -> Documents
    private static JSONObject allFilteredDocumentsByLoginId(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String number = request.isNull("VehicleNo") ? "" : plate(request.getString("VehicleNo"));
        String added;
        String verified;
        try {
            added = dayOf(request, "AddedDt");
            verified = dayOf(request, "VerificationDt");
        } catch (DateTimeParseException e) {
            return refused("Invalid date");
        }
        String type = request.isNull("DocumentTypeId") ? null : request.get("DocumentTypeId").toString();
        String status = request.isNull("Status") ? null : request.get("Status").toString();
        JSONArray documents = Store.table("truckDocuments");
        JSONArray list = new JSONArray();
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            JSONObject truck = truckOf(user, null, document.get("TruckId"));
            if (truck != null && (number.isEmpty() || plate(truck.getString("VehicleNumber")).equals(number))
                    && (added == null || document.getString("AddedDt").startsWith(added))
                    && (verified == null || document.optString("VerifiedDt").startsWith(verified))
                    && (type == null || document.get("DocumentTypeId").toString().equals(type))
                    && (status == null || document.get("Status").toString().equals(status))) {
                list.put(new JSONObject().put("Id", document.get("Id")).put("DocumentTypeId", document.get("DocumentTypeId"))
                        .put("Status", document.get("Status")).put("VehicleNumber", truck.getString("VehicleNumber"))
                        .put("RenewalDt", document.get("RenewalDt")).put("VerifiedDt", document.opt("VerifiedDt"))
                        .put("AddedDt", document.get("AddedDt")).put("Path", document.get("Path")));
            }
        }
        return ok(list.length() + " documents").put("Documents", list);
    }

    // TruckId, MemberRoleId, DocumentTypeId (0-6), RenewalDate ("M d yyyy", today or later), FileExtention,
    // FileName (the file as Base64) -> a pending document in place of an unverified one of that type
    private static JSONObject addTruckDocuments(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        JSONObject truck = truckOf(user, null, request.optString("TruckId"));
        int type = request.optInt("DocumentTypeId", -1);
        LocalDate renewal;
        try {
            renewal = LocalDate.parse(request.optString("RenewalDate"), APP_DATE);
        } catch (DateTimeParseException e) {
            renewal = null;
        }
        byte[] content;
        try {
            content = Base64.getMimeDecoder().decode(request.optString("FileName"));
        } catch (IllegalArgumentException e) {
            content = new byte[0];
        }
        String message = truck == null ? "Truck not found"
                : type < 0 || type >= DOCUMENT_TYPES.length ? "Unknown document type"
                : renewal == null ? "Please enter date of renewal"
                : renewal.isBefore(LocalDate.now()) ? "Renewal date cannot be in the past"
                : content.length == 0 ? "Please select document" : null;
        JSONArray documents = Store.table("truckDocuments");
        for (int i = documents.length() - 1; message == null && i >= 0; i--) {
            JSONObject document = documents.getJSONObject(i);
            if (document.get("TruckId").equals(truck.get("Id")) && document.getInt("DocumentTypeId") == type) {
                if (document.getInt("Status") == 1) {
                    message = DOCUMENT_TYPES[type] + " is already verified";
                } else {
                    documents.remove(i);
                }
            }
        }
        if (message != null) {
            return refused(message);
        }
        String extension = request.optString("FileExtention", ".jpg");
        JSONObject document = Store.add("truckDocuments", new JSONObject().put("TruckId", truck.get("Id"))
                .put("DocumentTypeId", type).put("Status", 0).put("RenewalDt", renewal + "T00:00:00")
                .put("VerifiedDt", JSONObject.NULL).put("AddedDt", now())
                .put("FileByteArray", Base64.getEncoder().encodeToString(content)));
        document.put("Path", "~/Uploads/TruckDocuments/TD_" + truck.get("Id") + "_" + document.get("Id") + extension);
        return ok(DOCUMENT_TYPES[type] + " uploaded successfully");
    }

    // VehicleNoP1..3, ContactNo, ContactName, FromCity(Id), Destinations/DestinationIds, TruckTypeId, WeightId,
    // ScheduledType (0 one date "M d yyyy" within the coming week, 1 any day, 2 WeekDays 1-7) -> IsSaved
    private static JSONObject addTruckPost(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return unauthorised();
        }
        String number = plate(request.optString("VehicleNoP1") + request.optString("VehicleNoP2") + request.optString("VehicleNoP3"));
        JSONObject truck = truckOf(user, number, null);
        int type = request.optInt("ScheduledType", -1);
        JSONArray days = request.optJSONArray("WeekDays");
        LocalDate date;
        try {
            date = type == 0 ? LocalDate.parse(request.optString("Date"), APP_DATE) : null;
        } catch (DateTimeParseException e) {
            date = null;
        }
        String message = truck == null ? "Truck " + number + " is not registered to you"
                : Store.find("districts", "Id", request.opt("FromCityId")) == null ? "Invalid source city"
                : Store.find("districts", "Id", request.opt("DestinationIds")) == null ? "Invalid destination city"
                : request.opt("FromCityId").toString().equals(request.opt("DestinationIds").toString()) ? "Source and destination must differ"
                : type < 0 || type > 2 ? "Invalid schedule"
                : type == 0 && (date == null || date.isBefore(LocalDate.now()) || date.isAfter(LocalDate.now().plusDays(6)))
                ? "Date must be within the coming week"
                : type == 2 && (days == null || days.length() == 0) ? "Please select at least one day" : null;
        if (message != null) {
            return ok(message).put("IsSaved", false);
        }
        Store.add("truckPosts", new JSONObject().put("LoginId", user.get("Id")).put("TruckId", truck.get("Id"))
                .put("VehicleNumber", number).put("ContactName", request.optString("ContactName"))
                .put("ContactNo", request.optString("ContactNo")).put("FromCityId", request.get("FromCityId"))
                .put("FromCity", request.optString("FromCity")).put("DestinationIds", request.get("DestinationIds"))
                .put("Destinations", request.optString("Destinations")).put("TruckTypeId", request.opt("TruckTypeId"))
                .put("WeightId", request.opt("WeightId")).put("ScheduledType", type)
                .put("Date", date == null ? JSONObject.NULL : date.toString()).put("WeekDays", days == null ? new JSONArray() : days));
        return ok("Availability of " + number + " posted successfully").put("IsSaved", true);
    }
}
