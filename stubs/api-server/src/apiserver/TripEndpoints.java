// Stand-in for the app's backend (tests and the start command): the endpoints of trips, bookings,
// track history, trip documents, purchase orders, truck locations, live-location consents and the
// driver's own tracking, answered from the records of seed/trips.json ("trips", "trackHistory",
// "purchaseOrders", "consents", ...) and the shared lookups, in the shapes the screens read.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TripEndpoints {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private TripEndpoints() {
    }

    /** A row of a table as the handlers see it. */
    private interface Test {
        boolean test(JSONObject row) throws JSONException;
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        // Lookups other screens post to as well: kept if another part registered them first.
        endpoints.putIfAbsent("materials", r -> lookup(r, "materials", "Materials", null));
        endpoints.putIfAbsent("weights", r -> lookup(r, "weights", "Weights", null));
        endpoints.putIfAbsent("truckTypes", r -> lookup(r, "truckTypes", "TruckTypes", null));
        endpoints.putIfAbsent("truckStatus", r -> lookup(r, "truckStatuses", "TruckStatus", null));
        endpoints.putIfAbsent("truckTypesByMaterialIdAndWeightId",
                r -> lookup(r, "truckTypes", "TruckTypes", t -> same(t.opt("WeightId"), r.opt("WeightId"))));
        // Trips and bookings
        endpoints.put("loadPostsByLoginIdByTruck", TripEndpoints::myTrips);
        endpoints.put("myBookingByLoginId", r -> bookings(r, false));
        endpoints.put("bookingHistoryByLoginId", r -> bookings(r, true));
        endpoints.put("allTruckAssignAgainstLoadpost", TripEndpoints::trucksOfLoad);
        endpoints.put("truckForLoadPostQuotationByLoadPostId", TripEndpoints::quotedTrucksOfLoad);
        // Track history and status
        endpoints.put("trackStatusById", TripEndpoints::trackHistory);
        endpoints.put("pointNameByPoint", TripEndpoints::pointNames);
        endpoints.put("updateTrackingStatus", TripEndpoints::updateTrackingStatus);
        endpoints.put("lastTrackingStatus", TripEndpoints::lastTrackingStatus);
        // Trip documents
        endpoints.put("addTruckForLoadPostQuotationSpecialCustomer", TripEndpoints::addTripDocuments);
        endpoints.put("allDocuments", TripEndpoints::tripDocuments);
        // Purchase orders
        endpoints.put("vendorPurchaseOrderByLoginId", TripEndpoints::purchaseOrders);
        endpoints.put("plantDataByLoginId", TripEndpoints::plants);
        endpoints.put("vendorPlantDataByPlantId", TripEndpoints::plantData);
        endpoints.put("addPurchaseOrder", TripEndpoints::addPurchaseOrder);
        endpoints.put("loadPostAutoFillDeatail", TripEndpoints::purchaseOrderLoad);
        endpoints.put("addTruckForPOByVendor", TripEndpoints::addTruckForPurchaseOrder);
        endpoints.put("allTripDetailsByPOId", TripEndpoints::tripsOfPurchaseOrder);
        endpoints.put("updateWeightValue", TripEndpoints::updateDispatchedWeight);
        endpoints.put("viewTripDetail", TripEndpoints::purchaseOrderTrip);
        endpoints.put("quantity", TripEndpoints::purchaseOrderQuantity);
        endpoints.put("addDocumentAndTripReport", TripEndpoints::tripReport);
        // Truck positions
        endpoints.put("driverCurrentLocationByMobileAndVehicleNo", TripEndpoints::currentLocation);
        endpoints.put("driverCurrentLocationByMobileVehicleNo", TripEndpoints::hasLocation);
        endpoints.put("shareTruckLocationById", TripEndpoints::sharedLocation);
        // Live location of consenting phones
        endpoints.put("consentCheckByLoginId", TripEndpoints::consents);
        endpoints.put("accessTokenCheck", TripEndpoints::addConsent);
        endpoints.put("removeConsentUser", TripEndpoints::removeConsent);
        endpoints.put("locationAPI", TripEndpoints::liveLocation);
        endpoints.put("showLastLocations", TripEndpoints::lastLocations);
        // The driver's phone (no login: the trip's mobile number, vehicle number and OTP)
        endpoints.put("driverDetailsByMobileAndTruckNo", TripEndpoints::driverTrip);
        endpoints.put("updateLatestStatus", TripEndpoints::driverPosition);
        endpoints.put("consentCheckByMobileNo", TripEndpoints::driverConsent);
    }

    // ---- helpers ----

    private static JSONObject denied() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again")
                .put("IsAuthorisedUser", false).put("IsAuthorisedOwner", false);
    }

    private static JSONObject granted(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true).put("IsAuthorisedOwner", true);
    }

    /** The request's value, or null when it is absent, JSON null, empty or the text "null". */
    private static String text(JSONObject request, String key) {
        Object value = request.opt(key);
        String s = value == null || value == JSONObject.NULL ? null : value.toString().trim();
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equalsIgnoreCase(b.toString());
    }

    private static List<JSONObject> rows(String table, Test test) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = Store.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (test.test(row)) found.add(row);
        }
        return found;
    }

    private static JSONArray copy(List<JSONObject> rows, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject o = new JSONObject();
            for (String key : keys) {
                String[] names = key.split("=");
                o.put(names[0], row.opt(names[names.length - 1]));
            }
            out.put(o);
        }
        return out;
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).format(STAMP);
    }

    /** The app's "month day year hour:minute" date (as sent with a status) in the stored form. */
    private static String stamp(String appDate) {
        try {
            return LocalDateTime.parse(appDate, DateTimeFormatter.ofPattern("M d yyyy H:m")).format(STAMP);
        } catch (java.time.format.DateTimeParseException e) {
            return now();
        }
    }

    private static JSONObject lookup(JSONObject request, String table, String key, Test test) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        return granted("Success").put(key, copy(rows(table, test == null ? r -> true : test), "Id", "Name").toString());
    }

    private static JSONObject trip(String field, Object value) {
        return value == null ? null : Store.find("trips", field, value);
    }

    /** The truck's trip, else its assignment (truckAssignments) to the load the request names. */
    private static JSONObject truckOnLoad(JSONObject request) throws JSONException {
        JSONObject trip = trip("TruckId", text(request, "TruckId"));
        List<JSONObject> sent = rows("truckAssignments", a -> same(a.opt("TruckId"), text(request, "TruckId"))
                && (text(request, "LoadPostId") == null || same(a.opt("LoadPostId"), text(request, "LoadPostId"))));
        return trip != null || sent.isEmpty() ? trip : sent.get(0);
    }

    /** A trip row as the trip and booking lists read it. */
    private static JSONObject tripRow(JSONObject t) throws JSONException {
        return new JSONObject().put("Id", t.get("Id")).put("MappTruckAndTransporterId", t.get("TruckId"))
                .put("LoadPostId", t.get("LoadPostId")).put("ScheduledDate", t.get("ScheduledDate"))
                .put("VehicleNumber", t.get("VehicleNumber")).put("ContactName", t.get("ContactName"))
                .put("ContactNumber", t.get("ContactNumber")).put("TransitStatus", t.get("TransitStatus"))
                .put("IsTracking", t.get("IsTracking")).put("CompanyShortName", t.get("CompanyShortName"))
                .put("AddedDt", t.get("AddedDt")).put("PoId", t.get("PoId")).put("VendorName", t.get("VendorName"))
                .put("QuantityLoad", t.get("QuantityLoad")).put("SorurceCity", t.get("SourceCity"))
                .put("AddNameFrom", t.getJSONArray("AddNameFrom").toString()).put("DestinationCity", t.get("DestinationCity"))
                .put("AddNameTo", t.getJSONArray("AddNameTo").toString()).put("Remark", t.get("Remark"))
                .put("ReportingTime", t.get("ReportingTime")).put("Material", t.get("Material"))
                .put("TruckType", t.get("TruckType")).put("WeightValue", t.get("WeightValue"))
                .put("Description", t.get("Description")).put("PaymentType", t.get("PaymentType"))
                .put("PaymentTypeName", t.get("PaymentTypeName"));
    }

    /** The list filters the trip and booking screens send; an absent value filters nothing. */
    private static boolean filtered(JSONObject request, JSONObject t) throws JSONException {
        String[][] pairs = {{"TripId", "Id"}, {"PostingId", "LoadPostId"}, {"TruckStatus", "TransitStatus"},
                {"MaterialId", "MaterialId"}, {"TruckTypeId", "TruckTypeId"}, {"WeightId", "WeightId"},
                {"FromCityId", "FromCityId"}, {"DestinationId", "DestinationId"}, {"VehicleNo", "VehicleNumber"},
                {"CompanyShortName", "CompanyShortName"}};
        for (String[] p : pairs) {
            String wanted = text(request, p[0]);
            if (wanted != null && !same(wanted.replaceAll("[\\\\ -]", ""), t.opt(p[1]))) return false;
        }
        String date = text(request, "ScheduledDate");
        if (date != null) {
            String[] mdy = date.split(" ");
            LocalDate day = LocalDate.of(Integer.parseInt(mdy[2]), Integer.parseInt(mdy[0]), Integer.parseInt(mdy[1]));
            return t.getString("ScheduledDate").startsWith(day.toString());
        }
        return true;
    }

    // ---- trips and bookings ----

    // LoginId + filters -> TruckPost: the transporter's trips
    private static JSONObject myTrips(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONArray out = new JSONArray();
        for (JSONObject t : rows("trips", t -> same(t.opt("TransporterId"), user.opt("Id")) && filtered(request, t))) {
            out.put(tripRow(t));
        }
        return granted(out.length() == 0 ? "No trip found" : "Success").put("TruckPost", out.toString());
    }

    // LoginId + filters -> MyBooking: the customer's trucks still on the way, or (history) delivered
    private static JSONObject bookings(JSONObject request, boolean delivered) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONArray out = new JSONArray();
        for (JSONObject t : rows("trips", t -> same(t.opt("CustomerId"), user.opt("Id"))
                && (t.getInt("TransitStatus") == 5) == delivered && filtered(request, t))) {
            out.put(tripRow(t));
        }
        return granted(out.length() == 0 ? "No booking found" : "Success").put("MyBooking", out.toString());
    }

    // LoadPostId -> Truck: the trucks sent for one of the customer's loads, its trips and the trucks
    // transporters assigned to it (truckAssignments, TruckEndpoints)
    private static JSONObject trucksOfLoad(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONArray out = new JSONArray();
        Test onLoad = t -> same(t.opt("LoadPostId"), text(request, "LoadPostId"));
        List<JSONObject> trucks = rows("trips", onLoad);
        for (JSONObject a : rows("truckAssignments", onLoad)) {
            JSONObject truck = Store.find("trucks", "Id", a.get("TruckId"));
            trucks.add(new JSONObject(a.toString()).put("ScheduledDate", a.get("AddedDt")).put("TransporterId", a.get("LoginId"))
                    .put("IsTracking", truck != null && truck.getBoolean("IsGpsInstalled")));
        }
        for (JSONObject t : trucks) {
            JSONObject by = Store.find("users", "Id", t.opt("TransporterId"));
            out.put(new JSONObject().put("Id", t.get("Id")).put("MappTruckAndTransporterId", t.get("TruckId"))
                    .put("LoadPostId", t.get("LoadPostId")).put("VehicleNumber", t.get("VehicleNumber"))
                    .put("ContactNumber", t.get("ContactNumber")).put("ContactName", t.get("ContactName"))
                    .put("Date", t.get("ScheduledDate")).put("AddedBy", t.get("TransporterId"))
                    .put("AddedByName", by.get("FullName")).put("AddedByMobileNo", by.get("UserName"))
                    .put("IsTracking", t.get("IsTracking")).put("AddedDt", t.get("AddedDt")));
        }
        return granted("Success").put("Truck", out.toString());
    }

    // LoadPostId -> TruckForLoadPostQuotation, each with its quotation's freight (LoadPostFreight)
    private static JSONObject quotedTrucksOfLoad(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONArray out = new JSONArray();
        for (JSONObject t : rows("trips", t -> same(t.opt("LoadPostId"), text(request, "LoadPostId")))) {
            JSONObject freight = new JSONObject().put("TotleFreight", t.get("TotleFreight")).put("AddedDt", t.get("AddedDt"));
            out.put(new JSONObject().put("Id", t.get("TruckId")).put("VehicleNumber", t.get("VehicleNumber"))
                    .put("ContactNumber", t.get("ContactNumber")).put("ContactName", t.get("ContactName"))
                    .put("AddedBy", t.get("TransporterId")).put("LoadPostFreight", freight.toString())
                    .put("IsTracking", t.get("IsTracking")));
        }
        return granted("Success").put("TruckForLoadPostQuotation", out.toString());
    }

    // ---- track history and status ----

    // TruckId (+ LoadPostId) -> LoadPost: the truck's status updates, oldest first
    private static JSONObject trackHistory(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        String load = text(request, "LoadPostId");
        List<JSONObject> found = rows("trackHistory", h -> same(h.opt("TruckId"), text(request, "TruckId"))
                && (load == null || same(h.opt("LoadPostId"), load)));
        return granted("Success").put("LoadPost", copy(found, "AddedByName", "AddedDt", "TransitStatus", "Remark",
                "PostedByName", "Point", "PointNames", "StatusDate").toString());
    }

    // TruckId, Point (0 loading, 1 unloading) -> PointName: the truck's points of that kind
    private static JSONObject pointNames(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        String table = "1".equals(text(request, "Point")) ? "unloadingPoints" : "loadingPoints";
        return granted("Success").put("PointName",
                copy(rows(table, p -> same(p.opt("TruckId"), text(request, "TruckId"))), "Id", "Name").toString());
    }

    // TruckId, TransitStatus (+ LoadPostId, Point, PointName id, StatusDate, Remark) -> a new history entry.
    // The driver's phone (MyService, no login) may report its own arrival at a point (6, 7).
    private static JSONObject updateTrackingStatus(JSONObject request) throws JSONException {
        JSONObject trip = truckOnLoad(request);
        boolean arrival = trip != null && same(trip.opt("LoadPostId"), text(request, "LoadPostId"))
                && ("6".equals(text(request, "TransitStatus")) || "7".equals(text(request, "TransitStatus")));
        JSONObject user = Store.sessionUser(request);
        if (user == null && !arrival) return denied();
        if (user == null) user = new JSONObject().put("FullName", trip.get("ContactName"));
        JSONObject status = Store.find("truckStatuses", "Id", text(request, "TransitStatus"));
        if (trip == null || status == null) {
            return granted("Select a truck and a status").put("IsValid", false).put("IsSaved", false);
        }
        int point = request.optInt("Point", 0);
        JSONObject place = Store.find(point == 1 ? "unloadingPoints" : "loadingPoints", "Id", text(request, "PointName"));
        String name = status.getString("Name");
        String said = text(request, "TruckStatus"); // the driver's phone words its report here
        String remark = said != null && !said.matches("-?[0-9]+") ? said
                : name.substring(0, 1).toUpperCase() + name.substring(1);
        String date = text(request, "StatusDate");
        Store.add("trackHistory", new JSONObject().put("TruckId", trip.get("TruckId")).put("LoadPostId", trip.get("LoadPostId"))
                .put("TransitStatus", status.get("Id")).put("Point", point)
                .put("PointNames", place == null ? "" : place.get("Name")).put("Remark", remark)
                .put("StatusDate", date == null ? now() : stamp(date)).put("AddedDt", now())
                .put("AddedByName", user.get("FullName")).put("PostedByName", user.get("FullName")));
        if (place != null) place.put("IsExist", true);
        trip.put("TransitStatus", status.get("Id")).put("Remark", remark);
        return granted("Truck status updated").put("IsSaved", true);
    }

    // TruckId -> TransitStatus of the truck's trip (or assignment)
    private static JSONObject lastTrackingStatus(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject trip = truckOnLoad(request);
        return granted("Success").put("TransitStatus", trip == null ? 0 : trip.optInt("TransitStatus"));
    }

    // ---- trip documents ----

    // TruckId, LoadPostId, AddedBy + DriverImage, WeightSlipImage, InvoiceSlipImage, FileByteArrayLRGR[], FileByteArrayPOD[]
    private static JSONObject addTripDocuments(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONObject trip = trip("TruckId", text(request, "TruckId"));
        if (trip == null || !same(trip.opt("LoadPostId"), text(request, "LoadPostId"))) {
            return granted("Trip not found").put("IsValid", false);
        }
        List<String[]> files = new ArrayList<>();
        String[][] single = {{"DriverImage", "Driver Image"}, {"WeightSlipImage", "Weight Slip"}, {"InvoiceSlipImage", "Invoice"}};
        for (String[] s : single) {
            if (text(request, s[0]) != null) files.add(new String[]{s[1], "DOC"});
        }
        String[][] many = {{"FileByteArrayLRGR", "LR/GR"}, {"FileByteArrayPOD", "POD"}};
        for (String[] m : many) {
            JSONArray images = request.optJSONArray(m[0]);
            for (int i = 0; images != null && i < images.length(); i++) files.add(new String[]{m[1], m[1].replace("/", "")});
        }
        if (files.isEmpty()) {
            return granted("Select at least one document").put("IsValid", false);
        }
        String role = user.getInt("MemberRoleId") == 4 ? "Customer" : "Transporter";
        for (String[] f : files) {
            JSONObject doc = Store.add("tripDocuments", new JSONObject().put("LoadPostId", trip.get("LoadPostId"))
                    .put("TruckId", trip.get("TruckId")).put("Name", f[0]).put("AddedDt", now())
                    .put("AddedBy", user.get("Id")).put("AddedByName", user.get("FullName")).put("AddedByRole", role));
            doc.put("Path", "~/Uploads/Documents/Trip/" + f[1] + "_" + doc.get("Id") + ".jpg");
        }
        return granted(files.size() + " document(s) uploaded").put("IsSaved", true);
    }

    // LoadPostId, TruckId -> Documents
    private static JSONObject tripDocuments(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        List<JSONObject> docs = rows("tripDocuments", d -> same(d.opt("LoadPostId"), text(request, "LoadPostId"))
                && same(d.opt("TruckId"), text(request, "TruckId")));
        return granted(docs.isEmpty() ? "No document found" : "Success")
                .put("Documents", copy(docs, "Name", "AddedDt", "AddedByName", "AddedByRole", "Path").toString());
    }

    // ---- purchase orders ----

    /** Where a plant (of the "plants" records, by its AreaId) is: area, city, district, state. */
    private static JSONObject place(JSONObject plant) throws JSONException {
        JSONObject area = Store.find("areas", "Id", plant.opt("AreaId"));
        JSONObject city = Store.find("cities", "Id", area.get("CityId"));
        return new JSONObject().put("Area", area.get("Name")).put("City", city.get("Name")).put("CityId", city.get("Id").toString())
                .put("District", Store.find("districts", "Id", city.get("DistrictId")).get("Name"))
                .put("State", Store.find("states", "Id", city.get("StateId")).get("Name"));
    }

    private static int dispatched(Object poId) throws JSONException {
        int sum = 0;
        for (JSONObject t : rows("trips", t -> same(t.opt("PoId"), poId))) {
            sum += Integer.parseInt(t.getString("QuantityLoad"));
        }
        return sum;
    }

    // LoginId (session), POId null -> PurchaseOrder: the vendor's orders with what is dispatched
    private static JSONObject purchaseOrders(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONArray out = new JSONArray();
        for (JSONObject po : rows("purchaseOrders", p -> same(p.opt("LoginId"), user.opt("Id"))
                && (text(request, "POId") == null || same(p.opt("Id"), text(request, "POId"))))) {
            int sent = dispatched(po.get("Id"));
            JSONObject plant = Store.find("plants", "Id", po.opt("PlantId"));
            out.put(new JSONObject(po.toString()).put("Material", Store.find("materials", "Id", po.get("MaterialId")).get("Name"))
                    .put("PlantName", plant == null ? "" : plant.get("PlantName")).put("TotalQuantity", po.get("TotalQuantity").toString())
                    .put("DispatchWeightQuantity", String.valueOf(sent))
                    .put("DispatchWeightRemaining", String.valueOf(po.getInt("TotalQuantity") - sent)));
        }
        return granted("Success").put("PurchaseOrder", out.toString());
    }

    // session -> VendorPlant: the vendor's plants
    private static JSONObject plants(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        return granted("Success").put("VendorPlant",
                copy(rows("plants", p -> same(p.opt("LoginId"), user.opt("Id")) && p.optBoolean("IsActive", true)), "Id", "PlantName").toString());
    }

    // PlantId -> PlantData: where the plant is
    private static JSONObject plantData(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject plant = Store.find("plants", "Id", text(request, "PlantId"));
        if (plant == null) return granted("Plant not found").put("IsValid", false);
        JSONObject where = place(plant);
        where.remove("CityId");
        return granted("Success").put("PlantData", where.toString());
    }

    // PurchaseId (0 = new), MobileNo, CompanyName, MaterialId, TotalQuantity, PONumber, dates, PlantId, Description
    private static JSONObject addPurchaseOrder(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        String[] required = {"PONumber", "CompanyName", "MaterialId", "TotalQuantity", "PlantId"};
        for (String key : required) {
            if (text(request, key) == null || "0".equals(text(request, key))) {
                return granted(key + " is required").put("IsSaved", false);
            }
        }
        JSONObject po = Store.find("purchaseOrders", "Id", text(request, "PurchaseId"));
        if (po == null) po = Store.add("purchaseOrders", new JSONObject().put("LoginId", user.get("Id")));
        po.put("MobileNo", text(request, "MobileNo")).put("PONumber", text(request, "PONumber"))
                .put("CompanyName", text(request, "CompanyName")).put("MaterialId", Integer.parseInt(text(request, "MaterialId")))
                .put("TotalQuantity", Integer.parseInt(text(request, "TotalQuantity")))
                .put("PODurationFrom", String.valueOf(text(request, "ApplicableFromDate")))
                .put("PODurationTo", String.valueOf(text(request, "ApplicableToDate")))
                .put("PlantId", Integer.parseInt(text(request, "PlantId"))).put("Description", String.valueOf(text(request, "Description")));
        return granted("Purchase order saved").put("IsSaved", true);
    }

    // POId -> CityDetail (from the plant's city) and MaterialDetail, to post a load for the order
    private static JSONObject purchaseOrderLoad(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject po = Store.find("purchaseOrders", "Id", text(request, "POId"));
        if (po == null) return granted("Purchase order not found").put("IsValid", false);
        JSONObject where = place(Store.find("plants", "Id", po.get("PlantId")));
        JSONObject city = new JSONObject().put("City", where.get("City")).put("CityId", where.get("CityId"))
                .put("Destination", where.get("City")).put("DestinationId", where.get("CityId"));
        JSONObject material = new JSONObject().put("MaterialName", Store.find("materials", "Id", po.get("MaterialId")).get("Name"))
                .put("MaterialId", po.get("MaterialId").toString());
        return granted("Success").put("CityDetail", city.toString()).put("MaterialDetail", material.toString());
    }

    // PurchaseId, vehicle parts, driver, weight and truck type, invoice, LR + the five photos -> a trip of the order
    private static JSONObject addTruckForPurchaseOrder(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONObject po = Store.find("purchaseOrders", "Id", text(request, "PurchaseId"));
        String weight = text(request, "WeightValue");
        if (po == null || weight == null) return granted("Purchase order and weight are required").put("IsSaved", false);
        int balance = po.getInt("TotalQuantity") - dispatched(po.get("Id"));
        if (Integer.parseInt(weight) > balance) {
            return granted("Weight is more than the balance quantity " + balance).put("IsSaved", false);
        }
        String vehicle = String.valueOf(text(request, "VehicleNoP1")) + text(request, "VehicleNoP2") + text(request, "VehicleNoP3");
        JSONObject plant = place(Store.find("plants", "Id", po.get("PlantId")));
        JSONObject type = Store.find("truckTypes", "Id", text(request, "TrucktypeId"));
        int next = 0;
        for (JSONObject t : rows("trips", t -> true)) next = Math.max(next, t.getInt("TruckId"));
        JSONObject trip = Store.add("trips", new JSONObject().put("TruckId", next + 1).put("LoadPostId", 0)
                .put("TransporterId", user.get("Id")).put("CustomerId", 0).put("VehicleNumber", vehicle.toUpperCase())
                .put("ContactName", text(request, "ContactName")).put("ContactNumber", text(request, "ContactNo"))
                .put("OTP", "").put("ScheduledDate", now()).put("AddedDt", now()).put("ReportingTime", "")
                .put("TransitStatus", 2).put("Remark", "Loaded").put("IsTracking", false)
                .put("CompanyShortName", user.get("FullName")).put("PoId", po.get("Id")).put("VendorName", po.get("CompanyName"))
                .put("QuantityLoad", weight).put("SourceCity", plant.get("City")).put("FromCityId", plant.getInt("CityId"))
                .put("AddNameFrom", new JSONArray()).put("DestinationCity", plant.get("City")).put("DestinationId", plant.getInt("CityId"))
                .put("AddNameTo", new JSONArray()).put("MaterialId", po.get("MaterialId"))
                .put("Material", Store.find("materials", "Id", po.get("MaterialId")).get("Name"))
                .put("TruckTypeId", type == null ? 0 : type.get("Id")).put("TruckType", type == null ? "" : type.get("Name"))
                .put("WeightId", request.optInt("WeightIdTruck")).put("WeightValue", weight).put("Description", po.get("Description"))
                .put("PaymentType", "As per PO").put("PaymentTypeName", "PO").put("TotleFreight", "0")
                .put("InVoiceNo", String.valueOf(text(request, "InVoiceNo"))).put("Invoicedate", text(request, "DateTo") == null ? "null" : stamp(text(request, "DateTo") + " 0:0"))
                .put("LRNO", String.valueOf(text(request, "LRNO"))).put("Transportername", String.valueOf(text(request, "Transportername")))
                .put("DeliveryDate", now()).put("Location", plant.get("Area") + ", " + plant.get("City")));
        trip.put("LoadPostId", 9000 + trip.getInt("Id"));
        String[][] photos = {{"DriverImage", "Driver Image"}, {"WeightSlipImage", "Weight Slip"}, {"InvoiceSlipImage", "Invoice"},
                {"FileByteArrayLRGR", "LRGRImage"}, {"FileByteArrayPOD", "POD"}};
        for (String[] p : photos) {
            Object image = request.opt(p[0]);
            if (image == null || image == JSONObject.NULL || image.toString().isEmpty() || image.toString().equals("[]")) continue;
            JSONObject doc = Store.add("tripDocuments", new JSONObject().put("LoadPostId", trip.get("LoadPostId"))
                    .put("TruckId", trip.get("TruckId")).put("Name", p[1]).put("AddedDt", now()).put("AddedBy", user.get("Id"))
                    .put("AddedByName", user.get("FullName")).put("AddedByRole", "Vendor"));
            doc.put("Path", "~/Uploads/Documents/PO/" + p[1].replace(" ", "") + "_" + doc.get("Id") + ".jpg");
        }
        return granted("Truck added to the purchase order").put("IsSaved", true);
    }

    // BalanceQuantity is what is dispatched so far (the screens show total - BalanceQuantity as the balance)
    private static JSONObject poTripRow(JSONObject t, JSONObject po) throws JSONException {
        int sent = dispatched(po.get("Id"));
        return new JSONObject().put("Id", t.getInt("Id")).put("DispatchedQuantityInt", t.get("QuantityLoad"))
                .put("TotalQuantity", po.get("TotalQuantity").toString())
                .put("BalanceQuantity", String.valueOf(sent))
                .put("TruckNo", t.get("VehicleNumber")).put("DeliveryDate", t.optString("DeliveryDate"))
                .put("LoadPostId", t.get("LoadPostId").toString()).put("POId", po.getInt("Id"));
    }

    // POId -> PurchaseOrder: the trips sent against the order
    private static JSONObject tripsOfPurchaseOrder(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject po = Store.find("purchaseOrders", "Id", text(request, "POId"));
        JSONArray out = new JSONArray();
        if (po != null) {
            for (JSONObject t : rows("trips", t -> same(t.opt("PoId"), po.get("Id")))) out.put(poTripRow(t, po));
        }
        return granted(out.length() == 0 ? "No trip found" : "Success").put("PurchaseOrder", out.toString());
    }

    // WeightValue, TripId, LoadPostId, PurchaseId -> IsUpdate: the weight dispatched on that trip
    private static JSONObject updateDispatchedWeight(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject trip = trip("Id", text(request, "TripId"));
        String weight = text(request, "WeightValue");
        if (trip == null || weight == null || !same(trip.opt("PoId"), text(request, "PurchaseId"))) {
            return granted("Trip not found").put("IsUpdate", false);
        }
        trip.put("QuantityLoad", weight);
        return granted("Dispatched weight updated").put("IsUpdate", true);
    }

    // LoadPostId, POId, TripId -> ApiViewTruckDetail with the trip's images
    private static JSONObject purchaseOrderTrip(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject trip = trip("Id", text(request, "TripId"));
        JSONObject po = Store.find("purchaseOrders", "Id", text(request, "POId"));
        if (trip == null || po == null) return granted("Trip not found").put("IsValid", false);
        JSONObject plant = Store.find("plants", "Id", po.get("PlantId"));
        JSONObject detail = new JSONObject().put("AddedByName", trip.get("CompanyShortName")).put("Location", trip.optString("Location"))
                .put("PONumber", po.get("PONumber")).put("Material", trip.get("Material")).put("PlantName", plant.get("PlantName"))
                .put("InVoiceNo", trip.optString("InVoiceNo")).put("Invoicedate", trip.optString("Invoicedate"))
                .put("DispatchedQuantityInt", trip.get("QuantityLoad")).put("LRNO", trip.optString("LRNO"))
                .put("ContactName", trip.get("ContactName")).put("ContactNumber", trip.get("ContactNumber"));
        List<JSONObject> images = rows("tripDocuments", d -> same(d.opt("TruckId"), trip.get("TruckId")));
        return granted("Success").put("ApiViewTruckDetail", detail.toString()).put("images", copy(images, "Id", "Name", "Path").toString());
    }

    // POId -> Quantity: the order's total and what is dispatched so far (BalanceQuantity)
    private static JSONObject purchaseOrderQuantity(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject po = Store.find("purchaseOrders", "Id", text(request, "POId"));
        if (po == null) return granted("No purchase order on this trip").put("Quantity", "");
        JSONObject quantity = new JSONObject().put("TotalQuantity", po.getInt("TotalQuantity")).put("BalanceQuantity", dispatched(po.get("Id")));
        return granted("Success").put("Quantity", quantity.toString());
    }

    // WeightAsPerInvoice, LoadPostId, POId, TruckId, TripId, Invoicedate, InVoiceNo, Transportername, LRNO -> IsSaved
    private static JSONObject tripReport(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        JSONObject trip = trip("Id", text(request, "TripId"));
        if (trip == null || !same(trip.opt("TruckId"), text(request, "TruckId"))) {
            return granted("Trip not found").put("IsSaved", false);
        }
        trip.put("InVoiceNo", text(request, "InVoiceNo")).put("Invoicedate", text(request, "Invoicedate"))
                .put("Transportername", text(request, "Transportername")).put("LRNO", text(request, "LRNO"));
        if (text(request, "WeightAsPerInvoice") != null) trip.put("QuantityLoad", text(request, "WeightAsPerInvoice"));
        return granted("Trip report saved").put("IsSaved", true);
    }

    // ---- truck positions ----

    private static List<JSONObject> positions(String mobile, String vehicle) throws JSONException {
        return rows("driverLocations", l -> same(l.opt("MobileNo"), mobile)
                && (vehicle == null || same(l.opt("VehicleNo"), vehicle)));
    }

    // MobileNo, VehicleNo (+ LoadPostId, TruckId) -> CurrentLocation: the driver's latest fix
    private static JSONObject currentLocation(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        List<JSONObject> fixes = positions(text(request, "MobileNo"), text(request, "VehicleNo"));
        List<JSONObject> latest = fixes.isEmpty() ? List.of() : List.of(fixes.get(fixes.size() - 1));
        return granted(latest.isEmpty() ? "Truck location not found." : "Success").put("CurrentLocation", copy(latest, "Lat", "Long").toString());
    }

    // MobileNo, VehicleNo -> IsMatch: whether the driver has sent a position
    private static JSONObject hasLocation(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) return denied();
        boolean found = !positions(text(request, "MobileNo"), text(request, "VehicleNo")).isEmpty();
        return granted("Success").put("IsMatch", found).put("message", found ? "Location found" : "Driver location not available");
    }

    // ShareLocationId -> IsSaved (link alive) with the truck's latest position (Latitute, Longitute)
    private static JSONObject sharedLocation(JSONObject request) throws JSONException {
        JSONObject link = Store.find("sharedLocations", "Id", text(request, "ShareLocationId"));
        List<JSONObject> fixes = link == null ? List.of() : positions(link.getString("MobileNo"), link.getString("VehicleNo"));
        boolean alive = link != null && !fixes.isEmpty()
                && LocalDateTime.parse(link.getString("ExpiryDt"), STAMP).isAfter(LocalDateTime.now());
        JSONObject reply = granted(alive ? "Success" : "This link has expired").put("IsSaved", alive);
        return alive ? reply.put("Latitute", fixes.get(fixes.size() - 1).get("Lat")).put("Longitute", fixes.get(fixes.size() - 1).get("Long")) : reply;
    }

    // ---- live location of consenting phones ----

    // Name, VehicleNo, ConsentStatus, Mobileno filters -> AllConsentData, TotalCredit
    private static JSONObject consents(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        String name = text(request, "Name"), vehicle = text(request, "VehicleNo"), mobile = text(request, "Mobileno");
        List<JSONObject> found = rows("consents", c -> same(c.opt("LoginId"), user.opt("Id")) && c.getBoolean("IsActive")
                && same(c.opt("ConsentStatus"), text(request, "ConsentStatus"))
                && (name == null || c.getString("Name").toLowerCase().contains(name.toLowerCase()))
                && (vehicle == null || same(c.opt("VehicleNo"), vehicle)) && (mobile == null || same(c.opt("MobileNo"), mobile)));
        return granted("Success").put("TotalCredit", user.optString("Credit", "0"))
                .put("AllConsentData", copy(found, "Id", "MobileNo", "Name", "VehicleNo", "ConsentStatus").toString());
    }

    // Name, MobileNo, VehicleNo -> IsSaved: a new consent request, pending until the phone allows it
    private static JSONObject addConsent(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        String mobile = text(request, "MobileNo");
        if (mobile == null || !mobile.matches("[6-9][0-9]{9}") || text(request, "Name") == null) {
            return granted("Enter a name and a valid mobile number").put("IsSaved", false);
        }
        if (!rows("consents", c -> same(c.opt("LoginId"), user.opt("Id")) && c.getBoolean("IsActive") && same(c.opt("MobileNo"), mobile)).isEmpty()) {
            return granted("This mobile number is already added").put("IsSaved", false);
        }
        Store.add("consents", new JSONObject().put("LoginId", user.get("Id")).put("Name", text(request, "Name")).put("MobileNo", mobile)
                .put("VehicleNo", String.valueOf(text(request, "VehicleNo")).toUpperCase()).put("ConsentStatus", "PENDING").put("IsActive", true));
        return granted("Consent request sent to " + mobile).put("IsSaved", true);
    }

    // Id, IsActive false -> IsDelete
    private static JSONObject removeConsent(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONObject consent = Store.find("consents", "Id", text(request, "Id"));
        if (consent == null || !same(consent.opt("LoginId"), user.opt("Id"))) return granted("Consent not found").put("IsDelete", false);
        consent.put("IsActive", request.optBoolean("IsActive", false));
        return granted("Mobile number removed").put("IsDelete", true);
    }

    // Id, MobileNo -> IsSaved with the phone's position (Latitude, Longitude); one credit a look-up
    private static JSONObject liveLocation(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONObject consent = Store.find("consents", "Id", text(request, "Id"));
        if (consent == null || !"ALLOWED".equalsIgnoreCase(consent.getString("ConsentStatus"))) {
            return granted("Consent is not allowed yet for this number").put("IsSaved", false);
        }
        int credit = Integer.parseInt(user.optString("Credit", "0"));
        if (credit <= 0) return granted("No credit left, please buy a package").put("IsSaved", false);
        List<JSONObject> fixes = positions(consent.getString("MobileNo"), null);
        if (fixes.isEmpty()) return granted("Location not available").put("IsSaved", true).put("Latitude", "").put("Longitude", "");
        user.put("Credit", String.valueOf(credit - 1));
        JSONObject last = fixes.get(fixes.size() - 1);
        return granted("Success").put("IsSaved", true).put("Latitude", last.get("Lat")).put("Longitude", last.get("Long"));
    }

    // ConsentId -> LastLocations: the phone's recent positions, newest first
    private static JSONObject lastLocations(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) return denied();
        JSONObject consent = Store.find("consents", "Id", text(request, "ConsentId"));
        List<JSONObject> fixes = consent == null ? new ArrayList<>() : positions(consent.getString("MobileNo"), null);
        JSONArray out = new JSONArray();
        for (int i = fixes.size() - 1; i >= 0 && out.length() < 10; i--) {
            JSONObject f = fixes.get(i);
            out.put(new JSONObject().put("AddedDt", f.get("AddedDt")).put("Latitude", f.get("Lat")).put("Longitude", f.get("Long")));
        }
        return granted(out.length() == 0 ? "No location found" : "Success").put("LastLocations", out.toString());
    }

    // ---- the driver's phone ----

    private static JSONObject driversTrip(JSONObject request) {
        JSONObject trip = trip("ContactNumber", text(request, "MobileNo"));
        return trip != null && same(trip.opt("VehicleNumber"), text(request, "VehicleNo")) ? trip : null;
    }

    private static JSONArray points(String table, Object truckId) throws JSONException {
        return copy(rows(table, p -> same(p.opt("TruckId"), truckId)), "Id", "Lat", "Long", "IsExist");
    }

    // MobileNo, VehicleNo, OTP -> IsVerified with the trip's loading and unloading points
    private static JSONObject driverTrip(JSONObject request) throws JSONException {
        JSONObject trip = driversTrip(request);
        if (trip == null) return AccountEndpoints.reply(false, "No trip for this mobile and vehicle number");
        if (!same(trip.opt("OTP"), text(request, "OTP"))) {
            return AccountEndpoints.reply(true, "Invalid OTP").put("IsVerified", false);
        }
        JSONObject ids = new JSONObject().put("LoginId", trip.get("TransporterId")).put("LoadPostId", trip.get("LoadPostId"))
                .put("TruckAndTransporterMapId", trip.get("TruckId"));
        return AccountEndpoints.reply(true, "Verified").put("IsVerified", true)
                .put("LoadingDetails", points("loadingPoints", trip.get("TruckId")).toString())
                .put("UnLoadingDetails", points("unloadingPoints", trip.get("TruckId")).toString())
                .put("TruckLoadPostAndLoginId", new JSONArray().put(ids).toString());
    }

    // MobileNo, VehicleNo, Lat, Long -> the driver's new position
    private static JSONObject driverPosition(JSONObject request) throws JSONException {
        JSONObject trip = driversTrip(request);
        if (trip == null) return AccountEndpoints.reply(false, "No trip for this mobile and vehicle number");
        String lat = text(request, "Lat"), lng = text(request, "Long");
        if (lat == null || lng == null || (Double.parseDouble(lat) == 0 && Double.parseDouble(lng) == 0)) {
            return AccountEndpoints.reply(false, "Location not available");
        }
        Store.add("driverLocations", new JSONObject().put("MobileNo", trip.get("ContactNumber"))
                .put("VehicleNo", trip.get("VehicleNumber")).put("Lat", lat).put("Long", lng).put("AddedDt", now()));
        return AccountEndpoints.reply(true, "Location updated");
    }

    // MobileNo -> IsAllowed: whether the phone has allowed SIM tracking
    private static JSONObject driverConsent(JSONObject request) throws JSONException {
        boolean allowed = !rows("consents", c -> same(c.opt("MobileNo"), text(request, "MobileNo"))
                && "ALLOWED".equalsIgnoreCase(c.getString("ConsentStatus")) && c.getBoolean("IsActive")).isEmpty();
        return AccountEndpoints.reply(true, allowed ? "Consent allowed" : "Please allow SIM tracking consent").put("IsAllowed", allowed);
    }
}
