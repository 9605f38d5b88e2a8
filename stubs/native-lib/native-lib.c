/*
 * Stand-in for the app's native library "native-lib" (System.loadLibrary("native-lib")).
 * It is not the product's library: each ConfigForAPIURL native returns a value of this
 * machine's settings, so that the app talks to the API stand-in (stubs/api-server).
 *
 *   liveUrlKey            the API base address: system property api.base.url, else the
 *                         environment variable API_BASE_URL, else http://127.0.0.1:8089/
 *   every endpoint        that base address followed by the method's own name
 *   encryptionKey         api.encryption.key / API_ENCRYPTION_KEY, else a made-up test key
 *   payment and other keys  made-up values from settings (payment.* / PAYMENT_*), never real ones
 *
 * Built by the Maven build (tools/android-prepare.sh) with gcc and the JDK's JNI headers.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The value of a Java system property, else of an environment variable, else the fallback. */
static void setting(JNIEnv *env, const char *property, const char *variable, const char *fallback,
                    char *out, size_t size) {
    const char *value = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, property);
    jstring result = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if (result != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, result, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, result, chars);
        return;
    }
    value = getenv(variable);
    snprintf(out, size, "%s", value != NULL && *value ? value : fallback);
}

static jstring base_url(JNIEnv *env, const char *suffix) {
    char base[1024], url[2048];
    setting(env, "api.base.url", "API_BASE_URL", "http://127.0.0.1:8089/", base, sizeof base);
    snprintf(url, sizeof url, "%s%s", base, suffix);
    return (*env)->NewStringUTF(env, url);
}

static jstring value_of(JNIEnv *env, const char *property, const char *variable, const char *fallback) {
    char value[1024];
    setting(env, property, variable, fallback, value, sizeof value);
    return (*env)->NewStringUTF(env, value);
}

#define NATIVE(name) JNIEXPORT jstring JNICALL Java_in_EvriVio_FreightIndia_ConfigForAPIURL_##name(JNIEnv *env, jclass type)
#define ENDPOINT(name) NATIVE(name) { return base_url(env, #name); }

NATIVE(liveUrlKey) { return base_url(env, ""); }
NATIVE(encryptionKey) { return value_of(env, "api.encryption.key", "API_ENCRYPTION_KEY", "0123456789abcdef"); }
NATIVE(youTubeApiKey) { return value_of(env, "youtube.api.key", "YOUTUBE_API_KEY", "test-youtube-key"); }
NATIVE(requestById) { return value_of(env, "payment.request.by.id", "PAYMENT_REQUEST_BY_ID", "7"); }
NATIVE(easebuzzKey) { return value_of(env, "payment.key", "PAYMENT_KEY", "TESTKEY000"); }
NATIVE(easebuzzSalt) { return value_of(env, "payment.salt", "PAYMENT_SALT", "TESTSALT000"); }
NATIVE(payMode) { return value_of(env, "payment.mode", "PAYMENT_MODE", "test"); }

