/*
 * Holds a long list of public static strings, each set once, when the class is first initialized,
 * by calling the native method of the same name, so the values come from native code rather than
 * from Java source. The JVM runs these initializers in textual order, top to bottom, on whichever
 * thread first touches the class, and the rest of the app then reads the fields directly. The
 * class has no instance members and no state besides these fields. One native method that cannot
 * be linked fails the whole initialization, not just its own field.
 */
package in.EvriVio.FreightIndia;

/**
 * Nothing here is final, so no field is a compile-time constant: every reader reads the live
 * field, and an assignment from anywhere in the app changes what all later readers see. Such
 * writes are plain, not volatile, so another thread is not guaranteed to see them without other
 * synchronization; only the values set during class initialization are published to all threads by
 * the JVM.
 */
public class ConfigForAPIURL {


    /**
     * First initializer, so its native call runs first; if no native implementation can be linked,
     * UnsatisfiedLinkError propagates from here unwrapped (it is an Error, so the JVM does not
     * wrap it in ExceptionInInitializerError), the class is marked erroneous, and every later use
     * of it throws NoClassDefFoundError.
     */
    public static String liveUrlKey = liveUrlKey();

    /**
     * Java keeps fields and methods in separate namespaces, so liveUrlKey with parentheses calls
     * this method and without them reads the field; calling the method again goes back into native
     * code, while the field holds only the result from class initialization.
     */
    public native static String liveUrlKey();


    /**
     * The field stores whatever the native call returned, null included; nothing here checks the
     * value, so a null reaches every reader unchanged and, for example, string concatenation would
     * turn it into the text null.
     */
    public static String encryptionKey = encryptionKey();

    /**
     * When the binding relies on JNI name mangling, the native symbol is built from the package,
     * class and method names, so renaming this method, the class or the package breaks the link
     * unless the native side is renamed to match.
     */
    public native static String encryptionKey();


    /**
     * From here on every entry follows the same pattern, a field assigned from its same-named
     * native method, so a new entry needs both lines plus a native implementation; a declaration
     * without the native function still compiles but fails at class initialization and takes every
     * other field down with it.
     */
    public static String acceptedLoadPostFreightsForTransporter = acceptedLoadPostFreightsForTransporter();
    public native static String acceptedLoadPostFreightsForTransporter();

    /**
     * Order matters only if an initializer reads another field: one placed above the field it
     * reads would see null, because later static fields still hold their default value while
     * earlier initializers run.
     */
    public static String materials = materials();
    public native static String materials();

    public static String weights = weights();
    public native static String weights();

    /**
     * Each pair costs one JNI call during class initialization whether or not its value is ever
     * read, so the startup work grows with the list and all of it happens on the thread that first
     * touches the class.
     */
    public static String truckTypesByWeightId = truckTypesByWeightId();
    public native static String truckTypesByWeightId();

    public static String allAssignTransporterByLoginId = allAssignTransporterByLoginId();
    public native static String allAssignTransporterByLoginId();

    public static String addFreightDetailForCustomer = addFreightDetailForCustomer();
    public native static String addFreightDetailForCustomer();

    public static String addFvtLoadingUnloading = addFvtLoadingUnloading();
    public native static String addFvtLoadingUnloading();

    /**
     * Values live only in memory for the life of the loaded class; in a new process every native
     * call runs again, and any value other code assigned to these fields in the previous process
     * is gone.
     */
    public static String openLoadPosts = openLoadPosts();
    public native static String openLoadPosts();

    public static String addTruckForPOByVendor = addTruckForPOByVendor();
    public native static String addTruckForPOByVendor();

    public static String truckDetailByTruckNo = truckDetailByTruckNo();
    public native static String truckDetailByTruckNo();

    public static String truckTypesByMaterialIdAndWeightId = truckTypesByMaterialIdAndWeightId();
    public native static String truckTypesByMaterialIdAndWeightId();

    public static String allReferCodeByLoginId = allReferCodeByLoginId();
    public native static String allReferCodeByLoginId();

    public static String driverExistByMobileAndTruckNo = driverExistByMobileAndTruckNo();
    public native static String driverExistByMobileAndTruckNo();

