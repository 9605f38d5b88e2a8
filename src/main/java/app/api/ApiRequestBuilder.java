/*
 * Each public build method copies its arguments into a new Gson JsonObject under fixed key names,
 * serializes it, and hands the text to encryptRequest, which wraps the ciphertext in a one-key
 * object. Before that, a few builders turn sentinel values into JSON null: 0 or -1 for ints, and
 * null, "" or the text "null" for strings. buildPaymentFileRequest and buildPanNumberRequest
 * return their plain objects instead. The static requestById is read when each builder runs, so
 * every builder shares it. decryptResponse reverses the round trip for replies, using the same
 * ConfigForAPIURL.encryptionKey and parsing the result with org.json rather than Gson.
 */
package app.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.session.AesCipher;

import in.EvriVio.FreightIndia.ConfigForAPIURL;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON request bodies for the API calls.
 * Most requests are encrypted with AesCipher and wrapped as "RequestData".
 */
public class ApiRequestBuilder {

    /**
     * Shared by all instances and read at the moment a builder runs, not captured at construction,
     * so assigning a new value changes RequestById in every body built afterwards. It is an int,
     * so builders that read it send RequestById as a JSON number. buildDataRequest,
     * buildRequestTypeRequest and buildPaymentNotificationRequest each declare a parameter with
     * this same name. Inside those methods the parameter shadows the field, and the argument is
     * what gets used.
     */
    public static int requestById = 7;

    // ---- Trip/Posting Requests ----

    public JsonObject buildPostingRequest(String uId, String secret, String loginId, String postingId,
                                          String fromCityId, String toCityId, String materialId, String truckTypeId,
                                          String noOfTrucks, String status, String addedDt, String scheduledDate,
                                          String subLoginId) {
        // Every argument is a String copied verbatim, so a null argument is still written under
        // its key as JSON null, never left out. Empty text goes through as "". The body matches
        // buildPostingEditRequest except for the trailing SubLoginId.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", loginId);
        jObject.addProperty("PostingId", postingId);
        jObject.addProperty("FromCityId", fromCityId);
        jObject.addProperty("ToCityId", toCityId);
        jObject.addProperty("MaterialId", materialId);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("NoOfTrucks", noOfTrucks);
        jObject.addProperty("Status", status);
        jObject.addProperty("AddedDt", addedDt);
        jObject.addProperty("ScheduledDate", scheduledDate);
        jObject.addProperty("SubLoginId", subLoginId);
        return encryptRequest(jObject.toString());
    }

