// Stand-in for the app's backend (tests and the start command): posting loads, freight contracts,
// favourite points and the loading/unloading points of a truck. Records live in the
// tables loadPosts, freights (with their lines), fvtPoints, loadingPoints and unloadingPoints (shared
// with the trip screens: Name, Lat, Long come from the chosen favourite point); lookups come from
// the seed (materials, weights, truckTypes, districts, pincodes, loadPostPaymentTypes).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class LoadEndpoints {
    private LoadEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        // Lookups other parts post to as well: the first part to register one serves it.
        endpoints.putIfAbsent("weights", r -> list(r, "Weights", Store.table("weights"), null, null));
        endpoints.putIfAbsent("materials", r -> list(r, "Materials", Store.table("materials"), null, null));
        endpoints.putIfAbsent("preferredMaterials", r -> list(r, "Materials", Store.table("materials"), null, null));
        endpoints.putIfAbsent("truckTypes", r -> list(r, "TruckTypes", Store.table("truckTypes"), null, null));
        endpoints.putIfAbsent("truckTypesByWeightId", r -> list(r, "TruckTypes", Store.table("truckTypes"), "WeightId", r.opt("WeightId")));
        endpoints.putIfAbsent("districts", r -> list(r, "Districts", Store.table("districts"), null, null));
        endpoints.putIfAbsent("allAssignTransporterByLoginId", LoadEndpoints::transporters);
        // Posting a load
        endpoints.put("truckTypesByMaterialIdAndWeightId", r -> list(r, "TruckTypes", Store.table("truckTypes"), "WeightId", r.opt("WeightId")));
        endpoints.put("viewSpecialCustomerAndBillingPref", LoadEndpoints::billingPref);
        endpoints.put("clockTimeForLoadPost", LoadEndpoints::clockTime);
        endpoints.put("isPinCodeExistPincode", LoadEndpoints::pincode);
        endpoints.put("addLoadPost", LoadEndpoints::addLoadPost);
        endpoints.put("loadPostsPaymentType", r -> list(r, "LoadPostPaymentType", Store.table("loadPostPaymentTypes"), null, null));
        endpoints.put("addLoadPostPaymentType", LoadEndpoints::addPaymentType);
        endpoints.put("saveExpectedFreight", LoadEndpoints::expectedFreight);
        // Freight contracts
        endpoints.put("customerAllFreight", LoadEndpoints::freights);
        endpoints.put("addFreightDetailForCustomer", LoadEndpoints::saveFreight);
        endpoints.put("allMaterialByFreightId", LoadEndpoints::freightLines);
        endpoints.put("removeMappingMaterialFreight", LoadEndpoints::removeFreightLine);
        endpoints.put("removeTruckTypeFreight", LoadEndpoints::removeFreight);
        endpoints.put("allPreferredTransporterByFreightId", LoadEndpoints::preferredTransporters);
        // Favourite points and the loading/unloading points of a truck
        endpoints.put("allFvtPointDetails", LoadEndpoints::fvtPoints);
        endpoints.put("addFvtLoadingUnloading", r -> saveFvtPoint(r, false));
        endpoints.put("updateFvtLoadingUnloading", r -> saveFvtPoint(r, true));
        endpoints.put("allAreasLoading", LoadEndpoints::areas);
        endpoints.put("loadingPointDetails", r -> points(r, "loadingPoints"));
        endpoints.put("unloadingPointDetails", r -> points(r, "unloadingPoints"));
        endpoints.put("addLoadingPoint", r -> savePoint(r, "loadingPoints", false, "IsSaved"));
        endpoints.put("addUnLoadingDetail", r -> savePoint(r, "unloadingPoints", false, "IsSaved"));
        endpoints.put("updateLoadingPoint", r -> savePoint(r, "loadingPoints", true, "IsUpdate"));
        endpoints.put("updateUnLoadingDetail", r -> savePoint(r, "unloadingPoints", true, "IsUpdate"));
        endpoints.put("loadingDelete", r -> deletePoint(r, "loadingPoints"));
        endpoints.put("unLoadingDelete", r -> deletePoint(r, "unloadingPoints"));
    }

    /**
     * The signed-in user a request comes from. These screens put the user's id, mobile number and
     * session secret in the UId and ApiSecret slots in varying order; either slot may name the
     * user, but only a user with a session (signed in) is answered.
     */
    static JSONObject user(JSONObject request) {
        JSONObject user = Store.sessionUser(request);
        if (user != null) {
            return user;
        }
        for (String slot : new String[]{"UId", "ApiSecret", "LoginId"}) {
            Object value = request.opt(slot);
            JSONObject found = value == null ? null : Store.find("users", "Id", value);
            if (found == null && value != null) {
                found = Store.find("users", "UserName", value);
            }
            if (found == null && value != null) {
                found = Store.find("users", "ApiSecret", value);
            }
            if (found != null && found.has("ApiSecret")) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject denied() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again").put("IsAuthorisedUser", false)
                .put("IsAuthorisedOwner", false);
    }

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedUser", true).put("IsAuthorisedOwner", true);
    }

    private static JSONObject list(JSONObject request, String key, JSONArray rows, String field, Object value)
            throws JSONException {
        if (user(request) == null) {
            return denied();
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (field == null || String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
                out.put(row);
            }
        }
        return ok(out.length() + " found").put(key, out.toString());
    }

    private static JSONObject transporters(JSONObject request) throws JSONException {
        if (user(request) == null) {
            return denied();
        }
        JSONArray out = new JSONArray();
        JSONArray users = Store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.optInt("MemberRoleId") == 2) {
                out.put(new JSONObject().put("Id", u.get("Id")).put("Name", u.optString("FullName"))
                        .put("MobileNo", u.optString("UserName")));
            }
        }
        return ok(out.length() + " transporters").put("AllTransporterData", out.toString());
    }

    private static int number(JSONObject request, String key) {
        Object value = request.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.matches("-?\\d+") ? Integer.parseInt(text) : 0;
    }

    private static String text(JSONObject request, String key) {
        Object value = request.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString().trim();
    }

    private static String name(String table, Object id) {
        JSONObject row = Store.find(table, "Id", id);
        return row == null ? "" : row.optString("Name");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** A date as the app sends it ("M d yyyy", "d/M/yyyy" or ISO) in the server's form. */
    private static String isoDate(String value) {
        for (String pattern : new String[]{"M d yyyy", "d/M/yyyy", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd'T'00:00", Locale.US).format(format.parse(value));
            } catch (ParseException ignored) {
                // next form
            }
        }
        return null;
    }

    // ---- posting a load ----

    private static JSONObject billingPref(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONObject pref = new JSONObject().put("isAllowedToSpecialCustomer", user.optBoolean("IsAllowToSpecialCustomer"));
        return ok("Billing preference").put("SpecialAndBillingPref", new JSONArray().put(pref).toString());
    }

    private static JSONObject clockTime(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONArray times = new JSONArray();
        JSONObject time = Store.find("clockTimes", "LoginId", user.get("Id"));
        if (time != null) {
            times.put(time);
        }
        return ok("Clock time").put("ClockTime", times.toString());
    }

    private static JSONObject pincode(JSONObject request) throws JSONException {
        if (user(request) == null) {
            return denied();
        }
        boolean exists = Store.find("pincodes", "Pincode", text(request, "PinCode")) != null;
        return ok(exists ? "Pincode found" : "Pincode does not exist").put("IsPincodeExist", exists);
    }

    // Full load (MultipleSource present) or part load (LoadType true): stored, answered with its id
    private static JSONObject addLoadPost(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied().put("IsSaved", false);
        }
        boolean partLoad = request.optBoolean("LoadType");
        String missing = null;
        if (partLoad) {
            if (text(request, "FromCity").isEmpty() || number(request, "FromCityId") == 0) {
                missing = "source city";
            } else if (text(request, "Destination").isEmpty() || number(request, "DestinationId") == 0) {
                missing = "destination city";
            }
        } else if (text(request, "GoogleSource").isEmpty()) {
            missing = "source";
        } else if (text(request, "GoogleDestination").isEmpty()) {
            missing = "destination";
        } else if (number(request, "TruckTypeId") == 0) {
            missing = "truck type";
        } else if (number(request, "ScheduledType") == 0 && text(request, "Date").isEmpty()) {
            missing = "date";
        }
        if (missing == null && (number(request, "MaterialId") == 0 || number(request, "WeightId") == 0)) {
            missing = number(request, "MaterialId") == 0 ? "material" : "weight";
        }
        if (missing != null) {
            return ok("Please provide the " + missing).put("IsSaved", false).put("LoadPostId", 0);
        }
        JSONObject post = new JSONObject(request.toString());
        post.remove("ApiSecret");
        post.put("LoginId", user.get("Id")).put("AddedDt", now()).put("IsPartLoad", partLoad);
        // The fields a dashboard reads back from the last post
        String source = text(request, "FromCity").isEmpty() ? text(request, "GoogleSource") : text(request, "FromCity");
        String destination = text(request, "Destination").isEmpty() ? text(request, "GoogleDestination") : text(request, "Destination");
        String date = isoDate(text(request, "Date"));
        post.put("FromCity", source).put("FromCityId", String.valueOf(number(request, "FromCityId")))
                .put("DestinationNames", destination).put("ToCityId", String.valueOf(number(request, "DestinationId")))
                .put("Material", name("materials", number(request, "MaterialId")))
                .put("TruckType", name("truckTypes", number(request, "TruckTypeId"))).put("TruckTypeId", number(request, "TruckTypeId"))
                .put("WeightValue", text(request, "WeightValue")).put("Date", date == null ? "" : date);
        Store.add("loadPosts", post);
        return ok("Load posted successfully").put("IsSaved", true).put("LoadPostId", post.getInt("Id"));
    }

    private static JSONObject ownPost(JSONObject user, Object loadPostId) {
        JSONObject post = Store.find("loadPosts", "Id", loadPostId);
        return post != null && user != null && String.valueOf(post.opt("LoginId")).equals(String.valueOf(user.opt("Id")))
                ? post : null;
    }

    private static JSONObject addPaymentType(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied().put("IsSaved", false);
        }
        JSONObject post = ownPost(user, text(request, "LoadPostId"));
        JSONObject type = Store.find("loadPostPaymentTypes", "Id", number(request, "PaymentType"));
        if (post == null || type == null) {
            return ok(post == null ? "Load post not found" : "Please select a payment term").put("IsSaved", false);
        }
        String other = text(request, "PaymentName");
        if (type.optBoolean("IsOther") && other.length() < 5) {
            return ok("Please describe the payment term").put("IsSaved", false);
        }
        post.put("PaymentType", type.get("Id")).put("PaymentName", type.optBoolean("IsOther") ? other : type.getString("Name"));
        return ok("Payment terms saved").put("IsSaved", true);
    }

    // Plain JSON body and reply (the app sends this one unencrypted)
    private static JSONObject expectedFreight(JSONObject request) throws JSONException {
        JSONObject user = Store.find("users", "Id", request.opt("LoginId"));
        JSONObject post = ownPost(user, request.opt("LoadPostId"));
        if (post == null || !post.optBoolean("IsPartLoad")) {
            return new JSONObject().put("IsAuthorised", false).put("Message", "Part load not found");
        }
        if (number(request, "PaymentMode") == 0) {
            return new JSONObject().put("IsAuthorised", false).put("Message", "Please select the payment mode");
        }
        JSONArray photos = request.optJSONArray("FileByteArray");
        post.put("ExpectedFreight", new JSONObject().put("PaymentMode", number(request, "PaymentMode"))
                .put("SpecialInstruction", text(request, "SpecialInstruction"))
                .put("Photos", photos == null ? 0 : photos.length()));
        return new JSONObject().put("IsAuthorised", true).put("Message", "Expected freight saved");
    }

    // ---- freight contracts (freights, each with lines) ----

    private static JSONObject freightRow(JSONObject freight) throws JSONException {
        JSONArray lines = freight.getJSONArray("Lines");
        JSONObject line = lines.length() == 0 ? new JSONObject() : lines.getJSONObject(0);
        JSONArray ids = new JSONArray(freight.optString("TransportersId", "[]"));
        JSONArray names = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject t = Store.find("users", "Id", ids.get(i));
            names.put(t == null ? "" : t.optString("FullName"));
        }
        return new JSONObject().put("Id", String.valueOf(freight.get("Id")))
                .put("ContractNo", freight.optString("ContractNo", "NA"))
                .put("FromCityId", freight.getInt("FromCityId")).put("FromCity", name("districts", freight.get("FromCityId")))
                .put("ToCityId", freight.getInt("ToCityId")).put("DestinationNames", name("districts", freight.get("ToCityId")))
                .put("ApplicableFromDate", freight.optString("ApplicableFromDate"))
                .put("ApplicableToDate", freight.optString("ApplicableToDate"))
                .put("TruckTypeName", name("truckTypes", line.opt("TruckTypeId")))
                .put("WeightName", name("weights", line.opt("WeightId")))
                .put("MaterialName", name("materials", line.opt("MaterialId")))
                .put("FreightRateFor", line.optInt("FreightRateFor")).put("Freight", line.optString("Freight"))
                .put("AddedDt", freight.optString("AddedDt")).put("Remark", freight.optString("Remark"))
                .put("TransporterIds", ids.toString()).put("TransporterNames", names.toString())
                .put("IsActive", freight.optBoolean("IsActive", true));
    }

    private static boolean matches(JSONObject row, JSONObject freight, JSONObject request) throws JSONException {
        String contractNo = text(request, "ContractNo");
        int[][] filters = {{number(request, "FromCityId"), freight.getInt("FromCityId")},
                {number(request, "ToCityId"), freight.getInt("ToCityId")}};
        for (int[] f : filters) {
            if (f[0] > 0 && f[0] != f[1]) {
                return false;
            }
        }
        return contractNo.isEmpty() || contractNo.equals(row.getString("ContractNo"));
    }

    private static JSONObject freights(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONArray out = new JSONArray();
        JSONArray all = Store.table("freights");
        for (int i = 0; i < all.length(); i++) {
            JSONObject freight = all.getJSONObject(i);
            if (freight.get("LoginId").toString().equals(user.get("Id").toString())) {
                JSONObject row = freightRow(freight);
                if (matches(row, freight, request)) {
                    out.put(row);
                }
            }
        }
        return ok(out.length() + " freight contracts").put("FreightData", out.toString());
    }

    private static JSONObject ownFreight(JSONObject user, Object id) {
        JSONObject freight = Store.find("freights", "Id", id);
        return freight != null && freight.opt("LoginId").toString().equals(user.opt("Id").toString()) ? freight : null;
    }

    // FreightId 0: a new contract with its first line. Else IsUpdate false adds a line to the
    // contract; IsUpdate true changes the line FreightDetailId (without one, the contract's first
    // line, the one its list row shows)
    private static JSONObject saveFreight(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied().put("IsSaved", false);
        }
        int freightId = number(request, "FreightId");
        JSONObject freight = freightId == 0 ? null : ownFreight(user, freightId);
        if (freightId != 0 && freight == null) {
            return ok("Freight contract not found").put("IsSaved", false);
        }
        String from = isoDate(text(request, "ApplicableFromDate"));
        String to = isoDate(text(request, "ApplicableToDate"));
        String missing = number(request, "MaterialId") == 0 ? "material" : number(request, "WeightId") == 0 ? "weight"
                : number(request, "TruckTypeId") == 0 ? "truck type" : number(request, "Freight") <= 0 ? "freight" : null;
        if (freight == null && missing == null) {
            missing = number(request, "txtFromCityId") == 0 || number(request, "txtToCityId") == 0 ? "cities"
                    : from == null || to == null ? "applicable dates" : null;
        }
        if (missing != null) {
            return ok("Please provide the " + missing).put("IsSaved", false);
        }
        if (freight == null) {
            freight = Store.add("freights", new JSONObject().put("LoginId", user.get("Id"))
                    .put("ContractNo", text(request, "txtContractNo").isEmpty() ? "NA" : text(request, "txtContractNo"))
                    .put("FromCityId", number(request, "txtFromCityId")).put("ToCityId", number(request, "txtToCityId"))
                    .put("ApplicableFromDate", from).put("ApplicableToDate", to)
                    .put("IsActive", request.optBoolean("IsActive", true)).put("Remark", text(request, "Remark"))
                    .put("TransportersId", text(request, "TransportersId").isEmpty() ? "[]" : text(request, "TransportersId"))
                    .put("AddedDt", now()).put("Lines", new JSONArray()));
        } else if (from != null && to != null) {
            freight.put("ApplicableFromDate", from).put("ApplicableToDate", to);
        }
        JSONArray lines = freight.getJSONArray("Lines");
        int detailId = number(request, "FreightDetailId");
        JSONObject line = null;
        for (int i = 0; i < lines.length() && detailId != 0; i++) {
            if (lines.getJSONObject(i).getInt("Id") == detailId) {
                line = lines.getJSONObject(i);
            }
        }
        if (line == null && detailId == 0 && request.optBoolean("IsUpdate") && lines.length() > 0) {
            line = lines.getJSONObject(0);
        }
        if (line == null) {
            line = new JSONObject().put("Id", nextLineId());
            lines.put(line);
        }
        line.put("MaterialId", number(request, "MaterialId")).put("WeightId", number(request, "WeightId"))
                .put("TruckTypeId", number(request, "TruckTypeId")).put("FreightRateFor", number(request, "FreightRateFor"))
                .put("Freight", String.valueOf(number(request, "Freight")));
        return ok("Freight saved successfully").put("IsSaved", true).put("FreightId", freight.getInt("Id"));
    }

    private static int nextLineId() throws JSONException {
        int max = 0;
        JSONArray all = Store.table("freights");
        for (int i = 0; i < all.length(); i++) {
            JSONArray lines = all.getJSONObject(i).getJSONArray("Lines");
            for (int j = 0; j < lines.length(); j++) {
                max = Math.max(max, lines.getJSONObject(j).getInt("Id"));
            }
        }
        return max + 1;
    }

    private static JSONObject freightLines(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONObject freight = ownFreight(user, text(request, "FreightId"));
        JSONArray out = new JSONArray();
        JSONArray lines = freight == null ? new JSONArray() : freight.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            out.put(new JSONObject(line.toString()).put("MaterialName", name("materials", line.get("MaterialId")))
                    .put("TruckTypeName", name("truckTypes", line.get("TruckTypeId")))
                    .put("WeightName", name("weights", line.get("WeightId")))
                    .put("FreightRateFor", String.valueOf(line.get("FreightRateFor"))));
        }
        return ok(out.length() + " lines").put("MaterialData", out.toString());
    }

    private static JSONObject removeFreightLine(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied().put("IsSaved", false);
        }
        int lineId = number(request, "MappingMaterialFreightId");
        JSONArray all = Store.table("freights");
        for (int i = 0; i < all.length(); i++) {
            JSONObject freight = all.getJSONObject(i);
            JSONArray lines = freight.getJSONArray("Lines");
            for (int j = 0; j < lines.length(); j++) {
                if (lines.getJSONObject(j).getInt("Id") == lineId && ownFreight(user, freight.get("Id")) != null) {
                    lines.remove(j);
                    return ok("Freight line deleted").put("IsSaved", true);
                }
            }
        }
        return ok("Freight line not found").put("IsSaved", false);
    }

    private static JSONObject removeFreight(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied().put("IsSaved", false);
        }
        JSONArray all = Store.table("freights");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).get("Id").toString().equals(String.valueOf(number(request, "TruckTypeFreightId")))
                    && ownFreight(user, all.getJSONObject(i).get("Id")) != null) {
                all.remove(i);
                return ok("Freight contract deleted").put("IsSaved", true);
            }
        }
        return ok("Freight contract not found").put("IsSaved", false);
    }

    private static JSONObject preferredTransporters(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONObject freight = ownFreight(user, text(request, "FreightId"));
        JSONArray ids = new JSONArray(freight == null ? "[]" : freight.optString("TransportersId", "[]"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject t = Store.find("users", "Id", ids.get(i));
            if (t != null) {
                out.put(new JSONObject().put("Id", t.get("Id")).put("PreferredTransporter", t.optString("FullName"))
                        .put("MobileNo", t.optString("UserName")));
            }
        }
        return ok(out.length() + " preferred transporters").put("TransporterDataByFreightId", out.toString());
    }

    // ---- favourite points and loading/unloading points ----

    private static JSONObject fvtPoints(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONArray out = new JSONArray();
        JSONArray all = Store.table("fvtPoints");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).get("LoginId").toString().equals(user.get("Id").toString())) {
                out.put(all.getJSONObject(i));
            }
        }
        return ok(out.length() + " points").put("LoadPost", out.toString());
    }

    private static JSONObject saveFvtPoint(JSONObject request, boolean update) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied().put("IsSaved", false);
        }
        String name = text(request, "PointName");
        double lat = request.optDouble("GpsLocationLatitude", 0);
        double lng = request.optDouble("GpsLocationLongitude", 0);
        if (name.isEmpty() || (lat == 0 && lng == 0)) {
            return ok(name.isEmpty() ? "Please provide the point name" : "Please choose the point on the map").put("IsSaved", false);
        }
        JSONObject point = update ? Store.find("fvtPoints", "Id", number(request, "Id")) : null;
        if (update && (point == null || !point.get("LoginId").toString().equals(user.get("Id").toString()))) {
            return ok("Point not found").put("IsSaved", false);
        }
        if (point == null) {
            point = Store.add("fvtPoints", new JSONObject().put("LoginId", user.get("Id")).put("AddedDt", now()).put("ActiveInActive", true));
        }
        point.put("PointName", name).put("GpsLocationLatitude", String.valueOf(lat)).put("GpsLocationLongitude", String.valueOf(lng))
                .put("Location", text(request, "Location"));
        if (update) {
            point.put("ActiveInActive", number(request, "IsActive") == 1);
        }
        return ok(update ? "Point updated" : "Point saved").put("IsSaved", true);
    }

    // The loading/unloading areas are the user's active favourite points
    private static JSONObject areas(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return denied();
        }
        JSONArray out = new JSONArray();
        JSONArray all = Store.table("fvtPoints");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.get("LoginId").toString().equals(user.get("Id").toString()) && p.optBoolean("ActiveInActive", true)) {
                out.put(new JSONObject().put("Id", p.get("Id")).put("Name", p.getString("PointName")));
            }
        }
        return ok(out.length() + " areas").put("LoadPost", out.toString());
    }

    // The points of a truck on a load (tables loadingPoints/unloadingPoints, which the trip
    // screens and the driver's map read by Name, Lat and Long)
    private static JSONObject points(JSONObject request, String table) throws JSONException {
        if (user(request) == null) {
            return denied();
        }
        JSONArray out = new JSONArray();
        JSONArray all = Store.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (text(p, "LoadPostId").equals(text(request, "LoadPostId")) && text(p, "TruckId").equals(text(request, "TruckId"))) {
                out.put(new JSONObject().put("Id", p.get("Id")).put("LoadingPersonName", p.optString("LoadingPersonName"))
                        .put("MobileNo", p.optString("MobileNo")).put("AreaName", p.optString("AreaName", p.optString("Name")))
                        .put("WeightValue", p.optString("WeightValue")).put("LRGRNo", p.optString("LRGRNo"))
                        .put("AreaId", p.optInt("AreaId")));
            }
        }
        return ok(out.length() + " points").put("LoadPost", out.toString());
    }

    private static JSONObject savePoint(JSONObject request, String table, boolean update, String flag) throws JSONException {
        if (user(request) == null) {
            return denied().put(flag, false);
        }
        String person = text(request, "LoadingPersonName");
        JSONObject area = Store.find("fvtPoints", "Id", number(request, "AreaId"));
        if (person.isEmpty() || area == null || text(request, "LoadPostId").isEmpty()) {
            return ok(person.isEmpty() ? "Please provide the party name" : "Please select the area").put(flag, false);
        }
        JSONObject point = update ? Store.find(table, "Id", number(request, "LoadingId")) : null;
        if (update && point == null) {
            return ok("Point not found").put(flag, false);
        }
        if (point == null) {
            point = Store.add(table, new JSONObject().put("IsExist", false));
        }
        point.put("LoadPostId", text(request, "LoadPostId")).put("TruckId", text(request, "TruckId"))
                .put("AreaId", area.getInt("Id")).put("AreaName", text(request, "AreaName"))
                .put("Name", area.getString("PointName")).put("Lat", area.getString("GpsLocationLatitude"))
                .put("Long", area.getString("GpsLocationLongitude"))
                .put("LoadingPersonName", person).put("MobileNo", text(request, "MobileNo"))
                .put("WeightValue", text(request, "WeightValue")).put("LRGRNo", text(request, "LRGRNo"));
        return ok(update ? "Point updated" : "Point added").put(flag, true);
    }

    private static JSONObject deletePoint(JSONObject request, String table) throws JSONException {
        if (user(request) == null) {
            return denied();
        }
        JSONArray all = Store.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("Id") == number(request, "Loadingid")) {
                all.remove(i);
                return ok("Point deleted").put("IsDelete", true);
            }
        }
        return AccountEndpoints.reply(false, "Point not found");
    }
}