    public static String driverDetailsByMobileAndTruckNo = driverDetailsByMobileAndTruckNo();
    public native static String driverDetailsByMobileAndTruckNo();

    public static String updateTrackingStatus = updateTrackingStatus();
    public native static String updateTrackingStatus();

    public static String updateLatestStatus = updateLatestStatus();
    public native static String updateLatestStatus();


    public static String consentCheckByMobileNo = consentCheckByMobileNo();
    public native static String consentCheckByMobileNo();

    public static String updateFvtLoadingUnloading = updateFvtLoadingUnloading();
    public native static String updateFvtLoadingUnloading();

    public static String packageType = packageType();
    public native static String packageType();

    public static String packageRequestByUser = packageRequestByUser();
    public native static String packageRequestByUser();

    public static String loadingPointDetails = loadingPointDetails();
    public native static String loadingPointDetails();

    public static String loadingDelete = loadingDelete();
    public native static String loadingDelete();

    public static String allAreasLoading = allAreasLoading();
    public native static String allAreasLoading();

    public static String addLoadingPoint = addLoadingPoint();
    public native static String addLoadingPoint();

    public static String updateLoadingPoint = updateLoadingPoint();
    public native static String updateLoadingPoint();

    public static String unloadingPointDetails = unloadingPointDetails();
    public native static String unloadingPointDetails();

    public static String unLoadingDelete = unLoadingDelete();
    public native static String unLoadingDelete();

    public static String addUnLoadingDetail = addUnLoadingDetail();
    public native static String addUnLoadingDetail();

    public static String updateUnLoadingDetail = updateUnLoadingDetail();
    public native static String updateUnLoadingDetail();

    /**
     * Distinct from driverCurrentLocationByMobileAndVehicleNo further down: the two names differ
     * only by And, and each field is bound to its own native method, so the two can hold different
     * values and callers must pick by the exact name.
     */
    public static String driverCurrentLocationByMobileVehicleNo = driverCurrentLocationByMobileVehicleNo();
    public native static String driverCurrentLocationByMobileVehicleNo();

    public static String shareTruckLocationById = shareTruckLocationById();
    public native static String shareTruckLocationById();

    public static String viewTransporterByLoadPostId = viewTransporterByLoadPostId();
    public native static String viewTransporterByLoadPostId();

    /**
     * Starts with a capital letter unlike its neighbours; Java and JNI both treat names
     * case-sensitively, so every reference and the native function name must match it exactly.
     */
    public static String ViewAllQuotationDetailsByLoadPostID = ViewAllQuotationDetailsByLoadPostID();
    public native static String ViewAllQuotationDetailsByLoadPostID();

    public static String addDocumentAndTripReport = addDocumentAndTripReport();
    public native static String addDocumentAndTripReport();

    public static String quantity = quantity();
    public native static String quantity();

    public static String allTripDetailsByPOId = allTripDetailsByPOId();
    public native static String allTripDetailsByPOId();

    public static String updateWeightValue = updateWeightValue();
    public native static String updateWeightValue();

    public static String allMaterialByFreightId = allMaterialByFreightId();
    public native static String allMaterialByFreightId();

    public static String removeMappingMaterialFreight = removeMappingMaterialFreight();
    public native static String removeMappingMaterialFreight();

    public static String viewTripDetail = viewTripDetail();
    public native static String viewTripDetail();

    public static String showLastLocations = showLastLocations();
    public native static String showLastLocations();

    public static String locationStringCreation = locationStringCreation();
    public native static String locationStringCreation();

    public static String allPreferredTransporterByFreightId = allPreferredTransporterByFreightId();
    public native static String allPreferredTransporterByFreightId();

    public static String userUploadDocument = userUploadDocument();
    public native static String userUploadDocument();

    public static String getAllDocumentsByLoginId = getAllDocumentsByLoginId();
    public native static String getAllDocumentsByLoginId();

    public static String deleteDocument = deleteDocument();
    public native static String deleteDocument();

    public static String loadPostsOfAcceptedQuotationsByLoginId = loadPostsOfAcceptedQuotationsByLoginId();
    public native static String loadPostsOfAcceptedQuotationsByLoginId();

    public static String truckTypes = truckTypes();
    public native static String truckTypes();

