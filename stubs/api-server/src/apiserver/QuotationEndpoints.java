// Stand-in for the app's backend (tests and the start command): the load board and quotation
// endpoints. Open loads are the "loadPosts" records (posted by the customer screens, seeded from
// seed/quotations.json); a transporter's quotes are "quotations" records, the trucks sent against
// an accepted quote "truckAssignments", the SMS sent to a poster "loadPostSms". Every reply is
// computed from those records and the request, in the shapes the load board screens read.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class QuotationEndpoints {
    private static final String[] UNITS = {"Rs/FTL", "Rs/PMT", "Rs/MT", "Rs/QTL"};

    private QuotationEndpoints() {
    }

    static void register(Map<String, Endpoints.Handler> endpoints) {
        endpoints.put("openLoadPosts", QuotationEndpoints::openLoadPosts);
        endpoints.put("transporterViewLoadDetails", QuotationEndpoints::viewLoadDetails);
        endpoints.put("saveLoadPostQuotationByTransporter", QuotationEndpoints::saveQuotation);
        endpoints.put("checkUserIsL1", QuotationEndpoints::checkUserIsL1);
        endpoints.put("acceptQuotation", QuotationEndpoints::acceptQuotation);
        endpoints.put("sendSmsAgainstLoadPost", QuotationEndpoints::sendSms);
        endpoints.put("loadPostsOfSubmittedQuotationsByLoginId", r -> quotedLoads(r, false));
        endpoints.put("loadPostsOfAcceptedQuotationsByLoginId", r -> quotedLoads(r, true));
        endpoints.put("loadPostQuotationsByTransporterIdAndLoadPostId", QuotationEndpoints::myQuotations);
        endpoints.put("acceptedLoadPostFreightsForTransporter", QuotationEndpoints::myAcceptedQuotations);
        endpoints.put("acceptedLoadPostFreightsForCustomer", QuotationEndpoints::acceptedForCustomer);
        endpoints.put("ViewAllQuotationDetailsByLoadPostID", QuotationEndpoints::allQuotations);
        endpoints.put("viewTransporterByLoadPostId", QuotationEndpoints::transporters);
        endpoints.put("superTransporterByLoadPostId", QuotationEndpoints::superTransporter);
        endpoints.put("loadPostsOfReceivedTrucksByLoginId", QuotationEndpoints::customerLoadPosts);
        endpoints.putIfAbsent("materials", QuotationEndpoints::materials);
    }

    // ---- replies and sessions ----

    private static JSONObject ok(String message) throws JSONException {
        return AccountEndpoints.reply(true, message).put("IsAuthorisedOwner", true).put("IsAuthorisedUser", true);
    }

    private static JSONObject expired() throws JSONException {
        return AccountEndpoints.reply(true, "Session expired, please log in again")
                .put("IsAuthorisedOwner", false).put("IsAuthorisedUser", false);
    }

    private static int id(Object value) {
        try {
            return value == null || JSONObject.NULL.equals(value) ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int loadPostId(JSONObject request) {
        return id(request.opt(request.has("LoadPostId") ? "LoadPostId" : "Id"));
    }

    // ---- load records, whatever screen posted them ----

    private static String text(JSONObject load, String... keys) {
        for (String key : keys) {
            Object value = load.opt(key);
            if (value != null && !JSONObject.NULL.equals(value) && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return "";
    }

    private static String name(String table, Object id) {
        JSONObject row = Store.find(table, "Id", id);
        return row == null ? "" : row.optString("Name");
    }

    private static int poster(JSONObject load) {
        return id(text(load, "LoginId", "AddedBy", "UId"));
    }

    private static LocalDate date(JSONObject load) {
        String value = text(load, "Date", "ScheduleDate", "ScheduledDate");
        return value.length() >= 10 ? LocalDate.parse(value.substring(0, 10)) : LocalDate.now();
    }

    /** A load's trucks as the load lists give them: NoOfTrucks, at least 1 (a part load has none). */
    static int trucks(JSONObject load) {
        return Math.max(1, id(load.opt("NoOfTrucks")));
    }

    private static List<JSONObject> rows(String table) {
        JSONArray all = Store.table(table);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            rows.add(all.optJSONObject(i));
        }
        return rows;
    }

    /** The fields every load list shows, as the load board screens parse them. */
    private static JSONObject row(JSONObject load) throws JSONException {
        JSONObject user = Store.find("users", "Id", poster(load));
        String postedBy = user == null ? "" : user.optString("FullName");
        Object from = load.opt("AddNameFrom");
        Object to = load.opt("AddNameTo");
        int received = 0; // the load's trucks, as its received-trucks list shows them: trips and assignments
        for (String table : new String[] {"trips", "truckAssignments"}) {
            for (JSONObject truck : rows(table)) {
                received += id(truck.opt("LoadPostId")) == load.getInt("Id") ? 1 : 0;
            }
        }
        return new JSONObject()
                .put("Id", load.getInt("Id"))
                .put("LoginId", String.valueOf(poster(load)))
                .put("FromCity", text(load, "FromCity").isEmpty() ? name("cities", load.opt("FromCityId")) : text(load, "FromCity"))
                .put("AddNameFrom", from instanceof JSONArray ? from.toString() : "[]")
                .put("DestinationNames", text(load, "DestinationNames", "Destination").isEmpty()
                        ? name("cities", load.opt(load.has("ToCityId") ? "ToCityId" : "DestinationId")) : text(load, "DestinationNames", "Destination"))
                .put("AddNameTo", to instanceof JSONArray ? to.toString() : "[]")
                .put("Date", date(load) + "T00:00:00")
                .put("NoOfTrucks", trucks(load))
                .put("Material", text(load, "Material").isEmpty() ? name("materials", load.opt("MaterialId")) : text(load, "Material"))
                .put("TruckType", text(load, "TruckType").isEmpty() ? name("truckTypes", load.opt("TruckTypeId")) : text(load, "TruckType"))
                .put("WeightValue", text(load, "WeightValue"))
                .put("CompanyShortName", text(load, "CompanyShortName").isEmpty() ? "null" : text(load, "CompanyShortName"))
                .put("TotleFreight", text(load, "TotleFreight").isEmpty() ? "null" : text(load, "TotleFreight"))
                .put("IsSpecial", load.optBoolean("IsSpecial"))
                .put("IsBookingAgent", load.optBoolean("IsBookingAgent"))
                .put("TimeId", load.optInt("TimeId"))
                .put("TotalReceivedTrucks", received)
                .put("PaymentType", text(load, "PaymentType").isEmpty() ? "null" : text(load, "PaymentType"))
                .put("PaymentTypeName", text(load, "PaymentTypeName").isEmpty() ? "null" : text(load, "PaymentTypeName"))
                .put("POId", load.optInt("POId"))
                .put("Description", text(load, "Description", "Remark", "OtherRemarks"))
                .put("PreLoginId", load.optInt("PreLoginId"))
                .put("getQuotePrefTrans", load.has("getQuotePrefTrans") ? load.get("getQuotePrefTrans") : JSONObject.NULL)
                .put("Distance", text(load, "Distance").isEmpty() ? "null" : text(load, "Distance"))
                .put("Status", load.optInt("Status"))
                .put("PostedBy", postedBy)
                .put("AddedByName", postedBy)
                .put("AddedBy", String.valueOf(poster(load)))
                .put("AddedDt", text(load, "AddedDt").isEmpty() ? date(load) + "T00:00:00" : text(load, "AddedDt"));
    }

    /** Whether the load passes the list filters of the request (absent, 0 and "" filter nothing). */
    private static boolean matches(JSONObject load, JSONObject request) throws JSONException {
        JSONObject shown = row(load);
        int posting = id(request.opt("PostingId"));
        String company = request.optString("CompanyShortName", "");
        String day = text(request, "ScheduleDate", "ScheduledDate");
        return (posting == 0 || posting == load.getInt("Id"))
                && (company.isEmpty() || "null".equals(company) || shown.getString("CompanyShortName").toLowerCase().contains(company.toLowerCase()))
                && same(request, "FromCityId", load, "FromCityId")
                && same(request, "ToCityId", load, load.has("ToCityId") ? "ToCityId" : "DestinationId")
                && same(request, "MaterialId", load, "MaterialId")
                && same(request, "TruckTypeId", load, "TruckTypeId")
                && (day.isEmpty() || "null".equals(day) || day(day).equals(date(load)));
    }

    private static boolean same(JSONObject request, String key, JSONObject load, String field) {
        int wanted = id(request.opt(key));
        return wanted == 0 || wanted == id(load.opt(field));
    }

    /** The date filter as the date pickers write it ("M d yyyy"), or an ISO date. */
    private static LocalDate day(String value) {
        return value.contains("-") ? LocalDate.parse(value.substring(0, 10))
                : LocalDate.parse(value.trim(), DateTimeFormatter.ofPattern("M d yyyy"));
    }

    private static JSONArray page(List<JSONObject> rows, JSONObject request) {
        int size = request.optInt("PageSize", 10) <= 0 ? rows.size() : request.optInt("PageSize", 10);
        int skip = Math.max(0, request.optInt("SkipSize")) * size;
        JSONArray page = new JSONArray();
        for (int i = skip; i < rows.size() && i < skip + size; i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    // ---- quotations ----

    private static List<JSONObject> quotes(int loadPostId, int loginId) {
        List<JSONObject> quotes = new ArrayList<>();
        for (JSONObject quote : rows("quotations")) {
            if (id(quote.opt("LoadPostId")) == loadPostId && (loginId == 0 || id(quote.opt("LoginId")) == loginId)) {
                quotes.add(quote);
            }
        }
        return quotes;
    }

    private static JSONObject latest(int loadPostId, int loginId) {
        List<JSONObject> mine = quotes(loadPostId, loginId);
        return mine.isEmpty() ? null : mine.get(mine.size() - 1);
    }

    /** The quote's whole amount: per truck for FTL, per tonne of the load's weight record otherwise. */
    private static long total(JSONObject quote, JSONObject load) {
        long freight = id(quote.opt("Freight"));
        JSONObject weight = Store.find("weights", "Id", load.opt("WeightId"));
        return quote.optInt("Unit") == 0 ? freight * trucks(load) : freight * Math.max(1, id(weight == null ? null : weight.opt("WeightValue")));
    }

    /** Each transporter's latest quote on the load, cheapest total first. */
    private static List<JSONObject> standing(JSONObject load) {
        List<JSONObject> latest = new ArrayList<>();
        for (JSONObject quote : quotes(load.optInt("Id"), 0)) {
            latest.removeIf(q -> id(q.opt("LoginId")) == id(quote.opt("LoginId")));
            latest.add(quote);
        }
        latest.sort(Comparator.comparingLong(q -> total(q, load)));
        return latest;
    }

    private static JSONObject quoteRow(JSONObject quote, JSONObject load) throws JSONException {
        return new JSONObject().put("Id", String.valueOf(quote.get("Id")))
                .put("LoadPostId", String.valueOf(quote.get("LoadPostId")))
                .put("Freight", text(quote, "Freight")).put("Unit", quote.optInt("Unit"))
                .put("TotleFreight", String.valueOf(total(quote, load)))
                .put("AddedDt", text(quote, "AddedDt")).put("AddedBy", String.valueOf(quote.get("LoginId")))
                .put("IsAccept", quote.optInt("IsAccept")).put("PostStatus", String.valueOf(load.optInt("Status")));
    }

    /** The truck sent against an accepted quote, as the JSON text the screens parse, or "". */
    private static String truckFor(Object quoteId) throws JSONException {
        JSONObject truck = Store.find("truckAssignments", "LoadPostFreightId", quoteId);
        if (truck == null) {
            return "";
        }
        return new JSONObject().put("LoadPostFreightId", String.valueOf(truck.get("LoadPostFreightId")))
                .put("ContactName", text(truck, "ContactName")).put("ContactNumber", text(truck, "ContactNumber"))
                .put("VehicleNumber", text(truck, "VehicleNumber")).toString();
    }

    // ---- transporter side ----

    // Filters of the load board (isSpacial: only loads of preferred customers or meant for the user;
    // PostingId alone for a notified load) -> TotalCount, IsPref, LoadPost
    private static JSONObject openLoadPosts(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        int me = user.getInt("Id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject load : rows("loadPosts")) {
            boolean preferredOnly = request.optBoolean("isSpacial");
            if (load.optInt("Status") == 0 && !date(load).isBefore(LocalDate.now()) && matches(load, request)
                    && (!preferredOnly || load.optInt("PreLoginId") == me || preferred(user, poster(load)))) {
                JSONObject quote = latest(load.getInt("Id"), me);
                JSONObject freight = new JSONObject().put("Freight", quote == null ? JSONObject.NULL : quote.get("Freight"))
                        .put("Unit", quote == null ? JSONObject.NULL : quote.get("Unit"));
                found.add(row(load).put("LoadPostFreight", freight.toString()));
            }
        }
        return ok(found.size() + " open loads").put("TotalCount", found.size()).put("IsPref", user.optBoolean("IsPref"))
                .put("LoadPost", page(found, request).toString());
    }

    /** Whether the customer is one of the transporter's preferred customers. */
    private static boolean preferred(JSONObject transporter, int customer) {
        JSONArray customers = transporter.optJSONArray("TransporterPreferdCustomers");
        for (int i = 0; customers != null && i < customers.length(); i++) {
            if (id(customers.opt(i)) == customer) {
                return true;
            }
        }
        return false;
    }

    // LoadPostId -> IsSaved (the view is counted) and the poster's contact details
    private static JSONObject viewLoadDetails(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        if (load == null) {
            return ok("Load post not found").put("IsSaved", false);
        }
        Store.add("loadPostViews", new JSONObject().put("LoadPostId", load.get("Id")).put("LoginId", user.get("Id")));
        JSONObject owner = Store.find("users", "Id", poster(load));
        return ok("Load details viewed").put("IsSaved", true)
                .put("FullName", owner == null ? "" : owner.optString("FullName"))
                .put("UserName", owner == null ? "" : owner.optString("UserName"))
                .put("Email", owner == null ? "" : owner.optString("Email"))
                .put("CompanyName", text(load, "CompanyShortName").isEmpty() && owner != null ? owner.optString("FullName") : text(load, "CompanyShortName"));
    }

    // LoadPostId, Freight, Unit -> IsSaved; each quote is kept, the latest one counts
    private static JSONObject saveQuotation(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        int freight = id(request.opt("Freight"));
        int unit = request.optInt("Unit", -1);
        if (load == null || load.optInt("Status") != 0) {
            return ok("This load is no longer open for quotations").put("IsSaved", false);
        }
        if (freight <= 0 || unit < 0 || unit >= UNITS.length) {
            return ok("Freight and unit are required").put("IsSaved", false);
        }
        Store.add("quotations", new JSONObject().put("LoadPostId", load.get("Id")).put("LoginId", user.get("Id"))
                .put("Freight", String.valueOf(freight)).put("Unit", unit).put("IsAccept", 0)
                .put("AddedDt", WalletEndpoints.now()));
        return ok("Quotation of " + freight + " " + UNITS[unit] + " submitted for LS" + load.get("Id")).put("IsSaved", true);
    }

    // LoadPostId -> IsQuotationL1: the user's latest quote is the cheapest standing one
    private static JSONObject checkUserIsL1(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        List<JSONObject> standing = load == null ? new ArrayList<>() : standing(load);
        boolean l1 = !standing.isEmpty() && id(standing.get(0).opt("LoginId")) == user.getInt("Id");
        return ok(l1 ? "Your quotation is L1" : "Your quotation is not L1").put("IsQuotationL1", l1);
    }

    // Id (load post) -> IsAllowed: the preferred transporter accepts the load at its freight
    private static JSONObject acceptQuotation(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        if (load == null || load.optInt("PreLoginId") != user.getInt("Id") || load.optBoolean("getQuotePrefTrans")) {
            return ok("Only the preferred transporter can accept this load once").put("IsAllowed", false);
        }
        load.put("getQuotePrefTrans", true);
        Store.add("quotations", new JSONObject().put("LoadPostId", load.get("Id")).put("LoginId", user.get("Id"))
                .put("Freight", text(load, "TotleFreight")).put("Unit", 0).put("IsAccept", 1)
                .put("AddedDt", WalletEndpoints.now()));
        return ok("Conditions accepted for LS" + load.get("Id") + " at Rs " + text(load, "TotleFreight")).put("IsAllowed", true);
    }

    // LoadPostId (the poster's login id, as the SMS screen sends it), driver and vehicle -> IsSend
    private static JSONObject sendSms(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject to = Store.find("users", "Id", id(request.opt("LoadPostId")));
        String vehicle = (text(request, "VehicleNo1") + " " + text(request, "VehicleNo2") + " " + text(request, "VehicleNo3")).trim();
        if (to == null || text(request, "DriverContactNo").isEmpty() || vehicle.isEmpty()) {
            return ok("The SMS could not be sent").put("IsSend", false);
        }
        Store.add("loadPostSms", new JSONObject().put("To", to.get("UserName")).put("From", user.get("Id"))
                .put("Text", text(request, "ContactName") + " " + text(request, "DriverContactNo") + " " + vehicle));
        return ok("SMS sent to " + to.optString("FullName")).put("IsSend", true);
    }

    // Filters -> LoadPosts the user quoted on (accepted ones only when asked), TotalCount
    private static JSONObject quotedLoads(JSONObject request, boolean accepted) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        String status = text(request, "Status");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject load : rows("loadPosts")) {
            JSONObject accept = null;
            for (JSONObject quote : quotes(load.getInt("Id"), user.getInt("Id"))) {
                accept = quote.optInt("IsAccept") == 1 ? quote : accept;
            }
            JSONObject quote = latest(load.getInt("Id"), user.getInt("Id"));
            if (quote == null || (accepted && accept == null) || !matches(load, request)
                    || (!accepted && !status.isEmpty() && !"null".equals(status) && id(status) != load.optInt("Status"))) {
                continue;
            }
            JSONObject shown = quote == accept || accept == null ? quote : accept;
            JSONObject freight = new JSONObject().put("Id", String.valueOf(shown.get("Id")))
                    .put("Freight", shown.get("Freight")).put("Unit", shown.get("Unit"));
            found.add(row(load).put("LoadPostFreight", freight.toString()).put("IsAcceptAnQuotation", accept != null)
                    .put("TruckForLoadPostQuotation", accept == null ? "" : truckFor(accept.get("Id"))));
        }
        return ok(found.size() + " load posts").put("TotalCount", found.size()).put("LoadPosts", page(found, request).toString());
    }

    // LoadPostId -> LoadPostQuotations: the user's quotes on the load, oldest first
    private static JSONObject myQuotations(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        JSONArray list = new JSONArray();
        for (JSONObject quote : load == null ? new ArrayList<JSONObject>() : quotes(load.getInt("Id"), user.getInt("Id"))) {
            list.put(quoteRow(quote, load));
        }
        return ok(list.length() + " quotations").put("LoadPostQuotations", list.toString());
    }

    // LoadPostId -> AcceptedLoadPostFreights: the user's accepted quotes with the truck sent
    private static JSONObject myAcceptedQuotations(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        JSONArray list = new JSONArray();
        for (JSONObject quote : load == null ? new ArrayList<JSONObject>() : quotes(load.getInt("Id"), user.getInt("Id"))) {
            if (quote.optInt("IsAccept") == 1) {
                String truck = truckFor(quote.get("Id"));
                list.put(quoteRow(quote, load).put("IsSendVehcleDetails", !truck.isEmpty()).put("TruckForLoadPostQuotation", truck));
            }
        }
        return ok(list.length() + " accepted quotations").put("AcceptedLoadPostFreights", list.toString());
    }

    // -> Materials, for the load board filter
    private static JSONObject materials(JSONObject request) throws JSONException {
        if (Store.sessionUser(request) == null) {
            return expired();
        }
        JSONArray list = new JSONArray();
        for (JSONObject material : rows("materials")) {
            list.put(new JSONObject().put("Id", material.get("Id")).put("Name", material.get("Name")));
        }
        return ok(list.length() + " materials").put("Materials", list.toString());
    }

    // ---- customer side ----

    private static JSONObject ownLoad(JSONObject request, JSONObject user) {
        JSONObject load = Store.find("loadPosts", "Id", loadPostId(request));
        return load != null && poster(load) == user.optInt("Id") ? load : null;
    }

    private static JSONObject transporterRow(JSONObject quote, JSONObject load) throws JSONException {
        JSONObject transporter = Store.find("users", "Id", quote.opt("LoginId"));
        return quoteRow(quote, load).put("TransportName", transporter == null ? "" : transporter.optString("FullName"))
                .put("FullName", transporter == null ? "" : transporter.optString("FullName"))
                .put("MobileNo", transporter == null ? "" : transporter.optString("UserName"))
                .put("Weight", text(load, "WeightValue"));
    }

    // LoadPostId (own load) -> LoadPosts: the accepted quotes with their transporters
    private static JSONObject acceptedForCustomer(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = ownLoad(request, user);
        JSONArray list = new JSONArray();
        for (JSONObject quote : load == null ? new ArrayList<JSONObject>() : quotes(load.getInt("Id"), 0)) {
            if (quote.optInt("IsAccept") == 1) {
                list.put(transporterRow(quote, load));
            }
        }
        return ok(list.length() + " accepted quotations").put("LoadPosts", list.toString());
    }

    // LoadPostId (own load) -> LoadPostFreights: every quote received, cheapest total first
    private static JSONObject allQuotations(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = ownLoad(request, user);
        List<JSONObject> all = load == null ? new ArrayList<>() : quotes(load.getInt("Id"), 0);
        all.sort(Comparator.comparingLong(q -> total(q, load)));
        JSONArray list = new JSONArray();
        for (JSONObject quote : all) {
            list.put(transporterRow(quote, load));
        }
        return ok(list.length() + " quotations").put("LoadPostFreights", list.toString());
    }

    // LoadPostId (own load) -> LoadPost: each transporter who quoted, first quote date, preferred or not
    private static JSONObject transporters(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = ownLoad(request, user);
        JSONArray list = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        for (JSONObject quote : load == null ? new ArrayList<JSONObject>() : quotes(load.getInt("Id"), 0)) {
            int transporter = id(quote.opt("LoginId"));
            if (!seen.contains(transporter)) {
                seen.add(transporter);
                list.put(transporterRow(quote, load).put("PreferredTransporter", load.optInt("PreLoginId") == transporter ? "Yes" : "No"));
            }
        }
        return ok(list.length() + " transporters").put("LoadPost", list.toString());
    }

    // LoadPostId (own load) -> Message naming the transporter the load goes to (accepted, else L1)
    private static JSONObject superTransporter(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        JSONObject load = ownLoad(request, user);
        if (load == null) {
            return AccountEndpoints.reply(false, "Load post not found");
        }
        JSONObject chosen = null;
        for (JSONObject quote : quotes(load.getInt("Id"), 0)) {
            chosen = quote.optInt("IsAccept") == 1 ? quote : chosen;
        }
        List<JSONObject> standing = standing(load);
        chosen = chosen != null ? chosen : standing.isEmpty() ? null : standing.get(0);
        if (chosen == null) {
            return ok("No transporter has quoted on LS" + load.get("Id") + " yet");
        }
        JSONObject row = transporterRow(chosen, load);
        return ok((chosen.optInt("IsAccept") == 1 ? "Accepted: " : "L1: ") + row.getString("TransportName") + " ("
                + row.getString("MobileNo") + "), Rs " + row.getString("TotleFreight"));
    }

    // Status (null: all) -> the user's own load posts with their three cheapest quotes and trucks
    private static JSONObject customerLoadPosts(JSONObject request) throws JSONException {
        JSONObject user = Store.sessionUser(request);
        if (user == null) {
            return expired();
        }
        String status = text(request, "Status");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject load : rows("loadPosts")) {
            if (poster(load) != user.getInt("Id") || (!status.isEmpty() && id(status) != load.optInt("Status"))) {
                continue;
            }
            JSONArray freights = new JSONArray();
            for (JSONObject quote : standing(load)) {
                freights.put(new JSONObject().put("Id", String.valueOf(quote.get("Id")))
                        .put("TotleFreight", String.valueOf(total(quote, load))).put("AddedBy", String.valueOf(quote.get("LoginId"))));
            }
            JSONObject truck = Store.find("truckAssignments", "LoadPostId", load.get("Id"));
            found.add(row(load).put("LoadPostFreights", freights.toString())
                    .put("TruckForLoadPostQuotation", truck == null ? "" : truckFor(truck.get("LoadPostFreightId"))));
        }
        return ok(found.size() + " load posts").put("TotalCount", found.size()).put("LoadPost", new JSONArray(found).toString());
    }
}
