/*
 * Holds the server base addresses, and the endpoint strings built from them, as compile-time
 * constants. Endpoints ending in "?" expect the caller to append a query string. Those ending in
 * "=" expect a bare value such as a member id, and the rest are used as they stand.
 */
package com.dornevia.digitalservices.constants;

/**
 * ---------- Api URLs ------------
 */

public class API_URLs
{

    public static final String api_rootUtl= "https://api.members-portal.example/api/Masters/";

    public static final String rootUrl="https://members-portal.example/android.asmx/";

    public static final String baseUrl = "https://members-portal.example/TempPdf/";

    public static final String paymentUrl = "https://members-portal.example/";

    /**
     * A fixed XML options string kept verbatim, with its attribute values written in as literals.
     */
    public static final String inputxml="<PidOptions ver=\"1.0\"> <Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" pidVer=\"2.0\" posh=\"UNKNOWN\" timeout=\"10000\"/>\"</PidOptions>";

    /**
     * Built on rootUrl, so these service methods share one host and path prefix.
     */
    public static final String drcDetails = rootUrl+"GetRDInstallmentDetail?";

    public static final String getSavingBalance = rootUrl+"GetSavingAccountBalance?MemberId=";

    public static final String LoanDetails = rootUrl+"GetLoanInstallmentDetail?";

    public static final String latefee = rootUrl+"GetLateFeesDetail?";

    public static final String profileUrl = rootUrl+"GetMemberDetails?id=";

    public static final String paymentType = rootUrl+"FillPaymentType";

    public static final String paymentMode = rootUrl+"FillPaymode";

    public static final String banks = rootUrl+"FillBank";

    /**
     * These two are built on api_rootUtl rather than rootUrl, so they go to a different base
     * address.
     */
    public static final String updateMemberProfile = api_rootUtl+"UpdateMemberProfile?";

    public static final String kycRegistration = api_rootUtl+"SubmitUserRegistration?";

}