    /**
     * One of three entries sharing the prefix addTruckForLoadPostQuotation, with the Special and
     * SpecialCustomer variants further down; each reads its own native method.
     */
    public static String addTruckForLoadPostQuotation = addTruckForLoadPostQuotation();
    public native static String addTruckForLoadPostQuotation();

    public static String truckForLoadPostQuotation = truckForLoadPostQuotation();
    public native static String truckForLoadPostQuotation();

    public static String saveAssignTransporter = saveAssignTransporter();
    public native static String saveAssignTransporter();

    public static String validateTask = validateTask();
    public native static String validateTask();

    public static String customerAllAssignTransporterByLoginId = customerAllAssignTransporterByLoginId();
    public native static String customerAllAssignTransporterByLoginId();

    public static String assignTransporterDeleteByTransporterId = assignTransporterDeleteByTransporterId();
    public native static String assignTransporterDeleteByTransporterId();

    public static String bookingHistoryByLoginId = bookingHistoryByLoginId();
    public native static String bookingHistoryByLoginId();

    public static String truckStatus = truckStatus();
    public native static String truckStatus();

    public static String addBrokerDetails = addBrokerDetails();
    public native static String addBrokerDetails();

    public static String allBrokerDetailsForDisplay = allBrokerDetailsForDisplay();
    public native static String allBrokerDetailsForDisplay();

    public static String removeBrokerDetails = removeBrokerDetails();
    public native static String removeBrokerDetails();

    public static String allContactTypeForBrokerDetails = allContactTypeForBrokerDetails();
    public native static String allContactTypeForBrokerDetails();

    public static String changePassword = changePassword();
    public native static String changePassword();

    public static String inquiryMessageCategories = inquiryMessageCategories();
    public native static String inquiryMessageCategories();

    public static String saveInquiry = saveInquiry();
    public native static String saveInquiry();

    public static String images = images();
    public native static String images();

    public static String customerProfileByLoginId = customerProfileByLoginId();
    public native static String customerProfileByLoginId();

    public static String customerSaveGeneralInformation = customerSaveGeneralInformation();
    public native static String customerSaveGeneralInformation();

    public static String customerSaveAddressInformation = customerSaveAddressInformation();
    public native static String customerSaveAddressInformation();

    public static String billingPrefTrans = billingPrefTrans();
    public native static String billingPrefTrans();

    public static String states = states();
    public native static String states();

    /**
     * Separate from the plain districts entry below; each has its own native call, so one cannot
     * stand in for the other.
     */
    public static String districtsByStateId = districtsByStateId();
    public native static String districtsByStateId();

    public static String citiesByDistrictId = citiesByDistrictId();
    public native static String citiesByDistrictId();

    public static String areasByCityId = areasByCityId();
    public native static String areasByCityId();

    public static String addCustomer = addCustomer();
    public native static String addCustomer();

    public static String checkUserNameExist = checkUserNameExist();
    public native static String checkUserNameExist();

    /**
     * Capitalized like ViewAllQuotationDetailsByLoadPostID, unlike checkUserNameExist just above;
     * references must keep this exact case.
     */
    public static String CheckEmailExist = CheckEmailExist();
    public native static String CheckEmailExist();

    public static String referCodeExist = referCodeExist();
    public native static String referCodeExist();

    public static String preferredMaterials = preferredMaterials();
    public native static String preferredMaterials();

    public static String addLoadPost = addLoadPost();
    public native static String addLoadPost();

    public static String addLoadPostPaymentType = addLoadPostPaymentType();
    public native static String addLoadPostPaymentType();

    public static String viewSpecialCustomerAndBillingPref = viewSpecialCustomerAndBillingPref();
    public native static String viewSpecialCustomerAndBillingPref();

    public static String allFvtPointDetails = allFvtPointDetails();
    public native static String allFvtPointDetails();

    public static String addPrefTransporterShowData = addPrefTransporterShowData();
    public native static String addPrefTransporterShowData();

    public static String referCodeByLoginId = referCodeByLoginId();
    public native static String referCodeByLoginId();

    public static String referCodeUpdated = referCodeUpdated();
    public native static String referCodeUpdated();

    public static String addTransporterAddressInformation = addTransporterAddressInformation();
    public native static String addTransporterAddressInformation();