ENDPOINT(acceptedLoadPostFreightsForTransporter)
ENDPOINT(materials)
ENDPOINT(weights)
ENDPOINT(truckTypesByWeightId)
ENDPOINT(allAssignTransporterByLoginId)
ENDPOINT(addFreightDetailForCustomer)
ENDPOINT(addFvtLoadingUnloading)
ENDPOINT(openLoadPosts)
ENDPOINT(addTruckForPOByVendor)
ENDPOINT(truckDetailByTruckNo)
ENDPOINT(truckTypesByMaterialIdAndWeightId)
ENDPOINT(allReferCodeByLoginId)
ENDPOINT(driverExistByMobileAndTruckNo)
ENDPOINT(driverDetailsByMobileAndTruckNo)
ENDPOINT(updateTrackingStatus)
ENDPOINT(updateLatestStatus)
ENDPOINT(consentCheckByMobileNo)
ENDPOINT(updateFvtLoadingUnloading)
ENDPOINT(packageType)
ENDPOINT(packageRequestByUser)
ENDPOINT(loadingPointDetails)
ENDPOINT(loadingDelete)
ENDPOINT(allAreasLoading)
ENDPOINT(addLoadingPoint)
ENDPOINT(updateLoadingPoint)
ENDPOINT(unloadingPointDetails)
ENDPOINT(unLoadingDelete)
ENDPOINT(addUnLoadingDetail)
ENDPOINT(updateUnLoadingDetail)
ENDPOINT(driverCurrentLocationByMobileVehicleNo)
ENDPOINT(shareTruckLocationById)
ENDPOINT(viewTransporterByLoadPostId)
ENDPOINT(ViewAllQuotationDetailsByLoadPostID)
ENDPOINT(addDocumentAndTripReport)
ENDPOINT(quantity)
ENDPOINT(allTripDetailsByPOId)
ENDPOINT(updateWeightValue)
ENDPOINT(allMaterialByFreightId)
ENDPOINT(removeMappingMaterialFreight)
ENDPOINT(viewTripDetail)
ENDPOINT(showLastLocations)
ENDPOINT(locationStringCreation)
ENDPOINT(allPreferredTransporterByFreightId)
ENDPOINT(userUploadDocument)
ENDPOINT(getAllDocumentsByLoginId)
ENDPOINT(deleteDocument)
ENDPOINT(loadPostsOfAcceptedQuotationsByLoginId)
ENDPOINT(truckTypes)
ENDPOINT(addTruckForLoadPostQuotation)
ENDPOINT(truckForLoadPostQuotation)
ENDPOINT(saveAssignTransporter)
ENDPOINT(validateTask)
ENDPOINT(customerAllAssignTransporterByLoginId)
ENDPOINT(assignTransporterDeleteByTransporterId)
ENDPOINT(bookingHistoryByLoginId)
ENDPOINT(truckStatus)
ENDPOINT(addBrokerDetails)
ENDPOINT(allBrokerDetailsForDisplay)
ENDPOINT(removeBrokerDetails)
ENDPOINT(allContactTypeForBrokerDetails)
ENDPOINT(changePassword)
ENDPOINT(inquiryMessageCategories)
ENDPOINT(saveInquiry)
/* A path, not an endpoint: the app appends it to liveUrlKey for the default profile picture. */
NATIVE(images) { return (*env)->NewStringUTF(env, "images/default-profile.png"); }
ENDPOINT(customerProfileByLoginId)
ENDPOINT(customerSaveGeneralInformation)
ENDPOINT(customerSaveAddressInformation)
ENDPOINT(billingPrefTrans)
ENDPOINT(states)
ENDPOINT(districtsByStateId)
ENDPOINT(citiesByDistrictId)
ENDPOINT(areasByCityId)
ENDPOINT(addCustomer)
ENDPOINT(checkUserNameExist)
ENDPOINT(CheckEmailExist)
ENDPOINT(referCodeExist)
ENDPOINT(preferredMaterials)
ENDPOINT(addLoadPost)
ENDPOINT(addLoadPostPaymentType)
ENDPOINT(viewSpecialCustomerAndBillingPref)
ENDPOINT(allFvtPointDetails)
ENDPOINT(addPrefTransporterShowData)
ENDPOINT(referCodeByLoginId)
ENDPOINT(referCodeUpdated)
ENDPOINT(addTransporterAddressInformation)
ENDPOINT(multipleAddressByLoginId)
ENDPOINT(removeTransporterAddressInformation)
ENDPOINT(customerAllFreight)
ENDPOINT(removeTruckTypeFreight)
ENDPOINT(checkPendingPackage)
ENDPOINT(checkPackageStatus)
ENDPOINT(addVendorPlant)
ENDPOINT(vendorPlantDataByLoginId)
ENDPOINT(removeVendorPlantByPlantId)
ENDPOINT(districts)
ENDPOINT(manageTruck)
ENDPOINT(deleteTruck)
ENDPOINT(addTruck)
ENDPOINT(allFilteredDocumentsByLoginId)
ENDPOINT(myBookingByLoginId)
ENDPOINT(addPurchaseOrder)
ENDPOINT(plantDataByLoginId)
ENDPOINT(vendorPlantDataByPlantId)
ENDPOINT(vendorPurchaseOrderByLoginId)
ENDPOINT(loadPostAutoFillDeatail)
ENDPOINT(loadPostsByLoginId)
ENDPOINT(reOpenCancelledLoadPost)
ENDPOINT(acceptedLoadPostFreightsForCustomer)
ENDPOINT(superTransporterByLoadPostId)
ENDPOINT(acceptQuotation)
ENDPOINT(truckForLoadPostQuotationByLoadPostId)
ENDPOINT(lastTrackingStatus)
ENDPOINT(openLastLoadPosts)
ENDPOINT(authorisedUser)
ENDPOINT(loadPostsOfSubmittedQuotationsByLoginId)
ENDPOINT(saveLoadPostQuotationByTransporter)
ENDPOINT(transporterProfileByLoginId)
ENDPOINT(transporterSaveGeneralInformation)
ENDPOINT(transporterSaveTransportInformation)
ENDPOINT(checkPANNoExist)
ENDPOINT(transporterSaveAddressInformation)
ENDPOINT(updateTransporterCategory)
ENDPOINT(transportAssociationUnion)
ENDPOINT(addTransporter)
ENDPOINT(loadPostsOfReceivedTrucksByLoginId)
ENDPOINT(consentCheckByLoginId)
ENDPOINT(accessTokenCheck)
ENDPOINT(locationAPI)
ENDPOINT(removeConsentUser)
ENDPOINT(checkUserIsL1)
ENDPOINT(transporterViewLoadDetails)
ENDPOINT(sendSmsAgainstLoadPost)
ENDPOINT(loadPostQuotationsByTransporterIdAndLoadPostId)
ENDPOINT(userBasicDetails)
ENDPOINT(sendForgotPassword)
ENDPOINT(addTruckForLoadPostQuotationSpecial)
ENDPOINT(addTruckForLoadPostQuotationSpecialCustomer)
ENDPOINT(addTruckDocuments)
ENDPOINT(loadPostsByLoginIdByTruck)
ENDPOINT(saveExpectedFreight)
ENDPOINT(isPinCodeExistPincode)
ENDPOINT(clockTimeForLoadPost)
ENDPOINT(addTruckPost)
ENDPOINT(weightsByTruckTypeId)
ENDPOINT(allTruckAssignAgainstLoadpost)
ENDPOINT(trackStatusById)
ENDPOINT(pointNameByPoint)
ENDPOINT(allDocuments)
ENDPOINT(driverCurrentLocationByMobileAndVehicleNo)
ENDPOINT(loadPostsPaymentType)
ENDPOINT(eWayDetailsFetchFromDB)
ENDPOINT(eWayBillManuallyExtended)
ENDPOINT(stopEWayBill)
ENDPOINT(isKYCVerified)
ENDPOINT(eWayBillCount)
ENDPOINT(individualEWayBillCount)
ENDPOINT(isEWayCredentialsExist)
ENDPOINT(eWayDetailsByEwayBillNo)
ENDPOINT(addAutoPaymentId)
ENDPOINT(saveOnlinePayment)
ENDPOINT(transactionDetailsByLoginId)
ENDPOINT(addWalletRechargeRequest)
ENDPOINT(allWalletRechargeRequest)
ENDPOINT(walletBalanceByLoginId)
ENDPOINT(rechargeStatusUpdate)
ENDPOINT(easebuzzServerPath)
ENDPOINT(transactionEaseBuzzServerPath)
ENDPOINT(updateExpiryDateByPackageId)
ENDPOINT(updateEmail)
ENDPOINT(fastagDetailsByVehicleNumber)
ENDPOINT(sarathiDetails)
ENDPOINT(vahaanDetailsByDocumentNumber)
ENDPOINT(updateVehicleByEWayBill)
ENDPOINT(gstNumberByLoginId)
ENDPOINT(registerCompany)
ENDPOINT(eWayBillCompanyDetailsByLoginId)
ENDPOINT(companyExpiryDetailByLoginId)
ENDPOINT(multipleCompanyRegisterForUser)