    /**
     * Carries the same keys as buildPostingRequest minus SubLoginId. Because every parameter is a
     * String, ids and counts serialize as JSON strings; for example, noOfTrucks "4" is sent as
     * "NoOfTrucks":"4", not 4.
     */
    public JsonObject buildPostingEditRequest(String uId, String secret, String loginId, String postingId,
                                              String fromCityId, String toCityId, String materialId,
                                              String truckTypeId, String noOfTrucks, String status, String addedDt,
                                              String scheduledDate) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", loginId);
        jObject.addProperty("PostingId", postingId);
        jObject.addProperty("FromCityId", fromCityId);
        jObject.addProperty("ToCityId", toCityId);
        jObject.addProperty("MaterialId", materialId);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("NoOfTrucks", noOfTrucks);
        jObject.addProperty("Status", status);
        jObject.addProperty("AddedDt", addedDt);
        jObject.addProperty("ScheduledDate", scheduledDate);
        return encryptRequest(jObject.toString());
    }

    /**
     * Each int id uses 0 to mean no value: TripId, FromCityId, DestinationId and TruckStatus
     * become JSON null for 0 and a JSON number otherwise. For example, tripId 0 gives
     * "TripId":null and 42 gives "TripId":42. Negative ints are not screened and go out as
     * numbers. The string fields are copied unchanged, so an empty vehicleNo is sent as "".
     */
    public JsonObject buildTripUpdateRequest(String uId, String secret, String loginId, int tripId, int fromCityId,
                                             int destinationId, String vehicleNo, int truckStatus,
                                             String scheduledDate, String companyShortName, String postingId,
                                             String contactName, String contactNo, String truckTypeId,
                                             String addedDtDate) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", loginId);
        // The (String) cast picks the addProperty(String, String) overload. A bare null literal
        // would be ambiguous among the String, Number, Boolean and Character overloads and would
        // not compile. The same cast pattern recurs throughout the class.
        if (tripId == 0) { jObject.addProperty("TripId", (String) null); } else { jObject.addProperty("TripId", tripId); }
        if (fromCityId == 0) { jObject.addProperty("FromCityId", (String) null); } else { jObject.addProperty("FromCityId", fromCityId); }
        if (destinationId == 0) { jObject.addProperty("DestinationId", (String) null); } else { jObject.addProperty("DestinationId", destinationId); }
        jObject.addProperty("VehicleNo", vehicleNo);
        if (truckStatus == 0) { jObject.addProperty("TruckStatus", (String) null); } else { jObject.addProperty("TruckStatus", truckStatus); }
        jObject.addProperty("ScheduledDate", scheduledDate);
        jObject.addProperty("CompanyShortName", companyShortName);
        jObject.addProperty("PostingId", postingId);
        jObject.addProperty("ContactName", contactName);
        jObject.addProperty("ContactNo", contactNo);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("AddedDtDate", addedDtDate);
        return encryptRequest(jObject.toString());
    }

    /**
     * Role, FromCityId and the numeric ids travel as numbers. SkipSize and PageSize arrive as text
     * and are written as JSON strings, whereas buildPostingSearchRequest takes them as ints and
     * writes numbers.
     */
    public JsonObject buildRolePostingSearchRequest(String uId, String secret, String loginId, int role,
                                                    String postingId, int fromCityId, int toCityId,
                                                    String materialId, int truckTypeId, String noOfTrucks,
                                                    String scheduleDate, String status, String addedDt,
                                                    String skipSize, String pageSize) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", loginId);
        jObject.addProperty("Role", role);
        // Precondition: postingId is null or a decimal int. "105" becomes the JSON number 105, and
        // null becomes JSON null. Only null is screened here, so any other text, including "" and
        // "null", reaches Integer.parseInt, which throws NumberFormatException out to the caller.
        if (postingId != null) { jObject.addProperty("PostingId", Integer.parseInt(postingId)); } else { jObject.addProperty("PostingId", (String) null); }
        if (fromCityId == 0) { jObject.addProperty("FromCityId", (String) null); } else { jObject.addProperty("FromCityId", fromCityId); }
        // ToCityId and TruckTypeId are turned into strings while FromCityId stays numeric. So
        // fromCityId 3, toCityId 9 and truckTypeId 5 serialize as "FromCityId":3, "ToCityId":"9"
        // and "TruckTypeId":"5". The 0 case still gives JSON null for each.
        if (toCityId == 0) { jObject.addProperty("ToCityId", (String) null); } else { jObject.addProperty("ToCityId", Integer.toString(toCityId)); }
        jObject.addProperty("MaterialId", materialId);
        if (truckTypeId == 0) { jObject.addProperty("TruckTypeId", (String) null); } else { jObject.addProperty("TruckTypeId", Integer.toString(truckTypeId)); }
        jObject.addProperty("NoOfTrucks", noOfTrucks);
        // Three spellings of "no date" collapse to JSON null: Java null, the empty string and the
        // literal text "null". Anything else, including whitespace, is sent as given. The key here
        // is ScheduleDate, not the ScheduledDate used by the posting builders.
        if (scheduleDate != null && !scheduleDate.isEmpty() && !scheduleDate.equals("null")) { jObject.addProperty("ScheduleDate", scheduleDate); } else { jObject.addProperty("ScheduleDate", (String) null); }
        jObject.addProperty("Status", status);
        jObject.addProperty("AddedDt", addedDt);
        jObject.addProperty("SkipSize", skipSize);
        jObject.addProperty("PageSize", pageSize);
        return encryptRequest(jObject.toString());
    }

    /**
     * Matches buildRolePostingSearchRequest without Role. SkipSize and PageSize arrive as ints and
     * go out as JSON numbers, and postingId gets the fuller null, empty and "null" screen before
     * parsing.
     */
    public JsonObject buildPostingSearchRequest(String uId, String secret, String loginId, String postingId,
                                                int fromCityId, int toCityId, String materialId, int truckTypeId,
                                                String noOfTrucks, String scheduleDate, String status,
                                                String addedDt, int skipSize, int pageSize) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", loginId);
        // Only a non-empty value other than "null" is parsed: "27" becomes 27, while null, "" and
        // "null" become JSON null. Non-numeric text such as "abc" still makes Integer.parseInt
        // throw NumberFormatException.
        if (postingId != null && !postingId.isEmpty() && !postingId.equals("null")) { jObject.addProperty("PostingId", Integer.parseInt(postingId)); } else { jObject.addProperty("PostingId", (String) null); }
        if (fromCityId == 0) { jObject.addProperty("FromCityId", (String) null); } else { jObject.addProperty("FromCityId", fromCityId); }
        if (toCityId == 0) { jObject.addProperty("ToCityId", (String) null); } else { jObject.addProperty("ToCityId", Integer.toString(toCityId)); }
        jObject.addProperty("MaterialId", materialId);
        if (truckTypeId == 0) { jObject.addProperty("TruckTypeId", (String) null); } else { jObject.addProperty("TruckTypeId", Integer.toString(truckTypeId)); }
        jObject.addProperty("NoOfTrucks", noOfTrucks);
        if (scheduleDate != null && !scheduleDate.isEmpty() && !scheduleDate.equals("null")) { jObject.addProperty("ScheduleDate", scheduleDate); } else { jObject.addProperty("ScheduleDate", (String) null); }
        jObject.addProperty("Status", status);
        jObject.addProperty("AddedDt", addedDt);
        jObject.addProperty("SkipSize", skipSize);
        jObject.addProperty("PageSize", pageSize);
        return encryptRequest(jObject.toString());
    }

    /**
     * No zero-to-null mapping is applied here: FromCityId, DestinationIds, TruckTypeId and
     * WeightId are sent as numbers even when 0. The vehicle number arrives split into three parts,
     * each stored under its own key. memberRoleId fills LoggedInUserMemberRoleId.
     */
    public JsonObject buildTruckScheduleRequest(String uId, String secret, String vehicleNoP1, String vehicleNoP2,
                                                String vehicleNoP3, String contactNo, String contactName,
                                                String fromCity, int fromCityId, String destinations,
                                                int destinationIds, int truckTypeId, String date, int weightId,
                                                int memberRoleId, int scheduledType, JsonArray weekDays) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("VehicleNoP1", vehicleNoP1);
        jObject.addProperty("VehicleNoP2", vehicleNoP2);
        jObject.addProperty("VehicleNoP3", vehicleNoP3);
        jObject.addProperty("ContactNo", contactNo);
        jObject.addProperty("ContactName", contactName);
        jObject.addProperty("FromCity", fromCity);
        jObject.addProperty("FromCityId", fromCityId);
        jObject.addProperty("Destinations", destinations);
        jObject.addProperty("DestinationIds", destinationIds);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("Date", date);
        jObject.addProperty("WeightId", weightId);
        jObject.addProperty("LoggedInUserMemberRoleId", memberRoleId);
        // Reads the static requestById now, so whatever value it holds at this moment is sent, as
        // a number.
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ScheduledType", scheduledType);
        // JsonObject.add turns a null weekDays into JSON null. The array is serialized inside this
        // same call, so edits the caller makes to it after this method returns do not reach the
        // returned ciphertext.
        jObject.add("WeekDays", weekDays);
        return encryptRequest(jObject.toString());
    }

    // ---- Enquiry ----

    public JsonObject buildEnquiryRequest(String name, String pat, String id, String className, String isActive, String des) {
        // The body needs no session values, because it has no UId or ApiSecret. Arguments fill
        // keys by position, not by their names: pat fills ContactNo, id fills Email, className
        // fills MessageCategoryId, isActive fills MessageCategory and des fills Message. Follow
        // the key order, not the parameter names, when wiring callers.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("Name", name);
        jObject.addProperty("ContactNo", pat);
        jObject.addProperty("Email", id);
        jObject.addProperty("MessageCategoryId", className);
        jObject.addProperty("MessageCategory", isActive);
        jObject.addProperty("Message", des);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- User Management ----

    public JsonObject buildUserUpdateRequest(String className, String specialty, String professional, String hierarchy,
                                              String postDetails, String ipAddress, String latt, String lonLat,
                                              String trips, String state, String code,
                                              boolean isTruckOperator, boolean isTruckSupplier, boolean isVendor, int referCodeId) {
        // Arguments map to keys by position: className→CompanyName, specialty→FirstName,
        // professional→LastName, hierarchy→UserName, postDetails→AddressLine1,
        // ipAddress→AddressLine2, latt→PanNo, lonLat→AreaId, trips→GpsCoordinates, state→Ip,
        // code→TransporterCategoryService. No UId or ApiSecret is included. The three role flags
        // go out as JSON booleans and referCodeId as a number.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("CompanyName", className);
        jObject.addProperty("FirstName", specialty);
        jObject.addProperty("LastName", professional);
        jObject.addProperty("UserName", hierarchy);
        jObject.addProperty("AddressLine1", postDetails);
        jObject.addProperty("AddressLine2", ipAddress);
        jObject.addProperty("PanNo", latt);
        jObject.addProperty("AreaId", lonLat);
        jObject.addProperty("GpsCoordinates", trips);
        jObject.addProperty("Ip", state);
        jObject.addProperty("TransporterCategoryService", code);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("IsTruckOperator", isTruckOperator);
        jObject.addProperty("IsTruckSupplier", isTruckSupplier);
        jObject.addProperty("IsVendor", isVendor);
        jObject.addProperty("ReferCodeId", referCodeId);
        return encryptRequest(jObject.toString());
    }

    /**
     * Carries the same keys as buildUserUpdateRequest plus Email, filled from the type parameter
     * and inserted after UserName. The remaining arguments line up one-to-one with the keys in
     * declaration order: for example, panNo→PanNo and areaId→AreaId.
     */
    public JsonObject buildTransporterRegistrationRequest(String className, String specialty, String professional,
                                                           String hierarchy, String type, String postDetails,
                                                           String ipAddress, String panNo, String areaId,
                                                           String gpsCoordinates, String ip,
                                                           String transporterService, boolean isTruckOperator,
                                                           boolean isTruckSupplier, boolean isVendor, int referCodeId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("CompanyName", className);
        jObject.addProperty("FirstName", specialty);
        jObject.addProperty("LastName", professional);
        jObject.addProperty("UserName", hierarchy);
        jObject.addProperty("Email", type);
        jObject.addProperty("AddressLine1", postDetails);
        jObject.addProperty("AddressLine2", ipAddress);
        jObject.addProperty("PanNo", panNo);
        jObject.addProperty("AreaId", areaId);
        jObject.addProperty("GpsCoordinates", gpsCoordinates);
        jObject.addProperty("Ip", ip);
        jObject.addProperty("TransporterCategoryService", transporterService);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("IsTruckOperator", isTruckOperator);
        jObject.addProperty("IsTruckSupplier", isTruckSupplier);
        jObject.addProperty("IsVendor", isVendor);
        jObject.addProperty("ReferCodeId", referCodeId);
        return encryptRequest(jObject.toString());
    }

    // ---- Payment ----

    public JsonObject buildRechargePaymentRequest(String uId, String secret, String paymentType, String subBrand,
                                                   JsonObject paymentDetails, String adCaption, String caption,
                                                   String contactNo, String availablePred) {
        // subBrand fills RechargeAmount, adCaption fills Remark, contactNo fills Id and
        // availablePred fills PaymentId. RequestById comes from the caption argument as a string,
        // not from the static field, so in this body it is a JSON string rather than a number.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PaymentType", paymentType);
        jObject.addProperty("RechargeAmount", subBrand);
        // paymentDetails is nested as a JSON object under PaymentGatewayDetail rather than
        // flattened into text. A null argument becomes JSON null.
        jObject.add("PaymentGatewayDetail", paymentDetails);
        jObject.addProperty("Remark", adCaption);
        jObject.addProperty("RequestById", caption);
        jObject.addProperty("Id", contactNo);
        jObject.addProperty("PaymentId", availablePred);
        return encryptRequest(jObject.toString());
    }

    /**
     * Records a payment result field by field, each copied verbatim except PackageId. The String
     * parameter requestById shadows the static int field, so the caller's text is what goes out
     * under RequestById, as a JSON string. requestType is written as a number and isPayment as a
     * boolean.
     */
    public JsonObject buildPaymentNotificationRequest(String uId, String secret, int requestType, String paymentId,
                                                       String razorPayPaymentId, String amount, String currency,
                                                       String razorPayPaymentStatus, String orderId,
                                                       String signature, String method, String description,
                                                       String bank, String payeeEmail, String payeeMobileNo,
                                                       String errorCode, String errorDescription, String merchantId,
                                                       String merchantName, String sign, String paymentType,
                                                       String paymentDetail, String cardBankName, String paymentDt,
                                                       String loginId, String remark, String requestById,
                                                       String packageId, boolean isPayment) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("RequestType", requestType);
        jObject.addProperty("PaymentId", paymentId);
        jObject.addProperty("RazorPayPaymentId", razorPayPaymentId);
        jObject.addProperty("Amount", amount);
        jObject.addProperty("Currency", currency);
        jObject.addProperty("RazorPayPaymentStatus", razorPayPaymentStatus);
        jObject.addProperty("OrderId", orderId);
        jObject.addProperty("Signature", signature);
        jObject.addProperty("Method", method);
        jObject.addProperty("PayeeEmail", payeeEmail);
        jObject.addProperty("PayeeMobileNo", payeeMobileNo);
        jObject.addProperty("ErrorCode", errorCode);
        jObject.addProperty("MerchantId", merchantId);
        jObject.addProperty("MerchantName", merchantName);
        jObject.addProperty("PaymentType", paymentType);
        jObject.addProperty("PaymentDetail", paymentDetail);
        jObject.addProperty("CardBankName", cardBankName);
        jObject.addProperty("Sign", sign);
        jObject.addProperty("PaymentDt", paymentDt);
        jObject.addProperty("Bank", bank);
        jObject.addProperty("Description", description);
        jObject.addProperty("ErrorDescription", errorDescription);
        jObject.addProperty("LoginId", loginId);
        jObject.addProperty("Remark", remark);
        jObject.addProperty("RequestById", requestById);
        // packageId must be non-null, because equals is called on it; a null argument throws
        // NullPointerException here. The text "0" is sent as JSON null, and any other value, for
        // example "12", unchanged. The ternary's type is String, so the null case still uses the
        // String overload.
        jObject.addProperty("PackageId", packageId.equals("0") ? null : packageId);
        jObject.addProperty("IsPayment", isPayment);
        return encryptRequest(jObject.toString());
    }

    /**
     * paymentType is sent as a number and paymentName as text. LoadPostId is a string here, while
     * buildLoadPostRequest and several other builders send LoadPostId as an int. The JSON type of
     * that key therefore depends on which builder the caller picks.
     */
    public JsonObject buildLoadPostPaymentRequest(String uId, String secret, String loadPostId, int paymentType,
                                                  String paymentName) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        jObject.addProperty("PaymentType", paymentType);
        jObject.addProperty("PaymentName", paymentName);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- Data/Master Requests ----

    public JsonObject buildDataRequest(String uId, String secret, int requestById) {
        // The int parameter requestById shadows the static field and is written under DataId, not
        // RequestById. No RequestById key appears in this body.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("DataId", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Builds a credentials-only body: just UId and ApiSecret. buildDetailsRequest,
     * buildCheckRequest, buildHeartbeatRequest, buildTokenRequest and the other two-argument
     * builders produce an identical plaintext. Swapping one for another changes nothing in the
     * body.
     */
    public JsonObject buildListRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildDetailsRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. A null uId or secret is written as JSON null rather
     * than rejected.
     */
    public JsonObject buildCheckRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildStatusCheckRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildHeartbeatRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. buildRefreshUrl further down builds the same body
     * too.
     */
    public JsonObject buildRefreshRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. buildBalanceCheckRequest builds the same body.
     */
    public JsonObject buildBalanceRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. buildProfileCheckRequest differs only in name.
     */
    public JsonObject buildProfileRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildProfileCheckRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildRequestInfoRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Differs from buildListRequest only by appending the static requestById as a JSON number.
     */
    public JsonObject buildRequestedByRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Both extra values come from arguments: RequestType is written as a number. The String
     * parameter requestById shadows the static int field, so RequestById is a JSON string here,
     * while builders that read the field send a number.
     */
    public JsonObject buildRequestTypeRequest(String uId, String secret, int requestType, String requestById) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("RequestType", requestType);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildUserAuthRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Adds UserName to the credential pair. A null userName is still sent, as JSON null, not
     * omitted.
     */
    public JsonObject buildUserNameCheckRequest(String uId, String secret, String userName) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("UserName", userName);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildVerifyRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. buildSessionCheckRequest is identical.
     */
    public JsonObject buildSessionRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildSessionCheckRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildTokenRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. buildLogoutRequestSimple builds the identical body.
     */
    public JsonObject buildLogoutRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→CompanyUsername, specialty→CompanyPassword,
     * professional→GSTNumber and hierarchy→UserId, all as strings. The password text sits in the
     * JSON plaintext unchanged until encryptRequest encrypts the whole body.
     */
    public JsonObject buildCompanyGstRequest(String uId, String secret, String className, String specialty,
                                              String professional, String hierarchy) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("CompanyUsername", className);
        jObject.addProperty("CompanyPassword", specialty);
        jObject.addProperty("GSTNumber", professional);
        jObject.addProperty("UserId", hierarchy);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildCurrentUserRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildMasterDataRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildSummaryRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildSettingsRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest. buildAccountStatusRequest builds the same body.
     */
    public JsonObject buildAccountRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * SkipSize and PageSize are passed through unchecked, so zero or negative values go out as
     * given. skipSize 20 with pageSize 10 is sent as "SkipSize":20,"PageSize":10.
     */
    public JsonObject buildPagedRequest(String uId, String secret, int skipSize, int pageSize) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("SkipSize", skipSize);
        jObject.addProperty("PageSize", pageSize);
        return encryptRequest(jObject.toString());
    }

    // ---- Detail Requests ----

    public JsonObject buildLoadingDetailRequest(String uId, String secret, int invoiceNo) {
        // The int argument is written under the key Loadingid, with a lowercase i, unlike the
        // LoadingId used by the loading save and update builders. buildLoadingStatusRequest builds
        // the identical body.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Loadingid", invoiceNo);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadingStatusRequest(String uId, String secret, int invoiceNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Loadingid", invoiceNo);
        return encryptRequest(jObject.toString());
    }

    // ---- PO/Invoice Requests ----

    public JsonObject buildPurchaseOrderRequest(String uId, String secret, int poId) {
        // POId is a JSON number here and in buildPurchaseOrderLookupRequest, but a string in
        // buildPurchaseOrderIdRequest. Choose the builder whose parameter type matches what the
        // caller holds.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("POId", poId);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same body as buildPurchaseOrderRequest; the returned argument is written as POId.
     */
    public JsonObject buildPurchaseOrderLookupRequest(String uId, String secret, int returned) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("POId", returned);
        return encryptRequest(jObject.toString());
    }

    /**
     * POId is written as text, so "15" serializes as "POId":"15" rather than 15.
     */
    public JsonObject buildPurchaseOrderIdRequest(String uId, String secret, String poId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("POId", poId);
        return encryptRequest(jObject.toString());
    }

    /**
     * purchaseId is written under MappingMaterialFreightId as a number, with the static
     * requestById appended.
     */
    public JsonObject buildMappingMaterialRequest(String uId, String secret, int purchaseId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("MappingMaterialFreightId", purchaseId);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→MobileNo, isActive→CompanyName, des→MaterialId,
     * email→TotalQuantity, fromCity→PONumber, loginId→ApplicableFromDate,
     * className2→ApplicableToDate, pan→PlantId, hierarchy→Description. purchaseId is the only
     * numeric value apart from RequestById.
     */
    public JsonObject buildPurchaseOrderUpdateRequest(String uId, String secret, int purchaseId, String className,
                                                       String isActive, String des, String email, String fromCity,
                                                       String loginId, String className2,
                                                       String pan, String hierarchy) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PurchaseId", purchaseId);
        jObject.addProperty("MobileNo", className);
        jObject.addProperty("CompanyName", isActive);
        jObject.addProperty("MaterialId", des);
        jObject.addProperty("TotalQuantity", email);
        jObject.addProperty("PONumber", fromCity);
        jObject.addProperty("ApplicableFromDate", loginId);
        jObject.addProperty("ApplicableToDate", className2);
        jObject.addProperty("PlantId", pan);
        jObject.addProperty("Description", hierarchy);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position, not by name: loginId fills LoadPostId, invoiceNo fills POId
     * and poId fills TripId. Callers must pass the load post first, then the order, then the trip.
     */
    public JsonObject buildPoTripRequest(String uId, String secret, String loginId, int invoiceNo, int poId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loginId);
        jObject.addProperty("POId", invoiceNo);
        jObject.addProperty("TripId", poId);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: type→WeightAsPerInvoice, flag→LoadPostId, name→POId,
     * pat→TruckId, involve→TripId, typeSpecialty→Invoicedate, professional→InVoiceNo,
     * insurance→Transportername, idVehicle→LRNO. All are strings. The irregular key casing is part
     * of the body and must be kept exactly.
     */
    public JsonObject buildInvoiceRequest(String uId, String secret, String type, String flag, String name,
                                           String pat, String involve, String typeSpecialty, String professional,
                                           String insurance, String idVehicle) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("WeightAsPerInvoice", type);
        jObject.addProperty("LoadPostId", flag);
        jObject.addProperty("POId", name);
        jObject.addProperty("TruckId", pat);
        jObject.addProperty("TripId", involve);
        jObject.addProperty("Invoicedate", typeSpecialty);
        jObject.addProperty("InVoiceNo", professional);
        jObject.addProperty("Transportername", insurance);
        jObject.addProperty("LRNO", idVehicle);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→WeightValue,
     * isActive/des/hierarchy→VehicleNoP1..P3, typeOfPosting→ContactName, mobNo→ContactNo,
     * weight→WeightIdTruck, trucktype→TrucktypeId, invoiceNo→InVoiceNo, dateTo→DateTo,
     * className2→Transportername, pan→LRNO. Note TrucktypeId with a lowercase t, unlike
     * TruckTypeId elsewhere.
     */
    public JsonObject buildPurchaseWeightRequest(String uId, String secret, int poId, String className,
                                                  String isActive, String des, String hierarchy, String typeOfPosting,
                                                  String mobNo, int weight, int trucktype, String invoiceNo,
                                                  String dateTo, String className2, String pan) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PurchaseId", poId);
        jObject.addProperty("WeightValue", className);
        jObject.addProperty("VehicleNoP1", isActive);
        jObject.addProperty("VehicleNoP2", des);
        jObject.addProperty("VehicleNoP3", hierarchy);
        jObject.addProperty("ContactName", typeOfPosting);
        jObject.addProperty("ContactNo", mobNo);
        jObject.addProperty("WeightIdTruck", weight);
        jObject.addProperty("TrucktypeId", trucktype);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("InVoiceNo", invoiceNo);
        jObject.addProperty("DateTo", dateTo);
        jObject.addProperty("Transportername", className2);
        jObject.addProperty("LRNO", pan);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: loginId→LoadPostId, id→POId, postId→ContactName,
     * className→VehicleNumber, ownerType→WeightId, truckTypeId→TruckTypeId,
     * typeOfPosting→ContactNumber, postDetails→AddedBy. POId, WeightId and TruckTypeId are
     * numbers; the rest are strings.
     */
    public JsonObject buildPurchaseOrderAssignRequest(String uId, String secret, String loginId, int id,
                                                       String postId, String className, int ownerType,
                                                       int truckTypeId, String typeOfPosting, String postDetails) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loginId);
        jObject.addProperty("POId", id);
        jObject.addProperty("ContactName", postId);
        jObject.addProperty("VehicleNumber", className);
        jObject.addProperty("WeightId", ownerType);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("ContactNumber", typeOfPosting);
        jObject.addProperty("AddedBy", postDetails);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→LoadPostId, isActive→TruckId, the int
     * des→LoadingId, typeOfPosting→LoadingPersonName, vehicleOwner→AreaName, loadPostId→MobileNo,
     * id→WeightValue, the int noOfTrucks→AreaId, mobNo→LRGRNo, hierarchy→ModifiedBy,
     * postDetails→AddedBy. LoadingId and AreaId are JSON numbers.
     */
    public JsonObject buildLoadingSaveRequest(String uId, String secret, String className, String isActive,
                                               int des, String typeOfPosting, String vehicleOwner, String loadPostId,
                                               String id, int noOfTrucks, String mobNo, String hierarchy,
                                               String postDetails) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", className);
        jObject.addProperty("TruckId", isActive);
        jObject.addProperty("LoadingId", des);
        jObject.addProperty("LoadingPersonName", typeOfPosting);
        jObject.addProperty("AreaName", vehicleOwner);
        jObject.addProperty("MobileNo", loadPostId);
        jObject.addProperty("WeightValue", id);
        jObject.addProperty("AreaId", noOfTrucks);
        jObject.addProperty("LRGRNo", mobNo);
        jObject.addProperty("ModifiedBy", hierarchy);
        jObject.addProperty("AddedBy", postDetails);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Produces exactly the same body as buildLoadingSaveRequest for the same arguments, so nothing
     * in the body tells a save from an update. A LoadingId of 0 is sent as the number 0, not as
     * null.
     */
    public JsonObject buildLoadingUpdateRequest(String uId, String secret, String className, String isActive,
                                                 int des, String typeOfPosting, String vehicleOwner, String loadPostId,
                                                 String id, int noOfTrucks, String mobNo, String hierarchy,
                                                 String postDetails) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", className);
        jObject.addProperty("TruckId", isActive);
        jObject.addProperty("LoadingId", des);
        jObject.addProperty("LoadingPersonName", typeOfPosting);
        jObject.addProperty("AreaName", vehicleOwner);
        jObject.addProperty("MobileNo", loadPostId);
        jObject.addProperty("WeightValue", id);
        jObject.addProperty("AreaId", noOfTrucks);
        jObject.addProperty("LRGRNo", mobNo);
        jObject.addProperty("ModifiedBy", hierarchy);
        jObject.addProperty("AddedBy", postDetails);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- Vehicle/Truck Requests ----

    public JsonObject buildVehicleLookupRequest(String id, String specialty) {
        // Builds a body without credentials: id fills MobileNo and specialty fills VehicleNo.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("MobileNo", id);
        jObject.addProperty("VehicleNo", specialty);
        return encryptRequest(jObject.toString());
    }

    /**
     * Adds VehicleNo, taken from className, to the credential pair.
     */
    public JsonObject buildVehicleStatusRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("VehicleNo", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * TruckId is a string here. buildTruckTransitRequest sends the same key as a number.
     */
    public JsonObject buildTruckIdRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * id fills TruckId and specialty fills MappingContactId, both as text.
     */
    public JsonObject buildTruckContactMappingRequest(String uId, String secret, String id, String specialty) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", id);
        jObject.addProperty("MappingContactId", specialty);
        return encryptRequest(jObject.toString());
    }

    /**
     * The int type is written under Point as a JSON number.
     */
    public JsonObject buildTruckPointRequest(String uId, String secret, String id, int type) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", id);
        jObject.addProperty("Point", type);
        return encryptRequest(jObject.toString());
    }

    /**
     * specialty is written as the numeric TransitStatus.
     */
    public JsonObject buildTransitStatusRequest(String uId, String secret, String id, int specialty) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", id);
        jObject.addProperty("TransitStatus", specialty);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: standard→TruckId, professional→LoadPostId,
     * status→TransitStatus, hierarchy→Point (all numbers), type→PointName, postDetails→TruckStatus
     * and latt→StatusDate (all strings). No zero-to-null mapping is applied, so a 0 id is sent as
     * 0.
     */
    public JsonObject buildTruckTransitRequest(String uId, String secret, int standard, int professional,
                                                int status, int hierarchy, String type, String postDetails,
                                                String latt) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", standard);
        jObject.addProperty("LoadPostId", professional);
        jObject.addProperty("TransitStatus", status);
        jObject.addProperty("Point", hierarchy);
        jObject.addProperty("PointName", type);
        jObject.addProperty("TruckStatus", postDetails);
        jObject.addProperty("StatusDate", latt);
        return encryptRequest(jObject.toString());
    }

    /**
     * Counterpart of buildTruckTransitRequest with the JSON types swapped. TruckId and LoadPostId
     * are strings, while PointName and TruckStatus are numbers taken from post and phone.
     * StatusDate picks between two inputs.
     */
    public JsonObject buildTransitPointRequest(String uId, String secret, String standard, String professional,
                                                int status, int hierarchy, int post,
                                                int phone, String date, String invoice) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", standard);
        jObject.addProperty("LoadPostId", professional);
        jObject.addProperty("TransitStatus", status);
        jObject.addProperty("Point", hierarchy);
        jObject.addProperty("PointName", post);
        jObject.addProperty("TruckStatus", phone);
        // Falls back to the second date when the first one is missing
        if (date == null || date.isEmpty() || date.equals("null")) {
            // Only date is screened. If it is null, "" or "null", invoice is sent whatever it
            // holds, including null, which becomes JSON null. For example, date "null" with a
            // non-empty invoice sends the invoice text.
            jObject.addProperty("StatusDate", invoice);
        } else {
            jObject.addProperty("StatusDate", date);
        }
        return encryptRequest(jObject.toString());
    }

    /**
     * Uses the same two keys as buildTruckUnlinkRequest, buildTruckDetachRequest and
     * buildDetachRequest, but takes its arguments in the opposite order. Here the first string is
     * the TruckId and the second the LoadPostId; in those builders the first is the LoadPostId.
     */
    public JsonObject buildTruckLoadRequest(String uId, String secret, String id, String specialty) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", id);
        jObject.addProperty("LoadPostId", specialty);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: companyName→MobileNo, taluka→VehicleNo,
     * className→LoadPostId, isActive→TruckId.
     */
    public JsonObject buildTruckLoadLinkRequest(String uId, String secret, String companyName, String taluka,
                                                 String className, String isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("MobileNo", companyName);
        jObject.addProperty("VehicleNo", taluka);
        jObject.addProperty("LoadPostId", className);
        jObject.addProperty("TruckId", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * idLoadType fills LoadPostId and className fills TruckId. The body is identical to
     * buildTruckDetachRequest and buildDetachRequest.
     */
    public JsonObject buildTruckUnlinkRequest(String uId, String secret, String idLoadType, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", idLoadType);
        jObject.addProperty("TruckId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * Has no separate uId/secret pair. The first two arguments, loginId and className, fill UId
     * and ApiSecret, and isActive fills LoginId. The six ints use 0 for unset and map by position:
     * postingId→TruckStatus, fromCity→MaterialId, destination→TruckTypeId, contactName→WeightId,
     * callingCode→FromCityId, plantId→DestinationId.
     */
    public JsonObject buildTruckStatusScheduleRequest(String loginId, String className, String isActive,
                                                       String invoiceNo, String flag, int postingId,
                                                       int fromCity, int destination, int contactName,
                                                       int callingCode, int plantId, String vehicleOwner) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", loginId);
        jObject.addProperty("ApiSecret", className);
        jObject.addProperty("LoginId", isActive);
        jObject.addProperty("TripId", invoiceNo);
        jObject.addProperty("PostingId", flag);
        // postingId 3 gives "TruckStatus":3, and postingId 0 gives "TruckStatus":null. Negative
        // values are not screened and go out as numbers. The five checks that follow apply the
        // same rule to their own keys.
        if (postingId != 0) {
            jObject.addProperty("TruckStatus", postingId);
        } else {
            jObject.addProperty("TruckStatus", (String) null);
        }
        if (fromCity != 0) {
            jObject.addProperty("MaterialId", fromCity);
        } else {
            jObject.addProperty("MaterialId", (String) null);
        }
        if (destination != 0) {
            jObject.addProperty("TruckTypeId", destination);
        } else {
            jObject.addProperty("TruckTypeId", (String) null);
        }
        if (contactName != 0) {
            jObject.addProperty("WeightId", contactName);
        } else {
            jObject.addProperty("WeightId", (String) null);
        }
        if (callingCode != 0) {
            jObject.addProperty("FromCityId", callingCode);
        } else {
            jObject.addProperty("FromCityId", (String) null);
        }
        if (plantId != 0) {
            jObject.addProperty("DestinationId", plantId);
        } else {
            jObject.addProperty("DestinationId", (String) null);
        }
        // vehicleOwner is written as ScheduledDate without screening, so null becomes JSON null
        // and "" stays "".
        jObject.addProperty("ScheduledDate", vehicleOwner);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildTruckDetachRequest(String uId, String secret, String id, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", id);
        jObject.addProperty("TruckId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * All three ids are text. RequestById comes from the static field, appended last.
     */
    public JsonObject buildTruckAddedByRequest(String uId, String secret, String truckId, String loadPostId,
                                               String addedBy) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", truckId);
        jObject.addProperty("LoadPostId", loadPostId);
        jObject.addProperty("AddedBy", addedBy);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * The vehicle number parts go under VehicleNo1, VehicleNo2 and VehicleNo3 here, whereas other
     * builders use VehicleNoP1..P3. isDriver is a JSON boolean, and driverContactNo is a separate
     * key from ContactName.
     */
    public JsonObject buildDriverAssignRequest(String uId, String secret, String loadPostId, String contactName,
                                               String vehicleNo1, String vehicleNo2, String vehicleNo3,
                                               boolean isDriver, String driverContactNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        jObject.addProperty("ContactName", contactName);
        jObject.addProperty("VehicleNo1", vehicleNo1);
        jObject.addProperty("VehicleNo2", vehicleNo2);
        jObject.addProperty("VehicleNo3", vehicleNo3);
        jObject.addProperty("IsDriver", isDriver);
        jObject.addProperty("DriverContactNo", driverContactNo);
        return encryptRequest(jObject.toString());
    }

    /**
     * Id is text here, while buildAddedByRequest writes Id as a number. IsActive is a JSON
     * boolean.
     */
    public JsonObject buildActiveStatusRequest(String uId, String secret, String id, boolean isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Id", id);
        jObject.addProperty("IsActive", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * Id is a number. The static requestById is placed before AddedBy.
     */
    public JsonObject buildAddedByRequest(String uId, String secret, int id, String addedBy) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Id", id);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("AddedBy", addedBy);
        return encryptRequest(jObject.toString());
    }

    /**
     * destination is written as the numeric TruckTypeId; 0 is sent as 0.
     */
    public JsonObject buildTruckTypeRequest(String uId, String secret, int destination) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckTypeId", destination);
        return encryptRequest(jObject.toString());
    }

    /**
     * invoiceNo fills TruckTypeFreightId as text, followed by the static requestById.
     */
    public JsonObject buildTruckTypeFreightRequest(String uId, String secret, String invoiceNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckTypeFreightId", invoiceNo);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: isActive2..isActive4→VehicleNoP1..P3,
     * typeOfPosting→ContactName, mobNo→ContactNo, the boolean isActive→IsGpsInstalled,
     * trucktype→WeightId, weight→TruckTypeId, postId→TruckId. The last value is text, even though
     * TruckId is numeric elsewhere.
     */
    public JsonObject buildTruckRegistrationRequest(String uId, String secret, String isActive2,
                                                     String isActive3, String isActive4, String typeOfPosting,
                                                     String mobNo, boolean isActive, int trucktype,
                                                     int weight, String postId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("VehicleNoP1", isActive2);
        jObject.addProperty("VehicleNoP2", isActive3);
        jObject.addProperty("VehicleNoP3", isActive4);
        jObject.addProperty("ContactName", typeOfPosting);
        jObject.addProperty("ContactNo", mobNo);
        jObject.addProperty("IsGpsInstalled", isActive);
        jObject.addProperty("WeightId", trucktype);
        jObject.addProperty("TruckTypeId", weight);
        jObject.addProperty("TruckId", postId);
        return encryptRequest(jObject.toString());
    }

    /**
     * type fills VehicleNo and version fills ContactNumber, followed by the static requestById.
     */
    public JsonObject buildVehicleContactRequest(String uId, String secret, String type, String version) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("VehicleNo", type);
        jObject.addProperty("ContactNumber", version);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Apart from UId, ApiSecret and LoginId, the keys here start lower-case. JSON keys are
     * case-sensitive, so the casing must stay exactly as written. Arguments fill keys by position:
     * typeOfPosting→LoginId, className→vehicleNo, isActive→contactName, version→contactNo,
     * weight→addedDt.
     */
    public JsonObject buildVehicleContactUpdateRequest(String uId, String secret, String typeOfPosting,
                                                        String className, String isActive, String version, String weight) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", typeOfPosting);
        jObject.addProperty("vehicleNo", className);
        jObject.addProperty("contactName", isActive);
        jObject.addProperty("contactNo", version);
        jObject.addProperty("addedDt", weight);
        return encryptRequest(jObject.toString());
    }

    /**
     * The key is spelled Vehiclenumber, with a lower-case n; className supplies its value.
     */
    public JsonObject buildVehicleNumberRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Vehiclenumber", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * DocumentTypeId and Status are passed through as strings from typeOfPosting and mobNo.
     * buildTruckDocumentRequest, by contrast, takes 1-based ints and maps 0 to null.
     */
    public JsonObject buildVehicleDocumentRequest(String uId, String secret, String className, String isActive,
                                                   String des, String typeOfPosting, String mobNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("VehicleNo", className);
        jObject.addProperty("AddedDt", isActive);
        jObject.addProperty("VerificationDt", des);
        jObject.addProperty("DocumentTypeId", typeOfPosting);
        jObject.addProperty("Status", mobNo);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same key layout and 0-to-null rule as buildTruckStatusScheduleRequest, but with an explicit
     * uId and secret. className→LoginId, isActive→TripId, typeOfPosting→PostingId. The ints map by
     * position: skipSize→TruckStatus, className2→MaterialId, isActive2→TruckTypeId,
     * pageSize→WeightId, typeOfPosting2→FromCityId, Mydata→DestinationId. Total_cost fills
     * ScheduledDate.
     */
    public JsonObject buildTruckStatusChangeRequest(String uId, String secret, String className, String isActive,
                                                     String typeOfPosting, int skipSize, int className2,
                                                     int isActive2, int pageSize, int typeOfPosting2,
                                                     int Mydata, String Total_cost) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UId", uId);
        jsonObject.addProperty("ApiSecret", secret);
        jsonObject.addProperty("LoginId", className);
        jsonObject.addProperty("TripId", isActive);
        jsonObject.addProperty("PostingId", typeOfPosting);
        // skipSize 2 gives "TruckStatus":2, and 0 gives JSON null. The next five blocks repeat
        // this rule, each for its own key.
        if (skipSize != 0) {
            jsonObject.addProperty("TruckStatus", skipSize);
        } else {
            jsonObject.addProperty("TruckStatus", (String) null);
        }
        if (className2 != 0) {
            jsonObject.addProperty("MaterialId", className2);
        } else {
            jsonObject.addProperty("MaterialId", (String) null);
        }
        if (isActive2 != 0) {
            jsonObject.addProperty("TruckTypeId", isActive2);
        } else {
            jsonObject.addProperty("TruckTypeId", (String) null);
        }
        if (pageSize != 0) {
            jsonObject.addProperty("WeightId", pageSize);
        } else {
            jsonObject.addProperty("WeightId", (String) null);
        }
        if (typeOfPosting2 != 0) {
            jsonObject.addProperty("FromCityId", typeOfPosting2);
        } else {
            jsonObject.addProperty("FromCityId", (String) null);
        }
        if (Mydata != 0) {
            jsonObject.addProperty("DestinationId", Mydata);
        } else {
            jsonObject.addProperty("DestinationId", (String) null);
        }
        jsonObject.addProperty("ScheduledDate", Total_cost);
        return encryptRequest(jsonObject.toString());
    }

    /**
     * Arguments fill keys by position: myPlantId→PlantId (number), className→PlantName,
     * specialty→PlantPersonName, professional→Email, type→MobileNo, the boolean isActive→Status,
     * postDetails→Description, ipAddress→AddressLine1, latt→AddressLine2, dateOfBirth→AreaId.
     * Status is a JSON boolean here, while buildPlantFilterRequest sends Status as a number.
     */
    public JsonObject buildPlantRequest(String uId, String secret, int myPlantId, String className,
                                         String specialty, String professional, String type, boolean isActive,
                                         String postDetails, String ipAddress, String latt, String dateOfBirth) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PlantId", myPlantId);
        jObject.addProperty("PlantName", className);
        jObject.addProperty("PlantPersonName", specialty);
        jObject.addProperty("Email", professional);
        jObject.addProperty("MobileNo", type);
        jObject.addProperty("Status", isActive);
        jObject.addProperty("Description", postDetails);
        jObject.addProperty("AddressLine1", ipAddress);
        jObject.addProperty("AddressLine2", latt);
        jObject.addProperty("AreaId", dateOfBirth);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * PlantId is a number here; buildPlantLookupRequest sends it as a string.
     */
    public JsonObject buildPlantDetailRequest(String uId, String secret, int myPlantId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PlantId", myPlantId);
        return encryptRequest(jObject.toString());
    }

    // ---- Broker Requests ----

    public JsonObject buildBrokerRegistrationRequest(String uId, String secret, String className, String specialty,
                                                      String professional, String typeOfPosting, String peacefulness,
                                                      int postDetails, boolean ipAddress) {
        // Arguments fill keys by position: className→BrokerId (text), specialty→BusinessName,
        // professional→ContactName, typeOfPosting→MobileNo, peacefulness→VendorType, the int
        // postDetails→CityId, the boolean ipAddress→IsActive.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("BrokerId", className);
        jObject.addProperty("BusinessName", specialty);
        jObject.addProperty("ContactName", professional);
        jObject.addProperty("MobileNo", typeOfPosting);
        jObject.addProperty("VendorType", peacefulness);
        jObject.addProperty("CityId", postDetails);
        jObject.addProperty("IsActive", ipAddress);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * BrokerId is a number here, while buildBrokerRegistrationRequest writes it as text.
     */
    public JsonObject buildBrokerRequest(String uId, String secret, int className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("BrokerId", className);
        return encryptRequest(jObject.toString());
    }

    // ---- Address Requests ----

    public JsonObject buildAddressEditRequest(String uId, String secret, String type, String className,
                                               String isActive, String des) {
        // Arguments fill keys by position: type→AddressLine1, className→AddressLine2,
        // isActive→AreaId, des→ModifiedBy. Unlike the insert and delete builders, there is no
        // AddressId, and unlike buildAddressUpdateRequest, no LoginId.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("AddressLine1", type);
        jObject.addProperty("AddressLine2", className);
        jObject.addProperty("AreaId", isActive);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ModifiedBy", des);
        return encryptRequest(jObject.toString());
    }

    /**
     * className, specialty and professional fill the two address lines and AreaId. The int
     * postDetails is written last as AddressId, a number, after the static RequestById.
     */
    public JsonObject buildAddressInsertRequest(String uId, String secret, String className, String specialty,
                                                 String professional, int postDetails) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("AddressLine1", className);
        jObject.addProperty("AddressLine2", specialty);
        jObject.addProperty("AreaId", professional);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("AddressId", postDetails);
        return encryptRequest(jObject.toString());
    }

    /**
     * className→LoginId, specialty→AddressLine1, professional→AddressLine2, hierarchy→AreaId,
     * isActive→ModifiedBy. The static RequestById sits between AreaId and ModifiedBy.
     */
    public JsonObject buildAddressUpdateRequest(String uId, String secret, String className, String specialty,
                                                 String professional, String hierarchy, String isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        jObject.addProperty("AddressLine1", specialty);
        jObject.addProperty("AddressLine2", professional);
        jObject.addProperty("AreaId", hierarchy);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ModifiedBy", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * The int argument is written as the numeric AddressId.
     */
    public JsonObject buildAddressDeleteRequest(String uId, String secret, int className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("AddressId", className);
        return encryptRequest(jObject.toString());
    }

    // ---- Loading Requests ----

    public JsonObject buildLoadingPersonRequest(String uId, String secret, int isActive, String invoiceNo,
                                                 String vehicleNo, String flag, String name, String pat,
                                                 String involve, String typeSpecialty, String addedBy) {
        // Arguments fill keys by position: the int isActive→AreaId (number), invoiceNo→LoadPostId,
        // vehicleNo→TruckId, flag→LoadingPersonName, name→AreaName, pat→MobileNo,
        // involve→WeightValue, typeSpecialty→LRGRNo, addedBy→AddedBy.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("AreaId", isActive);
        jObject.addProperty("LoadPostId", invoiceNo);
        jObject.addProperty("TruckId", vehicleNo);
        jObject.addProperty("LoadingPersonName", flag);
        jObject.addProperty("AreaName", name);
        jObject.addProperty("MobileNo", pat);
        jObject.addProperty("WeightValue", involve);
        jObject.addProperty("LRGRNo", typeSpecialty);
        jObject.addProperty("AddedBy", addedBy);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- LoadType Requests ----

    public JsonObject buildLoadTypeRequest(String uId, String secret, boolean isActive) {
        // LoadType is a JSON boolean. buildLoadTypeUpdateRequest builds the identical body from
        // its own boolean.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadType", isActive);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadTypeUpdateRequest(String uId, String secret, boolean className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadType", className);
        return encryptRequest(jObject.toString());
    }

    // ---- Ewaybill Requests ----

    public JsonObject buildEwayBillCancelRequest(String uId, String secret, String pCompanyId, String id) {
        // pCompanyId fills CompanyId and id fills EWayBillNo as a single string. The transport,
        // file and upload builders instead send EWayBillNo as a JSON array.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("CompanyId", pCompanyId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("EWayBillNo", id);
        return encryptRequest(jObject.toString());
    }

    /**
     * jsonData is nested under EWayBillNo as an array; a null array becomes JSON null.
     * documentNumber and documentDate fill TransportDocumentNumber and TransportDocumentDate.
     */
    public JsonObject buildEwayBillTransportRequest(String uId, String secret, JsonArray jsonData,
                                                     String vehicleNumber, String documentNumber,
                                                     String documentDate, String modeOfTransport,
                                                     String placeOfConsignor, String stateOfConsignor) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.add("EWayBillNo", jsonData);
        jObject.addProperty("VehicleNumber", vehicleNumber);
        jObject.addProperty("ModeOfTransport", modeOfTransport);
        jObject.addProperty("TransportDocumentNumber", documentNumber);
        jObject.addProperty("TransportDocumentDate", documentDate);
        jObject.addProperty("PlaceOfConsignor", placeOfConsignor);
        jObject.addProperty("StateOfConsignor", stateOfConsignor);
        return encryptRequest(jObject.toString());
    }

    /**
     * Sends the array of bill numbers under EWayBillNo. buildEwayBillUploadRequest builds the same
     * body.
     */
    public JsonObject buildEwayBillFileRequest(String uId, String secret, JsonArray jsonData) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.add("EWayBillNo", jsonData);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildEwayBillUploadRequest(String uId, String secret, JsonArray eway) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.add("EWayBillNo", eway);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: cellNo→CompanyId, issued_by_date→ExpiredLastWeek,
     * invoiceId→EWayBillNo, type→Amount, className→ConsignorPlace, startIndex→ConsigneePlace,
     * edtAmount→ConsignorName, senderName→ConsigneeName, edtCompanyName→CewbNo,
     * mobile→TruckNumber. The string filters are not screened, so "" goes out as "".
     */
    public JsonObject buildGsttEwayBillRequest(String uId, String secret, String cellNo, String issued_by_date,
                                                String invoiceId, String type, String className, String startIndex,
                                                String edtAmount, String senderName, String edtCompanyName,
                                                String mobile, int isExpired, String validUpto,
                                                int manuallyStopped, String lastExtended, String expiredOn,
                                                String ewbDate, int skipSize, int pageSize) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("CompanyId", cellNo);
        jObject.addProperty("ExpiredLastWeek", issued_by_date);
        jObject.addProperty("EWayBillNo", invoiceId);
        jObject.addProperty("Amount", type);
        jObject.addProperty("ConsignorPlace", className);
        jObject.addProperty("ConsigneePlace", startIndex);
        jObject.addProperty("ConsignorName", edtAmount);
        jObject.addProperty("ConsigneeName", senderName);
        jObject.addProperty("CewbNo", edtCompanyName);
        jObject.addProperty("TruckNumber", mobile);
        // -1 leaves the filter unset
        if (isExpired == -1) { jObject.addProperty("IsExpired", (Boolean) null); } else { jObject.addProperty("IsExpired", isExpired == 1); }
        jObject.addProperty("ValidUpto", validUpto);
        // Unlike IsExpired, ManuallyStopped is written as the raw int, so 1 serializes as 1, not
        // true. -1 still gives JSON null.
        if (manuallyStopped == -1) { jObject.addProperty("ManuallyStopped", (Boolean) null); } else { jObject.addProperty("ManuallyStopped", manuallyStopped); }
        jObject.addProperty("LastExtended", lastExtended);
        jObject.addProperty("ExpiredOn", expiredOn);
        jObject.addProperty("EwbDate", ewbDate);
        jObject.addProperty("SkipSize", skipSize);
        jObject.addProperty("PageSize", pageSize);
        return encryptRequest(jObject.toString());
    }

    // ---- ShareLocation Requests ----

    public JsonObject buildShareLocationRequest(String uId, String secret, String className) {
        // className fills ShareLocationId as text.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("ShareLocationId", className);
        return encryptRequest(jObject.toString());
    }

    // ---- Point Requests ----

    public JsonObject buildPointRequest(String uId, String secret, String id, String myBranch,
                                         String className, String specialty) {
        // Arguments fill keys by position: id→PointName, myBranch→GpsLocationLatitude,
        // className→GpsLocationLongitude, specialty→Location. The coordinates stay strings, so
        // their formatting is sent exactly as passed.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PointName", id);
        jObject.addProperty("GpsLocationLatitude", myBranch);
        jObject.addProperty("GpsLocationLongitude", className);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("Location", specialty);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: id→Id, className→PointName, the int isActive→IsActive (a
     * number, not a boolean), des→GpsLocationLatitude, typeOfPosting→GpsLocationLongitude,
     * mobNo→Location.
     */
    public JsonObject buildPointUpdateRequest(String uId, String secret, String id, String className,
                                               int isActive, String des, String typeOfPosting,
                                               String mobNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Id", id);
        jObject.addProperty("PointName", className);
        jObject.addProperty("IsActive", isActive);
        jObject.addProperty("GpsLocationLatitude", des);
        jObject.addProperty("GpsLocationLongitude", typeOfPosting);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("Location", mobNo);
        return encryptRequest(jObject.toString());
    }

    // ---- LoadPost Requests ----

    public JsonObject buildLoadPostFullRequest(String uId, String secret, String loadPostId, String fromCity,
                                                int fromCityId, String destination, int destinationId,
                                                int materialId, int truckTypeId, int truckTypeCategoryId,
                                                int scheduledType, String date, JsonArray multipleSource,
                                                JsonArray multipleDestination, int weightId, String noOfTrucks,
                                                JsonArray weekDays, String purchaseId, String description,
                                                String weightValue, boolean getQuotePrefTrans, int timeId,
                                                String hours, String minutes, String citySource,
                                                String areaSource, String stateSource, String countrySource,
                                                String pincodeSource, String fulladdressSource,
                                                String cityDestination, String areaDestination,
                                                String stateDestination, String countryDestination,
                                                String pincodeDestination, String fulladdressDestination) {
        // Writes separate address parts for source and destination, then ids as numbers, the
        // multi-stop arrays, the schedule, weight and time. Ids are not mapped from 0 to null
        // here, so a 0 id is sent as 0. Null arrays become JSON null.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        jObject.addProperty("CitySource", citySource);
        jObject.addProperty("AreaSource", areaSource);
        jObject.addProperty("StateSource", stateSource);
        jObject.addProperty("CountrySource", countrySource);
        jObject.addProperty("PincodeSource", pincodeSource);
        jObject.addProperty("FulladdressSource", fulladdressSource);
        jObject.addProperty("CityDestination", cityDestination);
        jObject.addProperty("AreaDestination", areaDestination);
        jObject.addProperty("StateDestination", stateDestination);
        jObject.addProperty("CountryDestination", countryDestination);
        jObject.addProperty("PincodeDestination", pincodeDestination);
        jObject.addProperty("FulladdressDestination", fulladdressDestination);
        jObject.addProperty("FromCity", fromCity);
        jObject.addProperty("FromCityId", fromCityId);
        jObject.addProperty("Destination", destination);
        jObject.addProperty("DestinationId", destinationId);
        jObject.addProperty("MaterialId", materialId);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("TruckTypeCategoryId", truckTypeCategoryId);
        // A date is only sent for one-off schedules
        if (scheduledType == 0) { jObject.addProperty("Date", date); }
        jObject.add("MultipleSource", multipleSource);
        jObject.add("MultipleDestination", multipleDestination);
        jObject.addProperty("WeightId", weightId);
        jObject.addProperty("NoOfTrucks", noOfTrucks);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ScheduledType", scheduledType);
        jObject.add("WeekDays", weekDays);
        jObject.addProperty("PurchaseId", purchaseId);
        jObject.addProperty("Description", description);
        jObject.addProperty("WeightValue", weightValue);
        // This key starts lower-case, unlike its neighbours, and carries a JSON boolean.
        jObject.addProperty("getQuotePrefTrans", getQuotePrefTrans);
        jObject.addProperty("TimeId", timeId);
        // hours and minutes must be non-null, since equals is called on them. The text "null"
        // becomes JSON null, and any other text, for example "09", stays a string with its leading
        // zero.
        if (hours.equals("null")) { jObject.addProperty("Hours", (String) null); } else { jObject.addProperty("Hours", hours); }
        if (minutes.equals("null")) { jObject.addProperty("Minutes", (String) null); } else { jObject.addProperty("Minutes", minutes); }
        return encryptRequest(jObject.toString());
    }

    /**
     * Variant of buildLoadPostFullRequest keyed by an int PurchaseId instead of LoadPostId. It
     * uses GoogleSource and GoogleDestination in place of the full-address keys. City, material
     * and truck-type ids arrive as strings here, so they serialize as JSON strings, not numbers.
     */
    public JsonObject buildPurchaseLoadPostRequest(String uId, String secret, int purchaseId, String fromCity,
                                                   String fromCityId, String destination, String destinationId,
                                                   String materialId, String truckTypeId,
                                                   String truckTypeCategoryId, int scheduledType, String date,
                                                   JsonArray multipleSource, JsonArray multipleDestination,
                                                   int weightId, String weightValue, String noOfTrucks,
                                                   JsonArray weekDays, String description,
                                                   boolean getQuotePrefTrans, int timeId, int hours, int minutes,
                                                   String citySource, String areaSource, String stateSource,
                                                   String countrySource, String pincodeSource, String googleSource,
                                                   String cityDestination, String areaDestination,
                                                   String stateDestination, String countryDestination,
                                                   String pincodeDestination, String googleDestination) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PurchaseId", purchaseId);
        jObject.addProperty("CitySource", citySource);
        jObject.addProperty("AreaSource", areaSource);
        jObject.addProperty("StateSource", stateSource);
        jObject.addProperty("CountrySource", countrySource);
        jObject.addProperty("PincodeSource", pincodeSource);
        jObject.addProperty("GoogleSource", googleSource);
        jObject.addProperty("CityDestination", cityDestination);
        jObject.addProperty("AreaDestination", areaDestination);
        jObject.addProperty("StateDestination", stateDestination);
        jObject.addProperty("CountryDestination", countryDestination);
        jObject.addProperty("PincodeDestination", pincodeDestination);
        jObject.addProperty("GoogleDestination", googleDestination);
        jObject.addProperty("FromCity", fromCity);
        jObject.addProperty("FromCityId", fromCityId);
        jObject.addProperty("Destination", destination);
        jObject.addProperty("DestinationId", destinationId);
        jObject.addProperty("MaterialId", materialId);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("TruckTypeCategoryId", truckTypeCategoryId);
        if (scheduledType == 0) { jObject.addProperty("Date", date); }
        jObject.add("MultipleSource", multipleSource);
        jObject.add("MultipleDestination", multipleDestination);
        jObject.addProperty("WeightId", weightId);
        jObject.addProperty("WeightValue", weightValue);
        jObject.addProperty("NoOfTrucks", noOfTrucks);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ScheduledType", scheduledType);
        jObject.add("WeekDays", weekDays);
        jObject.addProperty("Description", description);
        jObject.addProperty("getQuotePrefTrans", getQuotePrefTrans);
        jObject.addProperty("TimeId", timeId);
        // The no-value marker here is the int -1, not the text "null". 0 is sent as the number 0,
        // and 30 as 30.
        if (hours == -1) { jObject.addProperty("Hours", (String) null); } else { jObject.addProperty("Hours", hours); }
        if (minutes == -1) { jObject.addProperty("Minutes", (String) null); } else { jObject.addProperty("Minutes", minutes); }
        return encryptRequest(jObject.toString());
    }

    /**
     * Id is text and LoadPostId a number. The static RequestById sits between Id and AddedBy.
     */
    public JsonObject buildLoadPostAddedByRequest(String uId, String secret, String id, String addedBy,
                                                   int loadPostId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Id", id);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("AddedBy", addedBy);
        jObject.addProperty("LoadPostId", loadPostId);
        return encryptRequest(jObject.toString());
    }

    /**
     * buildLoadPostRequest, buildLoadPostCountRequest, buildLoadPostIdRequest and
     * buildLoadPostActionRequest write LoadPostId as a number. The Detail, Check, Status, Query
     * and Only variants write the same key as a string.
     */
    public JsonObject buildLoadPostRequest(String uId, String secret, int id) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", id);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostCountRequest(String uId, String secret, int loadPostId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostIdRequest(String uId, String secret, int loadPostId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        return encryptRequest(jObject.toString());
    }

    /**
     * LoadPostId is sent as text.
     */
    public JsonObject buildLoadPostDetailRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", className);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostCheckRequest(String uId, String secret, String id) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", id);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostStatusRequest(String uId, String secret, String id) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", id);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→LoginId, isActive→PostingId,
     * des→CompanyShortName, typeOfPosting→FromCityId, vehicleOwner→ToCityId,
     * loadPostId→MaterialId, id→TruckTypeId, noOfTrucks→ScheduledDate, mobNo→CustomerType,
     * hierarchy→PostedById, postDetails→isSpacial, latt→LoadStatus, lonLat→SkipSize,
     * trips→PageSize. Nothing is screened, unlike buildLoadPostFilterRequest.
     */
    public JsonObject buildLoadPostSearchRequest(String uId, String secret, String className, String isActive,
                                                  String des, String typeOfPosting, String vehicleOwner,
                                                  String loadPostId, String id, String noOfTrucks, String mobNo,
                                                  String hierarchy, boolean postDetails, int latt, int lonLat,
                                                  int trips) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        jObject.addProperty("PostingId", isActive);
        jObject.addProperty("CompanyShortName", des);
        jObject.addProperty("FromCityId", typeOfPosting);
        jObject.addProperty("ToCityId", vehicleOwner);
        jObject.addProperty("MaterialId", loadPostId);
        jObject.addProperty("TruckTypeId", id);
        jObject.addProperty("ScheduledDate", noOfTrucks);
        jObject.addProperty("CustomerType", mobNo);
        jObject.addProperty("PostedById", hierarchy);
        jObject.addProperty("isSpacial", postDetails);
        jObject.addProperty("LoadStatus", latt);
        jObject.addProperty("SkipSize", lonLat);
        jObject.addProperty("PageSize", trips);
        return encryptRequest(jObject.toString());
    }

    /**
     * Filter body in which each argument is screened into either a typed value or JSON null.
     * Strings equal to null, "" or "null" and ints equal to 0 mean no filter. The keys mirror
     * buildLoadPostSearchRequest, but the date key is ScheduleDate rather than ScheduledDate.
     */
    public JsonObject buildLoadPostFilterRequest(String uId, String secret, String className, String isActive,
                                                  String des, int typeOfPosting, int vehicleOwner,
                                                  int myId, int taskAskedBy, String loadPostId,
                                                  int operationalCost, int remarks, String id,
                                                  boolean noOfTrucks, int mobNo, int postDetails) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        // A non-empty isActive other than "null" must be a decimal int: "88" becomes the number
        // 88, while "x" makes Integer.parseInt throw NumberFormatException.
        if (isActive == null || isActive.isEmpty() || isActive.equals("null")) { jObject.addProperty("PostingId", (String) null); } else { jObject.addProperty("PostingId", Integer.parseInt(isActive)); }
        if (des == null || des.isEmpty() || des.equals("null")) { jObject.addProperty("CompanyShortName", (String) null); } else { jObject.addProperty("CompanyShortName", des); }
        if (typeOfPosting == 0) { jObject.addProperty("FromCityId", (String) null); } else { jObject.addProperty("FromCityId", typeOfPosting); }
        // vehicleOwner and taskAskedBy become strings, for example 9 → "9", while typeOfPosting
        // and myId stay numeric.
        if (vehicleOwner == 0) { jObject.addProperty("ToCityId", (String) null); } else { jObject.addProperty("ToCityId", Integer.toString(vehicleOwner)); }
        if (myId == 0) { jObject.addProperty("MaterialId", (String) null); } else { jObject.addProperty("MaterialId", myId); }
        if (taskAskedBy == 0) { jObject.addProperty("TruckTypeId", (String) null); } else { jObject.addProperty("TruckTypeId", Integer.toString(taskAskedBy)); }
        if (loadPostId == null || loadPostId.isEmpty() || loadPostId.equals("null")) { jObject.addProperty("ScheduleDate", (String) null); } else { jObject.addProperty("ScheduleDate", loadPostId); }
        // 0 = any customer type, 1 = true, 2 = false
        if (operationalCost == 0) { jObject.addProperty("CustomerType", (String) null); } else if (operationalCost == 1) { jObject.addProperty("CustomerType", Boolean.TRUE); } else if (operationalCost == 2) { jObject.addProperty("CustomerType", Boolean.FALSE); }
        if (remarks == 0) { jObject.addProperty("LoadStatus", (String) null); } else { jObject.addProperty("LoadStatus", remarks); }
        jObject.addProperty("PostedById", id);
        jObject.addProperty("isSpacial", noOfTrucks);
        jObject.addProperty("SkipSize", mobNo);
        jObject.addProperty("PageSize", postDetails);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostActionRequest(String uId, String secret, int loadPostId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostVisibilityRequest(String uId, String secret, int loadPostId, boolean type) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", loadPostId);
        // The boolean type is written under the flag key shown, with no mapping.
        jObject.addProperty("IsRequestByMyFreightIndia", type);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostQueryRequest(String uId, String secret, String id) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", id);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: taskAskedBy→LoadPostId, operationalCost→LoadPostFreightId,
     * remarks→ContactName, id→VehicleNumber, recreate→WeightId, em_age→TruckTypeId,
     * noOfTrucks→ContactNumber, mobNo→AddedBy. The two ints are sent as numbers even when 0.
     */
    public JsonObject buildLoadPostTruckAssignRequest(String uId, String secret, String taskAskedBy,
                                                       String operationalCost, String remarks, String id,
                                                       int recreate, int em_age, String noOfTrucks,
                                                       String mobNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", taskAskedBy);
        jObject.addProperty("LoadPostFreightId", operationalCost);
        jObject.addProperty("ContactName", remarks);
        jObject.addProperty("VehicleNumber", id);
        jObject.addProperty("WeightId", recreate);
        jObject.addProperty("TruckTypeId", em_age);
        jObject.addProperty("ContactNumber", noOfTrucks);
        jObject.addProperty("AddedBy", mobNo);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildLoadPostOnlyRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", className);
        return encryptRequest(jObject.toString());
    }

    // ---- LoadPostFreight ----

    public JsonObject buildFreightDetailByIdRequest(String uId, String secret, String id) {
        // id fills LoadPostFreightId as text.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostFreightId", id);
        return encryptRequest(jObject.toString());
    }

    // ---- Contact Requests ----

    public JsonObject buildContactRequest(String uId, String secret, String className, String specialty,
                                           String professional) {
        // className→Name, specialty→MobileNo, professional→VehicleNo.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Name", className);
        jObject.addProperty("MobileNo", specialty);
        jObject.addProperty("VehicleNo", professional);
        return encryptRequest(jObject.toString());
    }

    /**
     * The keys after ApiSecret start lower-case and must keep that casing. Arguments fill keys by
     * position: className→loginId, specialty→groupId, professional→contactTypeId (0 gives null),
     * type→mobileNo, typeOfPosting→contactName, version→businessName.
     */
    public JsonObject buildContactGroupRequest(String uId, String secret, String className, String specialty,
                                                int professional, String type, String typeOfPosting,
                                                String version, int status) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("loginId", className);
        jObject.addProperty("groupId", specialty);
        if (professional == 0) { jObject.addProperty("contactTypeId", (String) null); } else { jObject.addProperty("contactTypeId", professional); }
        jObject.addProperty("mobileNo", type);
        jObject.addProperty("contactName", typeOfPosting);
        jObject.addProperty("businessName", version);
        // Gives three states from one int: 0 gives JSON null, 1 gives true, and any other value,
        // such as 2 or -1, gives false.
        if (status == 0) { jObject.addProperty("status", (String) null); } else { jObject.addProperty("status", status == 1); }
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildConsentRequest(String uId, String secret, String consentId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("ConsentId", consentId);
        return encryptRequest(jObject.toString());
    }

    /**
     * The mobile number key is spelled Mobileno, with a lower-case n.
     */
    public JsonObject buildConsentStatusRequest(String uId, String secret, String name, String vehicleNo,
                                                String consentStatus, String mobileNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Name", name);
        jObject.addProperty("VehicleNo", vehicleNo);
        jObject.addProperty("ConsentStatus", consentStatus);
        jObject.addProperty("Mobileno", mobileNo);
        return encryptRequest(jObject.toString());
    }

    // ---- Rate Requests ----

    public JsonObject buildFreightSearchFromRequest(String uId, String secret, String className, String isActive,
                                                     String des, String hierarchy, String typeOfPosting,
                                                     String vehicleOwner, String loadPostId, String id,
                                                     String noOfTrucks, String mobNo, String postDetails,
                                                     String lonLat, boolean trips, int b_id) {
        // Arguments fill keys by position: className→FromCity, isActive→FromCityId,
        // des→FromPinCode, hierarchy→Destination, typeOfPosting→DestinationId,
        // vehicleOwner→ToPinCode, loadPostId→MaterialId, id→WeightId,
        // noOfTrucks→TruckTypeCategoryId, mobNo→PickUpTypeId, postDetails→Date,
        // lonLat→OtherRemarks. The boolean trips→LoadType and b_id→PartScheduledType.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("FromCity", className);
        jObject.addProperty("FromCityId", isActive);
        jObject.addProperty("FromPinCode", des);
        jObject.addProperty("Destination", hierarchy);
        jObject.addProperty("DestinationId", typeOfPosting);
        jObject.addProperty("ToPinCode", vehicleOwner);
        jObject.addProperty("MaterialId", loadPostId);
        jObject.addProperty("WeightId", id);
        jObject.addProperty("TruckTypeCategoryId", noOfTrucks);
        jObject.addProperty("PickUpTypeId", mobNo);
        jObject.addProperty("Date", postDetails);
        jObject.addProperty("OtherRemarks", lonLat);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("LoadType", trips);
        jObject.addProperty("PartScheduledType", b_id);
        return encryptRequest(jObject.toString());
    }

    /**
     * FreightId is text here. buildFreightLookupRequest builds the identical body, while the
     * update builders send FreightId as a number.
     */
    public JsonObject buildFreightDetailRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("FreightId", className);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildFreightLookupRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("FreightId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→LoginId, isActive→Freight (text), the int
     * des→Unit, typeOfPosting→AddedBy, vehicleOwner→ModifiedBy, loadPostId→LoadPostId.
     */
    public JsonObject buildFreightRateAddRequest(String uId, String secret, String className, String isActive,
                                                  int des, String typeOfPosting, String vehicleOwner,
                                                  String loadPostId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        jObject.addProperty("Freight", isActive);
        jObject.addProperty("Unit", des);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("AddedBy", typeOfPosting);
        jObject.addProperty("ModifiedBy", vehicleOwner);
        jObject.addProperty("LoadPostId", loadPostId);
        return encryptRequest(jObject.toString());
    }

    /**
     * The city keys carry a txt prefix, txtFromCityId and txtToCityId, and must keep it. No
     * sentinel mapping is applied, so 0 ids and a 0 freight go out as 0. isActive and isUpdate are
     * JSON booleans.
     */
    public JsonObject buildFreightUpdateRequest(String uId, String secret, int freightId, String loginId,
                                                 String contractNo, int fromCityId, int toCityId,
                                                 String materialId, int weightId, int truckTypeId,
                                                 int freightRateFor, int freight, String applicableFromDate,
                                                 String applicableToDate, boolean isActive, String remark,
                                                 String transportersId, boolean isUpdate) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("FreightId", freightId);
        jObject.addProperty("LoginId", loginId);
        jObject.addProperty("txtContractNo", contractNo);
        jObject.addProperty("txtFromCityId", fromCityId);
        jObject.addProperty("txtToCityId", toCityId);
        jObject.addProperty("MaterialId", materialId);
        jObject.addProperty("WeightId", weightId);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("FreightRateFor", freightRateFor);
        jObject.addProperty("Freight", freight);
        jObject.addProperty("ApplicableFromDate", applicableFromDate);
        jObject.addProperty("ApplicableToDate", applicableToDate);
        jObject.addProperty("IsActive", isActive);
        jObject.addProperty("Remark", remark);
        jObject.addProperty("TransportersId", transportersId);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("IsUpdate", isUpdate);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same body as buildFreightUpdateRequest plus a numeric FreightDetailId placed right after
     * FreightId.
     */
    public JsonObject buildFreightRateUpdateRequest(String uId, String secret, int freightId, int freightDetailId,
                                                     String loginId, String contractNo, int fromCityId,
                                                     int toCityId, String materialId, int weightId,
                                                     int truckTypeId, int freightRateFor, int freight,
                                                     String applicableFromDate, String applicableToDate,
                                                     boolean isActive, String remark, String transportersId,
                                                     boolean isUpdate) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("FreightId", freightId);
        jObject.addProperty("FreightDetailId", freightDetailId);
        jObject.addProperty("LoginId", loginId);
        jObject.addProperty("txtContractNo", contractNo);
        jObject.addProperty("txtFromCityId", fromCityId);
        jObject.addProperty("txtToCityId", toCityId);
        jObject.addProperty("MaterialId", materialId);
        jObject.addProperty("WeightId", weightId);
        jObject.addProperty("TruckTypeId", truckTypeId);
        jObject.addProperty("FreightRateFor", freightRateFor);
        jObject.addProperty("Freight", freight);
        jObject.addProperty("ApplicableFromDate", applicableFromDate);
        jObject.addProperty("ApplicableToDate", applicableToDate);
        jObject.addProperty("IsActive", isActive);
        jObject.addProperty("Remark", remark);
        jObject.addProperty("TransportersId", transportersId);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("IsUpdate", isUpdate);
        return encryptRequest(jObject.toString());
    }

    /**
     * Search body in which most ints use 0 for no filter. freightRateFor and isActive use -1
     * instead, so for those two a 0 is sent as the number 0. Several keys start lower-case,
     * including id, freightRateFor, truckTypeId and the date keys, and must keep that casing.
     */
    public JsonObject buildFreightRateSearchRequest(String uId, String secret, String loginId, int weightId,
                                                    int materialId, int prefTransId, String contractNo, String id,
                                                    int fromCityId, int toCityId, String freight,
                                                    String freightType, int freightRateFor, int truckTypeId,
                                                    String applicableFromDate, String applicableToDate,
                                                    String addedDt, int isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", loginId);
        if (weightId != 0) { jObject.addProperty("WeightId", weightId); } else { jObject.addProperty("WeightId", (String) null); }
        if (materialId != 0) { jObject.addProperty("MaterialId", materialId); } else { jObject.addProperty("MaterialId", (String) null); }
        if (prefTransId != 0) { jObject.addProperty("PrefTransId", prefTransId); } else { jObject.addProperty("PrefTransId", (String) null); }
        jObject.addProperty("ContractNo", contractNo);
        jObject.addProperty("id", id);
        if (fromCityId != 0) { jObject.addProperty("FromCityId", fromCityId); } else { jObject.addProperty("FromCityId", (String) null); }
        if (toCityId != 0) { jObject.addProperty("ToCityId", toCityId); } else { jObject.addProperty("ToCityId", (String) null); }
        jObject.addProperty("Freight", freight);
        jObject.addProperty("FreightType", freightType);
        // freightRateFor -1 gives JSON null, while 0 gives "freightRateFor":0.
        if (freightRateFor == -1) { jObject.addProperty("freightRateFor", (String) null); } else { jObject.addProperty("freightRateFor", freightRateFor); }
        if (truckTypeId != 0) { jObject.addProperty("truckTypeId", truckTypeId); } else { jObject.addProperty("truckTypeId", (String) null); }
        jObject.addProperty("applicableFromDate", applicableFromDate);
        jObject.addProperty("applicableToDate", applicableToDate);
        jObject.addProperty("addedDt", addedDt);
        // isActive is written as a number, not a boolean: 1 stays 1, and -1 gives JSON null.
        if (isActive == -1) { jObject.addProperty("isActive", (String) null); } else { jObject.addProperty("isActive", isActive); }
        return encryptRequest(jObject.toString());
    }

    /**
     * Arguments fill keys by position: className→WeightId, isActive→TruckTypeCategoryId,
     * des→MaterialId, all as numbers including 0.
     */
    public JsonObject buildWeightTruckMaterialRequest(String uId, String secret, int className, int isActive,
                                                       int des) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("WeightId", className);
        jObject.addProperty("TruckTypeCategoryId", isActive);
        jObject.addProperty("MaterialId", des);
        return encryptRequest(jObject.toString());
    }

    /**
     * className→WeightId and isActive→MaterialId, both numbers.
     */
    public JsonObject buildWeightMaterialRequest(String uId, String secret, int className, int isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("WeightId", className);
        jObject.addProperty("MaterialId", isActive);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildWeightRequest(String uId, String secret, int weightId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("WeightId", weightId);
        return encryptRequest(jObject.toString());
    }

    /**
     * prefTrans is a JSON boolean under PrefTrans.
     */
    public JsonObject buildPreferredTransporterRequest(String uId, String secret, boolean prefTrans) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PrefTrans", prefTrans);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildBillingPreferenceRequest(String uId, String secret, boolean isBillingPrefTrans) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("IsBillingPrefTrans", isBillingPrefTrans);
        return encryptRequest(jObject.toString());
    }

    // ---- Contact/Location Requests ----

    public JsonObject buildLocationUpdateRequest(String className, String isActive, String des, String typeOfPosting) {
        // Builds a body without credentials: className→MobileNo, isActive→VehicleNo, des→Lat,
        // typeOfPosting→Long. The coordinates are sent as the exact text passed in.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("MobileNo", className);
        jObject.addProperty("VehicleNo", isActive);
        jObject.addProperty("Lat", des);
        jObject.addProperty("Long", typeOfPosting);
        return encryptRequest(jObject.toString());
    }

    // ---- Other ----

    public JsonObject buildAccountStatusRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * id fills AssignTransporterId as text, followed by the static requestById.
     */
    public JsonObject buildAssignTransporterRequest(String uId, String secret, String id) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("AssignTransporterId", id);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildBalanceCheckRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildDashboardRequest(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Has no UId or ApiSecret. className→UserName, isActive→Password, subBrand→GpsCoordinates,
     * latt→Ip. The password text enters the JSON plaintext as given and is protected only by
     * encryptRequest.
     */
    public JsonObject buildLoginRequest(String className, String isActive, String subBrand, String latt) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UserName", className);
        jObject.addProperty("Password", isActive);
        jObject.addProperty("GpsCoordinates", subBrand);
        jObject.addProperty("Ip", latt);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * Builds a body without credentials: className→ReferCode, isActive→MobileNo.
     */
    public JsonObject buildReferralRequest(String className, String isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("ReferCode", className);
        jObject.addProperty("MobileNo", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * ReferCode is text and ReferCodeId a number.
     */
    public JsonObject buildReferCodeRequest(String uId, String secret, String className, int isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("ReferCode", className);
        jObject.addProperty("ReferCodeId", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * Has no UId or ApiSecret. Arguments fill keys by position: className→FirstName,
     * specialty→LastName, professional→UserName, hierarchy→Email, isActive→AddressLine1,
     * typeOfPosting→AddressLine2, vehicleOwner→AreaId, loadPostId→GpsCoordinates, latt→Ip. The int
     * noOfTrucks→ReferCodeId.
     */
    public JsonObject buildReferredUserRequest(String className, String specialty, String professional,
                                                String hierarchy, String isActive, String typeOfPosting,
                                                String vehicleOwner, String loadPostId, String latt, int noOfTrucks) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("FirstName", className);
        jObject.addProperty("LastName", specialty);
        jObject.addProperty("UserName", professional);
        jObject.addProperty("Email", hierarchy);
        jObject.addProperty("AddressLine1", isActive);
        jObject.addProperty("AddressLine2", typeOfPosting);
        jObject.addProperty("AreaId", vehicleOwner);
        jObject.addProperty("GpsCoordinates", loadPostId);
        jObject.addProperty("Ip", latt);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ReferCodeId", noOfTrucks);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildTransporterServiceRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TransporterCategoryService", className);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildDetachRequest(String uId, String secret, String id, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoadPostId", id);
        jObject.addProperty("TruckId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildRefreshUrl(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * standard→Id, professional→RechargeAmount, status→Status, hierarchy→Remark, all as text.
     */
    public JsonObject buildRechargeStatusRequest(String uId, String secret, String standard, String professional, String status, String hierarchy) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Id", standard);
        jObject.addProperty("RechargeAmount", professional);
        jObject.addProperty("Status", status);
        jObject.addProperty("Remark", hierarchy);
        return encryptRequest(jObject.toString());
    }

    // Returned unencrypted
    public JsonObject buildPaymentFileRequest(String className, int des, int typeOfPosting,
                                               String vehicleOwner, JsonArray t_url, boolean loadPostId) {
        // Returns the JsonObject itself, so the caller can still add or change members before
        // using it. FileByteArray holds the given JsonArray, and a null becomes JSON null.
        // des→LoadPostId (number), typeOfPosting→PaymentMode (number),
        // vehicleOwner→SpecialInstruction, the boolean loadPostId→LoadType.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("LoginId", className);
        jObject.addProperty("LoadPostId", des);
        jObject.addProperty("PaymentMode", typeOfPosting);
        jObject.addProperty("SpecialInstruction", vehicleOwner);
        jObject.add("FileByteArray", t_url);
        jObject.addProperty("LoadType", loadPostId);
        return jObject;
    }

    /**
     * className→WeightValue (text), isActive→TripId (number), des→LoadPostId (text),
     * posting_category→PurchaseId (number).
     */
    public JsonObject buildTripPurchaseRequest(String uId, String secret, String className, int isActive,
                                                String des, int posting_category) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("WeightValue", className);
        jObject.addProperty("TripId", isActive);
        jObject.addProperty("LoadPostId", des);
        jObject.addProperty("PurchaseId", posting_category);
        return encryptRequest(jObject.toString());
    }

    /**
     * className→UserName, isActive→Password, des→GSTNumber, added after the credential pair.
     */
    public JsonObject buildUserCredentialsRequest(String uId, String secret, String className, String isActive,
                                                   String des) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("UserName", className);
        jObject.addProperty("Password", isActive);
        jObject.addProperty("GSTNumber", des);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same keys as buildCompanyRegistrationRequest plus OperatorType from trips, placed after
     * RequestById. Arguments fill keys by position: className→CompanyName through
     * lonLat→TransporterCategoryService. latt, bp and plantId fill IsTruckOperator,
     * IsTruckSupplier and IsVendor, and acr→ReferCodeId.
     */
    public JsonObject buildOperatorRegistrationRequest(String className, String specialty, String professional,
                                                        String hierarchy, String typeOfPosting, String vehicleOwner,
                                                        String loadPostId, String id, String noOfTrucks, String mobNo,
                                                        String postDetails, String lonLat, int trips,
                                                        boolean latt, boolean bp, boolean plantId, int acr) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("CompanyName", className);
        jObject.addProperty("FirstName", specialty);
        jObject.addProperty("LastName", professional);
        jObject.addProperty("UserName", hierarchy);
        jObject.addProperty("Email", typeOfPosting);
        jObject.addProperty("AddressLine1", vehicleOwner);
        jObject.addProperty("AddressLine2", loadPostId);
        jObject.addProperty("PanNo", id);
        jObject.addProperty("AreaId", noOfTrucks);
        jObject.addProperty("GpsCoordinates", mobNo);
        jObject.addProperty("Ip", postDetails);
        jObject.addProperty("TransporterCategoryService", lonLat);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("OperatorType", trips);
        jObject.addProperty("IsTruckOperator", latt);
        jObject.addProperty("IsTruckSupplier", bp);
        jObject.addProperty("IsVendor", plantId);
        jObject.addProperty("ReferCodeId", acr);
        return encryptRequest(jObject.toString());
    }

    /**
     * Has no UId or ApiSecret. Arguments fill keys by position: className→CompanyName,
     * specialty→FirstName, professional→LastName, hierarchy→UserName, typeOfPosting→Email,
     * vehicleOwner→AddressLine1, loadPostId→AddressLine2, id→PanNo, noOfTrucks→AreaId,
     * mobNo→GpsCoordinates, postDetails→Ip, lonLat→TransporterCategoryService. The booleans then
     * fill the three role flags.
     */
    public JsonObject buildCompanyRegistrationRequest(String className, String specialty, String professional,
                                                       String hierarchy, String typeOfPosting, String vehicleOwner,
                                                       String loadPostId, String id, String noOfTrucks, String mobNo,
                                                       String postDetails, String lonLat,
                                                       boolean latt, boolean bp, boolean plantId, int acr) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("CompanyName", className);
        jObject.addProperty("FirstName", specialty);
        jObject.addProperty("LastName", professional);
        jObject.addProperty("UserName", hierarchy);
        jObject.addProperty("Email", typeOfPosting);
        jObject.addProperty("AddressLine1", vehicleOwner);
        jObject.addProperty("AddressLine2", loadPostId);
        jObject.addProperty("PanNo", id);
        jObject.addProperty("AreaId", noOfTrucks);
        jObject.addProperty("GpsCoordinates", mobNo);
        jObject.addProperty("Ip", postDetails);
        jObject.addProperty("TransporterCategoryService", lonLat);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("IsTruckOperator", latt);
        jObject.addProperty("IsTruckSupplier", bp);
        jObject.addProperty("IsVendor", plantId);
        jObject.addProperty("ReferCodeId", acr);
        return encryptRequest(jObject.toString());
    }

    // ---- Document Requests ----

    public JsonObject buildDocumentRequest(String uId, String secret, int className) {
        // The int argument is written as DocumentId, followed by the static requestById.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("DocumentId", className);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    /**
     * className→DocumentNumber. isActive fills the lower-case key flag as text.
     */
    public JsonObject buildDocumentNumberRequest(String uId, String secret, String className, String isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("DocumentNumber", className);
        jObject.addProperty("flag", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * isActive→URL, isActive2→DocName, isActive3→FileName, tag→DocNameId (number).
     * buildDocumentUploadRequest writes the same keys from differently ordered arguments, and as
     * all strings.
     */
    public JsonObject buildDocumentRecordRequest(String uId, String secret, String isActive, String isActive2,
                                                  String isActive3, int tag) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("URL", isActive);
        jObject.addProperty("DocName", isActive2);
        jObject.addProperty("FileName", isActive3);
        jObject.addProperty("DocNameId", tag);
        return encryptRequest(jObject.toString());
    }

    /**
     * postId→URL, id→FileName, className→DocNameId, isActive→DocName. DocNameId is text here, but
     * a number in buildDocumentRecordRequest.
     */
    public JsonObject buildDocumentUploadRequest(String uId, String secret, String postId, String id,
                                                  String className, String isActive) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("URL", postId);
        jObject.addProperty("FileName", id);
        jObject.addProperty("DocNameId", className);
        jObject.addProperty("DocName", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * className→VehicleNo, isActive→AddedDt, des→VerificationDt. The two ints are shifted down by
     * one before sending.
     */
    public JsonObject buildTruckDocumentRequest(String uId, String secret, String className, String isActive,
                                                 String des, int typeOfPosting, int vehicleOwner) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("VehicleNo", className);
        jObject.addProperty("AddedDt", isActive);
        jObject.addProperty("VerificationDt", des);
        // Selections are 1-based; 0 means no filter
        if (typeOfPosting == 0) { jObject.addProperty("DocumentTypeId", (String) null); } else { jObject.addProperty("DocumentTypeId", typeOfPosting - 1); }
        if (vehicleOwner == 0) { jObject.addProperty("Status", (String) null); } else { jObject.addProperty("Status", vehicleOwner - 1); }
        return encryptRequest(jObject.toString());
    }

    /**
     * className→TruckId, isActive→MemberRoleId, des→DocumentTypeId, typeOfPosting→RenewalDate,
     * loadPostId→FileExtention. Keep the key spelling exactly as written.
     */
    public JsonObject buildMemberDocumentRequest(String uId, String secret, String className, int isActive,
                                                  int des, String typeOfPosting, String loadPostId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("TruckId", className);
        jObject.addProperty("MemberRoleId", isActive);
        jObject.addProperty("DocumentTypeId", des);
        jObject.addProperty("RenewalDate", typeOfPosting);
        jObject.addProperty("FileExtention", loadPostId);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- GenerateReport ----

    public JsonObject buildGeneratedReportRequest(String uId, String secret, String className,
                                                   String isActive, String des) {
        // className→CompanyId, isActive→GeneratedFrom, des→GeneratedTo, all as text.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("CompanyId", className);
        jObject.addProperty("GeneratedFrom", isActive);
        jObject.addProperty("GeneratedTo", des);
        return encryptRequest(jObject.toString());
    }

    // ---- UserSearch ----

    public JsonObject buildUserSearchRequest(String uId, String paymentId, String sanderName, int daysDiff,
                                              String createdInRange, String createdOutRange, int statusValue,
                                              String baseCategory2, String editTextNo, String statusDate,
                                              String className, String od, String mobNo, String typeOfPosting,
                                              String vehicleOwner, String loadPostId, String id, int noOfTrucks, int mobNo2) {
        // Has no secret parameter. ApiSecret is filled from id and written near the end, after
        // AddedBy. Arguments fill keys by position: sanderName→FullName,
        // createdInRange/createdOutRange→AddedDateFrom/To, statusValue→Status,
        // baseCategory2→ApprovedBy, statusDate→ApprovedDate, className→RechargeDoneDate,
        // od/mobNo→ApprovedDateFrom/To, typeOfPosting/vehicleOwner→RechargeDateFrom/To,
        // loadPostId→AddedBy. noOfTrucks and mobNo2 give paging.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        // paymentId equal to null, "" or "null" gives JSON null; otherwise it is sent as text, not
        // parsed.
        if (paymentId == null || paymentId.isEmpty() || paymentId.equals("null")) { jObject.addProperty("Id", (String) null); } else { jObject.addProperty("Id", paymentId); }
        jObject.addProperty("FullName", sanderName);
        // daysDiff 0 gives JSON null for PaymentType; any other value, such as 2, is sent as the
        // number 2.
        if (daysDiff == 0) { jObject.addProperty("PaymentType", (String) null); } else { jObject.addProperty("PaymentType", daysDiff); }
        jObject.addProperty("AddedDateFrom", createdInRange);
        jObject.addProperty("AddedDateTo", createdOutRange);
        // statusValue is sent as given, with no sentinel mapping, so 0 goes out as 0.
        jObject.addProperty("Status", statusValue);
        jObject.addProperty("ApprovedBy", baseCategory2);
        // editTextNo is screened like paymentId and, when present, sent as text, for example
        // "500".
        if (editTextNo == null || editTextNo.isEmpty() || editTextNo.equals("null")) { jObject.addProperty("RechargeAmount", (String) null); } else { jObject.addProperty("RechargeAmount", editTextNo); }
        jObject.addProperty("ApprovedDate", statusDate);
        jObject.addProperty("RechargeDoneDate", className);
        jObject.addProperty("ApprovedDateFrom", od);
        jObject.addProperty("ApprovedDateTo", mobNo);
        jObject.addProperty("RechargeDateFrom", typeOfPosting);
        jObject.addProperty("RechargeDateTo", vehicleOwner);
        jObject.addProperty("AddedBy", loadPostId);
        jObject.addProperty("ApiSecret", id);
        jObject.addProperty("SkipSize", noOfTrucks);
        jObject.addProperty("PageSize", mobNo2);
        return encryptRequest(jObject.toString());
    }

    // ---- UserLookup ----

    public JsonObject buildUserLookupRequest(String className) {
        // Builds a body without credentials, holding only UserName.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UserName", className);
        return encryptRequest(jObject.toString());
    }

    // ---- UserNameCheck ----

    public JsonObject buildUserNameRequest(String className) {
        // Has no credentials. UserName plus the static requestById.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UserName", className);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- UserUpdate ----

    public JsonObject buildUserUpdateByAdminRequest(String uId, String secret, String className, String specialty,
                                                     String professional, String type, String typeOfPosting,
                                                     String mobNo) {
        // className→CompanyName, specialty→FirstName, professional→LastName, type→UserName,
        // typeOfPosting→Email, mobNo→ModifiedBy.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("CompanyName", className);
        jObject.addProperty("FirstName", specialty);
        jObject.addProperty("LastName", professional);
        jObject.addProperty("UserName", type);
        jObject.addProperty("Email", typeOfPosting);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ModifiedBy", mobNo);
        return encryptRequest(jObject.toString());
    }

    /**
     * type→PanNo, className→TinNo, the boolean isActive→IsTruckOperator,
     * typeOfPosting→AssociationId, mobNo→ModifiedBy.
     */
    public JsonObject buildKycRequest(String uId, String secret, String type, String className,
                                       boolean isActive, String typeOfPosting, String mobNo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PanNo", type);
        jObject.addProperty("TinNo", className);
        jObject.addProperty("IsTruckOperator", isActive);
        jObject.addProperty("AssociationId", typeOfPosting);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ModifiedBy", mobNo);
        return encryptRequest(jObject.toString());
    }

    // ---- Plant Filter/Lookup ----

    public JsonObject buildPlantFilterRequest(String uId, String secret, String className, String isActive,
                                               String des, String hierarchy, String typeOfPosting,
                                               int vehicleOwner, String loadPostId, String id) {
        // className→LoginId, isActive→PlantName, des→MobileNo, hierarchy→PlantPersonName,
        // typeOfPosting→Email, and the int vehicleOwner→Status as a number. The two region filters
        // are screened for the value "0".
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        jObject.addProperty("PlantName", isActive);
        jObject.addProperty("MobileNo", des);
        jObject.addProperty("PlantPersonName", hierarchy);
        jObject.addProperty("Email", typeOfPosting);
        jObject.addProperty("Status", vehicleOwner);
        // loadPostId and id must be non-null, since matches is called on them. matches("0") is a
        // whole-string regex test, so only exactly "0" gives JSON null; "00" or "" is sent as
        // text.
        if (loadPostId.matches("0")) { jObject.addProperty("StateFilter", (String) null); } else { jObject.addProperty("StateFilter", loadPostId); }
        if (id.matches("0")) { jObject.addProperty("DistrictFilter", (String) null); } else { jObject.addProperty("DistrictFilter", id); }
        return encryptRequest(jObject.toString());
    }

    /**
     * PlantId is written as text.
     */
    public JsonObject buildPlantLookupRequest(String uId, String secret, String id) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PlantId", id);
        return encryptRequest(jObject.toString());
    }

    // ---- City/State/District/Pincode ----

    public JsonObject buildCityRequest(String uId, String secret, String className) {
        // className fills CityId as text.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("CityId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * className fills StateId as text.
     */
    public JsonObject buildStateRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("StateId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * className fills DistrictId as text.
     */
    public JsonObject buildDistrictRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("DistrictId", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * className fills PinCode as text, so leading zeros are kept.
     */
    public JsonObject buildPinCodeRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PinCode", className);
        return encryptRequest(jObject.toString());
    }

    // ---- Mobile/Email ----

    public JsonObject buildMobileRequest(String className) {
        // Builds a body without credentials, holding only MobileNo.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("MobileNo", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * Builds a body without credentials, holding only Email. buildEmailCheckRequest adds the
     * credential pair.
     */
    public JsonObject buildEmailRequest(String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("Email", className);
        return encryptRequest(jObject.toString());
    }

    public JsonObject buildEmailCheckRequest(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Email", className);
        return encryptRequest(jObject.toString());
    }

    /**
     * MobileNo plus the static requestById, after the credential pair.
     */
    public JsonObject buildMobileRequestById(String uId, String secret, String className) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("MobileNo", className);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- Mobile Verify ----

    public JsonObject buildMobileVerifyRequest(String uId, String secret, String standard, String className) {
        // standard→Id and className→MobileNo.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Id", standard);
        jObject.addProperty("MobileNo", className);
        return encryptRequest(jObject.toString());
    }

    // ---- PAN ----

    // Returned unencrypted
    public JsonObject buildPanNumberRequest(String panNo) {
        // Returns the plain object with no "RequestData" wrapper and no credentials.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("PANNo", panNo);
        return jObject;
    }

    // ---- Password ----

    public JsonObject buildPasswordChangeRequest(String uId, String secret, String edtCurrentPwd, String edtNewPwd) {
        // Both passwords enter the JSON plaintext unchanged, followed by the static requestById.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("Password", edtCurrentPwd);
        jObject.addProperty("NewPassword", edtNewPwd);
        jObject.addProperty("RequestById", requestById);
        return encryptRequest(jObject.toString());
    }

    // ---- LoginUserUpdate ----

    public JsonObject buildLoginUserUpdateRequest(String uId, String secret, String className, String isActive,
                                                   String des, String hierarchy, String typeOfPosting,
                                                   String mobNo, String modifiedBy) {
        // className→LoginId, isActive→FirstName, des→LastName, hierarchy→UserName,
        // typeOfPosting→Email, mobNo→PANNo, modifiedBy→ModifiedBy.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        jObject.addProperty("FirstName", isActive);
        jObject.addProperty("LastName", des);
        jObject.addProperty("UserName", hierarchy);
        jObject.addProperty("Email", typeOfPosting);
        jObject.addProperty("PANNo", mobNo);
        jObject.addProperty("RequestById", requestById);
        jObject.addProperty("ModifiedBy", modifiedBy);
        return encryptRequest(jObject.toString());
    }

    // ---- Package ----

    public JsonObject buildPackageRequest(String uId, String secret, String className, String isActive) {
        // RequestById comes from the isActive argument as text, not from the static field, so it
        // is a JSON string here.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PackageId", className);
        jObject.addProperty("RequestById", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * PackageTypeId is a number.
     */
    public JsonObject buildPackageTypeRequest(String uId, String secret, int packageTypeId) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("PackageTypeId", packageTypeId);
        return encryptRequest(jObject.toString());
    }

    /**
     * className→LoginId, isActive→PackageId, des→PaymentMode.
     */
    public JsonObject buildPackagePaymentRequest(String uId, String secret, String className, String isActive, String des) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("LoginId", className);
        jObject.addProperty("PackageId", isActive);
        jObject.addProperty("PaymentMode", des);
        return encryptRequest(jObject.toString());
    }

    // ---- Company ----

    public JsonObject buildCompanyRequest(String uId, String secret, String className) {
        // className fills CompanyId as text.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("CompanyId", className);
        return encryptRequest(jObject.toString());
    }

    // ---- VehicleOtp ----

    public JsonObject buildVehicleOtpRequest(String className1, String className, String isActive) {
        // Has no credentials. className1→MobileNo, className→VehicleNo, isActive→OTP.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("MobileNo", className1);
        jObject.addProperty("VehicleNo", className);
        jObject.addProperty("OTP", isActive);
        return encryptRequest(jObject.toString());
    }

    // ---- DlVerification ----

    public JsonObject buildDlVerificationRequest(String uId, String secret, String className, String isActive) {
        // className→DlNumber and isActive→DOB, both as text.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        jObject.addProperty("DlNumber", className);
        jObject.addProperty("DOB", isActive);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildListRequest.
     */
    public JsonObject buildBasicInfoRequestById(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    /**
     * Same two-key body as buildLogoutRequest.
     */
    public JsonObject buildLogoutRequestSimple(String uId, String secret) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("UId", uId);
        jObject.addProperty("ApiSecret", secret);
        return encryptRequest(jObject.toString());
    }

    // ---- Core ----

    // Encrypts the given JSON text and wraps it as "RequestData"; the value is null if encryption fails
    public JsonObject encryptRequest(String encryptedText) {
        // A new AesCipher is created on each call, so no cipher state carries over between
        // requests.
        AesCipher aesCipher = new AesCipher();
        String encryption = null;

        try {
            // The key comes from ConfigForAPIURL.encryptionKey, the same static value
            // decryptResponse uses. Both sides depend on that one shared value.
            encryption = aesCipher.encrypt(encryptedText, ConfigForAPIURL.encryptionKey);
        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException
                | NoSuchPaddingException | UnsupportedEncodingException
                | InvalidAlgorithmParameterException | InvalidKeyException exception) {
            // Only the listed checked exceptions are caught and printed. Any exception not in the
            // list, such as a RuntimeException, propagates to the caller.
            exception.printStackTrace();
        }

        JsonObject jObject = new JsonObject();
        // After a caught failure, encryption is still null, so the object carries
        // "RequestData":null and is returned normally. Callers can spot the failure only by that
        // null.
        jObject.addProperty("RequestData", encryption);

        return jObject;
    }

    // Decrypts "ResponseData"; returns the undecrypted response if decryption fails, or null if it isn't JSON
    public JSONObject decryptResponse(JsonObject jsonObject) {
        // Takes a Gson object in and returns an org.json object, so callers on the reply side work
        // with org.json types.
        String DecResult = null;
        JSONObject jsonObject1 = null;

        try {
            // Converts the Gson object to org.json by round-tripping through its text. A null
            // argument throws NullPointerException, which is not in the catch list.
            jsonObject1 = new JSONObject(jsonObject.toString());
            AesCipher aesCipher = new AesCipher();
            // getString throws JSONException when ResponseData is absent. That exception is
            // caught, and the method then returns the wrapper parsed on the previous line.
            DecResult = aesCipher.decrypt(jsonObject1.getString("ResponseData"), ConfigForAPIURL.encryptionKey);
            // jsonObject1 is replaced only after this parse succeeds. If the decrypted text is not
            // valid JSON, the catch leaves jsonObject1 holding the still-encrypted wrapper.
            jsonObject1 = new JSONObject(DecResult);
        } catch (JSONException | IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }

        // Null is returned only when the first conversion fails; every later failure returns the
        // wrapper object.
        return jsonObject1;
    }
}