    public static String multipleAddressByLoginId = multipleAddressByLoginId();
    public native static String multipleAddressByLoginId();

    public static String removeTransporterAddressInformation = removeTransporterAddressInformation();
    public native static String removeTransporterAddressInformation();

    public static String customerAllFreight = customerAllFreight();
    public native static String customerAllFreight();

    public static String removeTruckTypeFreight = removeTruckTypeFreight();
    public native static String removeTruckTypeFreight();

    public static String checkPendingPackage = checkPendingPackage();
    public native static String checkPendingPackage();

    public static String checkPackageStatus = checkPackageStatus();
    public native static String checkPackageStatus();

    public static String addVendorPlant = addVendorPlant();
    public native static String addVendorPlant();

    public static String vendorPlantDataByLoginId = vendorPlantDataByLoginId();
    public native static String vendorPlantDataByLoginId();

    public static String removeVendorPlantByPlantId = removeVendorPlantByPlantId();
    public native static String removeVendorPlantByPlantId();

    public static String districts = districts();
    public native static String districts();

    public static String manageTruck = manageTruck();
    public native static String manageTruck();

    public static String deleteTruck = deleteTruck();
    public native static String deleteTruck();

    public static String addTruck = addTruck();
    public native static String addTruck();

    public static String allFilteredDocumentsByLoginId = allFilteredDocumentsByLoginId();
    public native static String allFilteredDocumentsByLoginId();

    public static String myBookingByLoginId = myBookingByLoginId();
    public native static String myBookingByLoginId();

    public static String addPurchaseOrder = addPurchaseOrder();
    public native static String addPurchaseOrder();

    public static String plantDataByLoginId = plantDataByLoginId();
    public native static String plantDataByLoginId();

    public static String vendorPlantDataByPlantId = vendorPlantDataByPlantId();
    public native static String vendorPlantDataByPlantId();

    public static String vendorPurchaseOrderByLoginId = vendorPurchaseOrderByLoginId();
    public native static String vendorPurchaseOrderByLoginId();

    /**
     * Referenced by this exact spelling; renaming it means changing every reader in Java and the
     * native function name together, or linking fails at class initialization.
     */
    public static String loadPostAutoFillDeatail = loadPostAutoFillDeatail();
    public native static String loadPostAutoFillDeatail();

    public static String loadPostsByLoginId = loadPostsByLoginId();
    public native static String loadPostsByLoginId();

    public static String reOpenCancelledLoadPost = reOpenCancelledLoadPost();
    public native static String reOpenCancelledLoadPost();

    public static String acceptedLoadPostFreightsForCustomer = acceptedLoadPostFreightsForCustomer();
    public native static String acceptedLoadPostFreightsForCustomer();

    public static String superTransporterByLoadPostId = superTransporterByLoadPostId();
    public native static String superTransporterByLoadPostId();

    public static String acceptQuotation = acceptQuotation();
    public native static String acceptQuotation();

    public static String truckForLoadPostQuotationByLoadPostId = truckForLoadPostQuotationByLoadPostId();
    public native static String truckForLoadPostQuotationByLoadPostId();


    public static String lastTrackingStatus = lastTrackingStatus();
    public native static String lastTrackingStatus();

    public static String openLastLoadPosts = openLastLoadPosts();
    public native static String openLastLoadPosts();

    public static String authorisedUser = authorisedUser();
    public native static String authorisedUser();

    public static String loadPostsOfSubmittedQuotationsByLoginId = loadPostsOfSubmittedQuotationsByLoginId();
    public native static String loadPostsOfSubmittedQuotationsByLoginId();

    public static String saveLoadPostQuotationByTransporter = saveLoadPostQuotationByTransporter();
    public native static String saveLoadPostQuotationByTransporter();

    public static String transporterProfileByLoginId = transporterProfileByLoginId();
    public native static String transporterProfileByLoginId();

    public static String transporterSaveGeneralInformation = transporterSaveGeneralInformation();
    public native static String transporterSaveGeneralInformation();

    public static String transporterSaveTransportInformation = transporterSaveTransportInformation();
    public native static String transporterSaveTransportInformation();

    public static String checkPANNoExist = checkPANNoExist();
    public native static String checkPANNoExist();

