/*
 * Persists the app's user, session and form values as key-value pairs in the default
 * SharedPreferences for the context, so every instance shares the same data. The constructor opens
 * one Editor that each setter reuses. A setter puts one key and saves at once, mostly through
 * commit, which writes synchronously, and for a few keys through apply, which returns before the
 * disk write. Each getter reads its key back with a fixed default when the key is absent. Keys are
 * case-sensitive, so a setter and its getter must spell them identically.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Set;

public class PrefsManager {
    Context context;
    SharedPreferences prefs;
    /**
     * The single editor is reused for every write; each setter saves right after its put, so no
     * edit waits across calls.
     */
    SharedPreferences.Editor editor;

    int counter = 0;

    public PrefsManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public void clear() {
        // Removes every key in the default preferences, including ones this class never writes;
        // apply returns before the removal reaches disk.
        editor.clear();
        editor.apply();
    }

    // Drops the broker draft (contact name, business name, mobile number) that a list row copied in.
    public void clearDraft() {
        // MobileNo is a separate key and is left in place.
        editor.remove("ContactName");
        editor.remove("BusinessName");
        editor.remove("MobileNumber");
        editor.commit();
    }

    // START OF SETTER METHOD
    public void setBusinessName(String BusinessName) {
        editor.putString("BusinessName", BusinessName);
        // commit returns whether the write succeeded; the result is discarded here and in every
        // setter that uses commit.
        editor.commit();
    }

    public void setSubLoginId(String SubLoginId) {
        editor.putString("SubLoginId", SubLoginId);
        editor.commit();
    }

    /**
     * CityId is also written by setCityIdOther and read by both getCityId and getCityIdOther, so
     * all four share one value.
     */
    public void setCityId(int CityId) {
        editor.putInt("CityId", CityId);
        editor.commit();
    }
    public void setTempLoginId(String TempLoginId) {
        editor.putString("TempLoginId", TempLoginId);
        editor.commit();
    }

    public void setCityName(String CityName) {
        editor.putString("CityName", CityName);
        editor.commit();
    }

    public void setTempMobileNumber(String TempMobileNumber) {
        editor.putString("TempMobileNumber", TempMobileNumber);
        editor.commit();
    }

    public void setContactName(String ContactName) {
        editor.putString("ContactName", ContactName);
        editor.commit();
    }

    public void setTruckId(String truckId) {
        editor.putString("truckId", truckId);
        editor.commit();
    }

    public void setContactTypeId(String ContactTypeId) {
        editor.putString("ContactTypeId", ContactTypeId);
        editor.commit();
    }

    public void setTruckTypeId(int truckTypeId) {
        editor.putInt("truckTypeId", truckTypeId);
        editor.commit();
    }

    public void setDescription(String Description) {
        editor.putString("Description", Description);
        editor.commit();
    }

    public void setUserId(String UserID) {
        editor.putString("UserID", UserID);
        editor.commit();
    }

    public void setDeviceName(String DeviceName) {
        editor.putString("DeviceName", DeviceName);
        editor.commit();
    }

    /**
     * Writes "vehicleNo", a different key from "VehicleNo" used by setVehicleNo, so the two hold
     * separate values.
     */
    public void setVehicleNoAlt(String vehicleNo) {
        editor.putString("vehicleNo", vehicleNo);
        editor.commit();
    }

    public void setDriverNo(String DriverNo) {
        editor.putString("DriverNo", DriverNo);
        editor.commit();
    }

    public void setVehicleNo(String VehicleNo) {
        editor.putString("VehicleNo", VehicleNo);
        editor.commit();
    }

    public void setEWayBillUserId(String EWayBillUserId) {
        editor.putString("EWayBillUserId", EWayBillUserId);
        // With apply the value is visible to getters immediately but is saved to disk in the
        // background.
        editor.apply();
    }

    public void setWeightId(int weightId) {
        editor.putInt("weightId", weightId);
        editor.commit();
    }

    public void setEmail(String Email) {
        editor.putString("Email", Email);
        editor.commit();
    }

    public void setEmailId(String EmailId) {
        editor.putString("EmailId", EmailId);
        editor.commit();
    }

    public void setFullName(String FullName) {
        editor.putString("FullName", FullName);
        editor.commit();
    }

    /**
     * putBoolean takes a primitive, so a null Boolean throws NullPointerException on unboxing; the
     * same holds for every Boolean setter here.
     */
    public void setGpsStatus(Boolean gpsStatus) {
        editor.putBoolean("gpsStatus", gpsStatus);
        editor.commit();
    }

    public void setHasLoggedIn(Boolean hasLoggedIn) {
        editor.putBoolean("hasLoggedIn", hasLoggedIn);
        editor.commit();
    }

    public void setImageUrl(String ImageURL) {
        editor.putString("ImageURL", ImageURL);
        editor.commit();
    }

    public void setIsFirstTimeUser(Boolean isFirstTimeUser) {
        editor.putBoolean("isFirstTimeUser", isFirstTimeUser);
        editor.commit();
    }

    public void setIsFirstWelcomeUser(Boolean isFirstWelcomeUser) {
        editor.putBoolean("isFirstWelcomeUser", isFirstWelcomeUser);
        editor.commit();
    }

    public void setIsPackageExpired(Boolean IsPackageExpired) {
        editor.putBoolean("IsPackageExpired", IsPackageExpired);
        editor.apply();
    }

    public void setIsPref(Boolean isPref) {
        editor.putBoolean("isPref", isPref);
        editor.commit();
    }

    public void setIsRegister(Boolean IsRegister) {
        editor.putBoolean("IsRegister", IsRegister);
        editor.commit();
    }

    public void setIsShareLocationLogin(Boolean isShareLocationLogin) {
        editor.putBoolean("isShareLocationLogin", isShareLocationLogin);
        editor.commit();
    }

    public void setIsShowPref(Boolean isShowPref) {
        editor.putBoolean("isShowPref", isShowPref);
        editor.commit();
    }

    public void setIsSpacial(Boolean IsSpacial) {
        editor.putBoolean("IsSpacial", IsSpacial);
        editor.commit();
    }

    public void setIsTracking(Boolean IsTracking) {
        editor.putBoolean("IsTracking", IsTracking);
        editor.commit();
    }

    public void setIsTruckOperator(Boolean IsTruckOperator) {
        editor.putBoolean("IsTruckOperator", IsTruckOperator);
        editor.commit();
    }

    public void setIsTruckSupplier(Boolean IsTruckSupplier) {
        editor.putBoolean("IsTruckSupplier", IsTruckSupplier);
        editor.commit();
    }

    public void setIsVendor(Boolean IsVendor) {
        editor.putBoolean("IsVendor", IsVendor);
        editor.commit();
    }

    public void setIsVerified(Boolean IsVerified) {
        editor.putBoolean("IsVerified", IsVerified);
        editor.commit();
    }

    /**
     * getLastDate returns 0 when this has never been set.
     */
    public void setLastDate(long time) {
        editor.putLong("lastDate", time);
        editor.commit();
    }

    public void setLastLoadPostDate(long time) {
        editor.putLong("lastLoadPostDate", time);
        editor.commit();
    }

    public void setLastLoginTime(String LastLoginTime) {
        editor.putString("LastLoginTime", LastLoginTime);
        editor.commit();
    }

    public void setLatestAppVersion(int LatestAppVersion) {
        editor.putInt("LatestAppVersion", LatestAppVersion);
        editor.commit();
    }

    public void setSavedLocale(String Locale) {
        // The key contains a space; getSavedLocale reads the same spelling and falls back to "en".
        editor.putString("Saved Locale", Locale);
        editor.commit();
    }

    public void setLoginId(String LoginId) {
        editor.putString("LoginId", LoginId);
        editor.commit();
    }

    public void setRollId(int RollID) {
        editor.putInt("RollID", RollID);
        editor.commit();
    }

    public void setMobileNo(String MobileNo) {
        editor.putString("MobileNo", MobileNo);
        editor.commit();
    }

    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    public void setNewMobileNo(String NewMobileNo) {
        editor.putString("NewMobileNo", NewMobileNo);
        editor.commit();
    }

    /**
     * NotificationHelper.createPayloadNotification also writes this key each time it builds a
     * payload notification.
     */
    public void setNotificationLoadPostId(String NotificationLoadPostId) {
        editor.putString("NotificationLoadPostId", NotificationLoadPostId);
        editor.commit();
    }

    public void setNumber(String number) {
        editor.putString("number", number);
        editor.commit();
    }

    public void setOtp(String Otp) {
        editor.putString("Otp", Otp);
        editor.commit();
    }

    /**
     * Saved with apply; getOrderId returns null when nothing is stored.
     */
    public void setOrderId(String orderId) {
        editor.putString("orderId", orderId);
        editor.apply();
    }

    public void setPackageCredit(String PackageCredit) {
        editor.putString("PackageCredit", PackageCredit);
        editor.apply();
    }

    public void setAreaId(int AreaId) {
        editor.putInt("AreaId", AreaId);
        editor.commit();
    }

    public void setPackageExpiryDate(String PackageExpiryDate) {
        editor.putString("PackageExpiryDate", PackageExpiryDate);
        editor.apply();
    }

    public void setCityIdOther(int CityId) {
        editor.putInt("CityId", CityId);
        editor.commit();
    }

    public void setPackageName(String PackageName) {
        editor.putString("PackageName", PackageName);
        editor.apply();
    }

    public void setDistrictId(int DistrictId) {
        editor.putInt("DistrictId", DistrictId);
        editor.commit();
    }

    public void setPassword(String Password) {
        editor.putString("Password", Password);
        editor.commit();
    }

    public void setAddressId(int AddressId) {
        editor.putInt("AddressId", AddressId);
        editor.commit();
    }

    public void setPlantId(int PlantId) {
        editor.putInt("PlantId", PlantId);
        editor.commit();
    }

    public void setAddressLine1(String AddressLine1) {
        editor.putString("AddressLine1", AddressLine1);
        editor.commit();
    }

    public void setPlantName(String PlantName) {
        editor.putString("PlantName", PlantName);
        editor.commit();
    }

    public void setAddressLine2(String AddressLine2) {
        editor.putString("AddressLine2", AddressLine2);
        editor.commit();
    }

    public void setPlantPersonName(String PlantPersonName) {
        editor.putString("PlantPersonName", PlantPersonName);
        editor.commit();
    }

    public void setStateId(int StateId) {
        editor.putInt("StateId", StateId);
        editor.commit();
    }

    public void setPostingId(String PostingId) {
        editor.putString("PostingId", PostingId);
        editor.commit();
    }

    public void setBrokerId(int BrokerId) {
        editor.putInt("BrokerId", BrokerId);
        editor.commit();
    }

    /**
     * Per SharedPreferences, putting a null set removes the key, after which
     * getPrefTransportersList returns its default.
     */
    public void setPrefTransportersList(Set<String> prefList) {
        editor.putStringSet("prefTransportersList", prefList);
        editor.commit();
    }

    public void setMobileNumber(String MobileNumber) {
        editor.putString("MobileNumber", MobileNumber);
        editor.commit();
    }

    public void setStatus(boolean Status) {
        editor.putBoolean("Status", Status);
        editor.commit();
    }

    // END OF SETTER METHOD
    // START OF GETTER METHOD

    public Boolean getIsFirstWelcomeUser() {
        // The Boolean getters box the primitive result, so they never return null; a missing key
        // reads as false.
        return prefs.getBoolean("isFirstWelcomeUser", false);
    }

    public Boolean getIsPackageExpired() {
        return prefs.getBoolean("IsPackageExpired", false);
    }

    public Boolean getIsPref() {
        return prefs.getBoolean("isPref", false);
    }

    public Boolean getIsRegister() {
        return prefs.getBoolean("IsRegister", false);
    }

    public Boolean getIsShareLocationLogin() {
        return prefs.getBoolean("isShareLocationLogin", false);
    }

    public Boolean getIsShowPref() {
        return prefs.getBoolean("isShowPref", false);
    }

    public Boolean getIsSpacial() {
        return prefs.getBoolean("IsSpacial", false);
    }

    public Boolean getIsTruckOperator() {
        return prefs.getBoolean("IsTruckOperator", false);
    }

    public Boolean getIsTruckSupplier() {
        return prefs.getBoolean("IsTruckSupplier", false);
    }

    public Boolean getIsVendor() {
        return prefs.getBoolean("IsVendor", false);
    }

    public Boolean getIsVerified() {
        return prefs.getBoolean("IsVerified", false);
    }

    public long getLastDate() {
        return prefs.getLong("lastDate", 0);
    }

    public String getLastLoginTime() {
        return prefs.getString("LastLoginTime", "");
    }

    public int getLatestAppVersion() {
        return prefs.getInt("LatestAppVersion", 0);
    }

    public String getSavedLocale() {
        return prefs.getString("Saved Locale", "en");
    }

    public String getLoginId() {
        return prefs.getString("LoginId", "");
    }

    public int getRollId() {
        // getInt throws ClassCastException if the key holds a non-int value; each int key here is
        // written only with putInt.
        return prefs.getInt("RollID", 0);
    }

    public String getMobileNo() {
        return prefs.getString("MobileNo", "");
    }

    public String getName() {
        // A missing name reads as the text "Not Available", not as an empty string; getNumber does
        // the same.
        return prefs.getString("name", "Not Available");
    }

    public String getNewMobileNo() {
        return prefs.getString("NewMobileNo", "");
    }

    public String getNotificationLoadPostId() {
        // Defaults to "0" rather than empty, so a caller that parses it as an integer gets 0 when
        // nothing is stored.
        return prefs.getString("NotificationLoadPostId", "0");
    }

    public String getNumber() {
        return prefs.getString("number", "Not Available");
    }

    public String getOtp() {
        return prefs.getString("Otp", "");
    }

    public String getOrderId() {
        // The order, package and EWayBillUserId getters default to null, unlike most String
        // getters here, so callers must check for null.
        return prefs.getString("orderId", null);
    }

    public String getPackageCredit() {
        return prefs.getString("PackageCredit", null);
    }

    public String getPackageExpiryDate() {
        return prefs.getString("PackageExpiryDate", null);
    }

    public String getPackageName() {
        return prefs.getString("PackageName", null);
    }

    public int getAreaId() {
        return prefs.getInt("AreaId", 0);
    }

    public String getPassword() {
        return prefs.getString("Password", "");
    }

    public int getCityId() {
        return prefs.getInt("CityId", 0);
    }

    public int getPlantId() {
        return prefs.getInt("PlantId", 0);
    }

    public int getDistrictId() {
        return prefs.getInt("DistrictId", 0);
    }

    public String getPlantName() {
        return prefs.getString("PlantName", "");
    }

    public int getAddressId() {
        return prefs.getInt("AddressId", 0);
    }

    public String getPlantPersonName() {
        return prefs.getString("PlantPersonName", "");
    }

    public String getAddressLine1() {
        return prefs.getString("AddressLine1", "");
    }

    public String getPostingId() {
        return prefs.getString("PostingId", "");
    }

    public String getAddressLine2() {
        return prefs.getString("AddressLine2", "");
    }

    public Set<String> getPrefTransportersList() {
        // The default is a one-element set holding an empty string, not an empty set.
        // SharedPreferences requires that the returned set not be modified.
        return prefs.getStringSet("prefTransportersList", Collections.singleton(""));
    }

    public int getStateId() {
        return prefs.getInt("StateId", 0);
    }

    public boolean getStatus() {
        return prefs.getBoolean("Status", false);
    }

    public int getBrokerId() {
        return prefs.getInt("BrokerId", 0);
    }

    public String getSubLoginId() {
        return prefs.getString("SubLoginId", "");
    }

    public String getMobileNumber() {
        return prefs.getString("MobileNumber", "");
    }

    public String getTempLoginId() {
        // Defaults to "0", like getNotificationLoadPostId.
        return prefs.getString("TempLoginId", "0");
    }
    public String getBusinessName() {
        return prefs.getString("BusinessName", "");
    }

    public String getTempMobileNumber() {
        return prefs.getString("TempMobileNumber", "");
    }

    public int getCityIdOther() {
        // Reads the same "CityId" key as getCityId.
        return prefs.getInt("CityId", 0);
    }

    public String getTruckId() {
        return prefs.getString("truckId", "");
    }

    public String getCityName() {
        return prefs.getString("CityName", "");
    }

    public int getTruckTypeId() {
        return prefs.getInt("truckTypeId", 0);
    }

    public String getContactName() {
        return prefs.getString("ContactName", "");
    }

    public String getUserId() {
        return prefs.getString("UserID", "");
    }

    public String getContactTypeId() {
        return prefs.getString("ContactTypeId", "");
    }

    public String getVehicleNoAlt() {
        // Reads the "vehicleNo" key, separate from the "VehicleNo" key read by getVehicleNo.
        return prefs.getString("vehicleNo", "");
    }

    public String getDescription() {
        return prefs.getString("Description", "");
    }

    public String getVehicleNo() {
        return prefs.getString("VehicleNo", "");
    }

    public String getDeviceName() {
        return prefs.getString("DeviceName", "");
    }

    public int getWeightId() {
        return prefs.getInt("weightId", 0);
    }

    public String getDriverNo() {
        return prefs.getString("DriverNo", "");
    }

    public String getEWayBillUserId() {
        return prefs.getString("EWayBillUserId", null);
    }

    public String getEmail() {
        return prefs.getString("Email", "");
    }

    public String getEmailId() {
        return prefs.getString("EmailId", "");
    }

    public String getFullName() {
        return prefs.getString("FullName", "");
    }

    public Boolean getGpsStatus() {
        return prefs.getBoolean("gpsStatus", false);
    }

    public Boolean getHasLoggedIn() {
        return prefs.getBoolean("hasLoggedIn", false);
    }

    public String getImageUrl() {
        return prefs.getString("ImageURL", "");
    }

    public Boolean getIsFirstTimeUser() {
        // False when never set, so a fresh install reads as not first-time until
        // setIsFirstTimeUser(true) runs.
        return prefs.getBoolean("isFirstTimeUser", false);
    }

}