    public static String transporterSaveAddressInformation = transporterSaveAddressInformation();
    public native static String transporterSaveAddressInformation();

    public static String updateTransporterCategory = updateTransporterCategory();
    public native static String updateTransporterCategory();

    public static String transportAssociationUnion = transportAssociationUnion();
    public native static String transportAssociationUnion();

    public static String addTransporter = addTransporter();
    public native static String addTransporter();

    public static String loadPostsOfReceivedTrucksByLoginId = loadPostsOfReceivedTrucksByLoginId();
    public native static String loadPostsOfReceivedTrucksByLoginId();

    public static String consentCheckByLoginId = consentCheckByLoginId();
    public native static String consentCheckByLoginId();

    public static String accessTokenCheck = accessTokenCheck();
    public native static String accessTokenCheck();

    public static String locationAPI = locationAPI();
    public native static String locationAPI();

    public static String removeConsentUser = removeConsentUser();
    public native static String removeConsentUser();

    public static String checkUserIsL1 = checkUserIsL1();
    public native static String checkUserIsL1();

    public static String transporterViewLoadDetails = transporterViewLoadDetails();
    public native static String transporterViewLoadDetails();

    public static String sendSmsAgainstLoadPost = sendSmsAgainstLoadPost();
    public native static String sendSmsAgainstLoadPost();

    public static String loadPostQuotationsByTransporterIdAndLoadPostId = loadPostQuotationsByTransporterIdAndLoadPostId();
    public native static String loadPostQuotationsByTransporterIdAndLoadPostId();

    public static String userBasicDetails = userBasicDetails();
    public native static String userBasicDetails();

    public static String sendForgotPassword = sendForgotPassword();
    public native static String sendForgotPassword();


    /**
     * Its value comes from a different native method than addTruckForLoadPostQuotation and
     * addTruckForLoadPostQuotationSpecialCustomer, so sharing a prefix says nothing about sharing
     * a value.
     */
    public static String addTruckForLoadPostQuotationSpecial = addTruckForLoadPostQuotationSpecial();
    public native static String addTruckForLoadPostQuotationSpecial();

    public static String addTruckForLoadPostQuotationSpecialCustomer = addTruckForLoadPostQuotationSpecialCustomer();
    public native static String addTruckForLoadPostQuotationSpecialCustomer();

    public static String addTruckDocuments = addTruckDocuments();
    public native static String addTruckDocuments();

    public static String loadPostsByLoginIdByTruck = loadPostsByLoginIdByTruck();
    public native static String loadPostsByLoginIdByTruck();

    public static String saveExpectedFreight = saveExpectedFreight();
    public native static String saveExpectedFreight();


    public static String isPinCodeExistPincode = isPinCodeExistPincode();
    public native static String isPinCodeExistPincode();

    public static String clockTimeForLoadPost = clockTimeForLoadPost();
    public native static String clockTimeForLoadPost();

    public static String addTruckPost = addTruckPost();
    public native static String addTruckPost();

    public static String weightsByTruckTypeId = weightsByTruckTypeId();
    public native static String weightsByTruckTypeId();


    public static String allTruckAssignAgainstLoadpost = allTruckAssignAgainstLoadpost();
    public native static String allTruckAssignAgainstLoadpost();

    public static String trackStatusById = trackStatusById();
    public native static String trackStatusById();

    public static String pointNameByPoint = pointNameByPoint();
    public native static String pointNameByPoint();

    public static String allDocuments = allDocuments();
    public native static String allDocuments();

    /**
     * The And variant; see driverCurrentLocationByMobileVehicleNo above for the similarly named
     * field bound to a different native method.
     */
    public static String driverCurrentLocationByMobileAndVehicleNo = driverCurrentLocationByMobileAndVehicleNo();
    public native static String driverCurrentLocationByMobileAndVehicleNo();

    public static String loadPostsPaymentType = loadPostsPaymentType();
    public native static String loadPostsPaymentType();

    public static String eWayDetailsFetchFromDB = eWayDetailsFetchFromDB();
    public native static String eWayDetailsFetchFromDB();

    public static String youTubeApiKey = youTubeApiKey();
    public native static String youTubeApiKey();

    public static String eWayBillManuallyExtended = eWayBillManuallyExtended();
    public native static String eWayBillManuallyExtended();

    public static String stopEWayBill = stopEWayBill();
    public native static String stopEWayBill();

    public static String isKYCVerified = isKYCVerified();
    public native static String isKYCVerified();

    public static String eWayBillCount = eWayBillCount();
    public native static String eWayBillCount();

    public static String individualEWayBillCount = individualEWayBillCount();
    public native static String individualEWayBillCount();

    public static String isEWayCredentialsExist = isEWayCredentialsExist();
    public native static String isEWayCredentialsExist();

    public static String eWayDetailsByEwayBillNo = eWayDetailsByEwayBillNo();
    public native static String eWayDetailsByEwayBillNo();

    // Start EaseBuzz Wallet Codes

    public static String requestById = requestById();
    /**
     * The heading comment above only groups the entries that follow; they are initialized in the
     * same single pass as all the earlier fields, not separately or lazily.
     */
    public native static String requestById();

    public static String addAutoPaymentId = addAutoPaymentId();
    public native static String addAutoPaymentId();

    public static String saveOnlinePayment = saveOnlinePayment();
    public native static String saveOnlinePayment();

    public static String transactionDetailsByLoginId = transactionDetailsByLoginId();
    public native static String transactionDetailsByLoginId();

    public static String addWalletRechargeRequest = addWalletRechargeRequest();
    public native static String addWalletRechargeRequest();

    public static String allWalletRechargeRequest = allWalletRechargeRequest();
    public native static String allWalletRechargeRequest();

    public static String walletBalanceByLoginId = walletBalanceByLoginId();
    public native static String walletBalanceByLoginId();

    public static String rechargeStatusUpdate = rechargeStatusUpdate();
    public native static String rechargeStatusUpdate();

    /**
     * The capitalization differs between easebuzzServerPath here and transactionEaseBuzzServerPath
     * below, and references must use each exact form.
     */
    public static String easebuzzServerPath = easebuzzServerPath();
    public native static String easebuzzServerPath();

    public static String transactionEaseBuzzServerPath = transactionEaseBuzzServerPath();
    public native static String transactionEaseBuzzServerPath();

    /**
     * Like every other field here, easebuzzSalt and easebuzzKey below are public and non-final, so
     * any class in the app can read or reassign them.
     */
    public static String easebuzzSalt = easebuzzSalt();
    public native static String easebuzzSalt();

    public static String easebuzzKey = easebuzzKey();
    public native static String easebuzzKey();
    /**
     * Follows the previous pair with no blank line, but it is an ordinary independent entry;
     * layout has no effect on initialization order beyond its textual position.
     */
    public static String updateExpiryDateByPackageId = updateExpiryDateByPackageId();
    public native static String updateExpiryDateByPackageId();

    public static String payMode = payMode();
    public native static String payMode();

    public static String updateEmail = updateEmail();
    public native static String updateEmail();

    public static String fastagDetailsByVehicleNumber = fastagDetailsByVehicleNumber();
    public native static String fastagDetailsByVehicleNumber();

    public static String sarathiDetails = sarathiDetails();
    public native static String sarathiDetails();

    public static String vahaanDetailsByDocumentNumber = vahaanDetailsByDocumentNumber();
    public native static String vahaanDetailsByDocumentNumber();

    public static String updateVehicleByEWayBill = updateVehicleByEWayBill();
    public native static String updateVehicleByEWayBill();

    public static String gstNumberByLoginId = gstNumberByLoginId();
    public native static String gstNumberByLoginId();

    public static String registerCompany = registerCompany();
    public native static String registerCompany();

    public static String eWayBillCompanyDetailsByLoginId = eWayBillCompanyDetailsByLoginId();
    public native static String eWayBillCompanyDetailsByLoginId();

    public static String companyExpiryDetailByLoginId = companyExpiryDetailByLoginId();
    public native static String companyExpiryDetailByLoginId();

    /**
     * Last initializer to run: the first access to any field in this class returns only after this
     * native call completes, since class initialization ends here.
     */
    public static String multipleCompanyRegisterForUser = multipleCompanyRegisterForUser();
    public native static String multipleCompanyRegisterForUser();

}
