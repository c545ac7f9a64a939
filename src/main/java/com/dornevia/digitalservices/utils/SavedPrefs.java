/*
 * Keeps the app's signed-in session and profile values in one SharedPreferences file, read and
 * written through static getter/setter pairs that each take a Context. Every accessor opens the
 * same named file through getSharedPreferences, so a value set anywhere is seen by every later
 * getter in the process, and clearPreferences wipes them all at once. Writes use apply, so the
 * in-memory value changes at once while the disk write runs in the background and no result is
 * reported back. Each key is held as one type (text, a boolean for the login flag, ints for the
 * KYC and login-as values) and must be read with that same type.
 */
package com.dornevia.digitalservices.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedPrefs {

    /**
     * Name of the preferences file on the device; changing it points every accessor at a new,
     * empty file, so values saved under the old name would no longer be read.
     */
    private static final String APP_NAME = "BANK" ;

    /**
     * These key strings are what is stored on disk; renaming one leaves the old value behind, and
     * the matching getter falls back to its default.
     */
    private static final String USER_ID = "user_id";
    private static final String PASSWORD = "password";

    private static final String MEMBER_ID = "member_id";

    private static final String MEMBER_NAME = "member_name";

    private static final String MEMBER_CODE = "member_code";
    private static final String MEMBER_PHONE = "member_phone";
    private static final String AEPS_APPROVED = "aeps_approved";
    private static final String BRANCH_ID = "branch_id";
    private static final String BRANCH_NAME = "branch_name";
    private static final String SAVING_ID = "saving_id";
    private static final String SAVING_AC = "saving_ac";
    private static final String CURRENT_BAL = "current_bal";

    private static final String LOGIN_STATUS = "login_status";

    private static final String CATEGORY_ID = "category_id";
    private static final String EMPLOYEE_ID = "employee_id";
    private static final String EMPLOYEE_NAME = "employee_name";
    private static final String EMPLOYEE_CODE = "employee_code";
    private static final String DESIGNATION = "designation";

    /**
     * The next three keys hold ints, not strings; reading one with getString throws
     * ClassCastException, as does reading a string key with getInt.
     */
    private static final String KYC_APPROVED = "kyc_approved";
    private static final String KYC_DONE = "kyc_done";
    private static final String LOGIN_AS = "login_as";
    private static final String AUTHENTICATE = "auth_name";
    private static final String PASSCODE = "pass_code";

    /**
     * Every accessor goes through here; Android caches one SharedPreferences instance per file
     * name within the process, so repeated calls are cheap and all share the same state.
     */
    private static SharedPreferences getSharedPreferences(Context ctx){
        return ctx.getSharedPreferences(APP_NAME,Context.MODE_PRIVATE);

    }

    /**
     * The getter and setter use the same key, so this returns whatever setFpsTransactionData last
     * wrote, until clearPreferences removes it.
     */
    public static String getFpsTransactionData(Context ctx){
        return getSharedPreferences(ctx).getString("","");
    }
    public static void setFpsTransactionData(Context ctx, String fpsTransactionData){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString("",fpsTransactionData);
        editor.apply();
    }

    /**
     * A missing key yields the empty string, so the result is never null for an unset or cleared
     * value.
     */
    public static String getUserId(Context ctx){
        return getSharedPreferences(ctx).getString(USER_ID,"");
    }

    /**
     * Passing null removes the key, after which getUserId returns the empty string again; because
     * of apply, a getter called right after sees the new value before it reaches disk.
     */
    public static void setUserId(Context ctx, String userId){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(USER_ID,userId);
        editor.apply();
    }

    public static String getPassword(Context ctx){
        return getSharedPreferences(ctx).getString(PASSWORD,"");
    }

    public static void setPassword(Context ctx, String password){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PASSWORD,password);
        editor.apply();
    }

    /**
     * WalletReportActivity reads this both to build its dashboard request URL and as the LoginId
     * header, so an empty value sends an empty member id.
     */
    public static String getMemberId(Context ctx){
        return getSharedPreferences(ctx).getString(MEMBER_ID,"");
    }

    public static void setMemberId(Context ctx, String MemberId){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(MEMBER_ID,MemberId);
        editor.apply();

    }

    public static String getMemberName(Context ctx){
        return getSharedPreferences(ctx).getString(MEMBER_NAME,"");
    }

    public static void setMemberName(Context ctx, String MemberName){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(MEMBER_NAME,MemberName);
        editor.apply();

    }

    public static String getMemberCode(Context ctx){
        return getSharedPreferences(ctx).getString(MEMBER_CODE,"");
    }

    public static void setMemberCode(Context ctx, String MemberCode){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(MEMBER_CODE,MemberCode);
        editor.apply();

    }

    public static String getMemberPhone(Context ctx){
        return getSharedPreferences(ctx).getString(MEMBER_PHONE,"");
    }

    public static void setMemberPhone(Context ctx, String MemberPhone){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(MEMBER_PHONE,MemberPhone);
        editor.apply();

    }

    public static String getAepsApproved(Context ctx){
        return getSharedPreferences(ctx).getString(AEPS_APPROVED,"");
    }

    public static void setAepsApproved(Context ctx, String AepsApprov){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(AEPS_APPROVED,AepsApprov);
        editor.apply();

    }

    public static String getBranchId(Context ctx){
        return getSharedPreferences(ctx).getString(BRANCH_ID,"");
    }

    public static void setBranchId(Context ctx, String BranchId){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(BRANCH_ID,BranchId);
        editor.apply();

    }

    public static String getSavingId(Context ctx){
        return getSharedPreferences(ctx).getString(SAVING_ID,"");
    }

    public static void setSavingId(Context ctx, String SavingId){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(SAVING_ID,SavingId);
        editor.apply();

    }

    public static String getSavingAc(Context ctx){
        return getSharedPreferences(ctx).getString(SAVING_AC,"");
    }

    public static void setSavingAc(Context ctx, String savingac){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(SAVING_AC,savingac);
        editor.apply();

    }

    public static String getBranchName(Context ctx){
        return getSharedPreferences(ctx).getString(BRANCH_NAME,"");
    }

    public static void setBranchName(Context ctx, String branchName){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(BRANCH_NAME,branchName);
        editor.apply();

    }

    /**
     * The balance is kept as text, exactly as passed to setCurrentBal; any arithmetic needs the
     * caller to parse it first.
     */
    public static String getCurrentBal(Context ctx){
        return getSharedPreferences(ctx).getString(CURRENT_BAL,"");
    }

    public static void setCurrentBal(Context ctx, String CurrBalance){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(CURRENT_BAL,CurrBalance);
        editor.apply();

    }


    /**
     * Stored as a boolean; clearPreferences removes it along with everything else, and
     * getLoginStatus then falls back to its default.
     */
    public static void setLoginStatus(Context ctx, boolean status){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(LOGIN_STATUS,status);
        editor.apply();
    }

    public static boolean getLoginStatus(Context ctx){
        return getSharedPreferences(ctx).getBoolean(LOGIN_STATUS,Boolean.parseBoolean(""));

    }

    /**
     * Removes every key in the file, including those written by any other setter here; the clear
     * takes effect in memory at once and is written to disk in the background.
     */
    public static void clearPreferences(Context ctx){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.clear();
        editor.apply();
    }

    public static String getCategoryId(Context ctx){
        return getSharedPreferences(ctx).getString(CATEGORY_ID,"");
    }

    public static void setCategoryId(Context ctx, String categoryId){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(CATEGORY_ID,categoryId);
        editor.apply();
    }

    public static String getEmployeeId(Context ctx){
        return getSharedPreferences(ctx).getString(EMPLOYEE_ID,"");
    }

    public static void setEmployeeId(Context ctx, String employeeId){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(EMPLOYEE_ID,employeeId);
        editor.apply();
    }

    public static String getEmployeeName(Context ctx){
        return getSharedPreferences(ctx).getString(EMPLOYEE_NAME,"");
    }

    public static void setEmployeeName(Context ctx, String employeeName){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(EMPLOYEE_NAME,employeeName);
        editor.apply();

    }

    public static String getEmployeeCode(Context ctx){
        return getSharedPreferences(ctx).getString(EMPLOYEE_CODE,"");
    }

    public static void setEmployeeCode(Context ctx, String employeeCode){

        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(EMPLOYEE_CODE,employeeCode);
        editor.apply();

    }

    public static String getDesignation(Context ctx){
        return getSharedPreferences(ctx).getString(DESIGNATION,"");
    }

    public static void setDesignation(Context ctx, String design){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(DESIGNATION,design);
        editor.apply();
    }

    /**
     * Returns 0 when never set, so a stored 0 and a missing key read the same.
     */
    public static int getKycApproved(Context ctx){
        return getSharedPreferences(ctx).getInt(KYC_APPROVED,0);
    }

    public static void setKycApproved(Context ctx, int approved){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt(KYC_APPROVED,approved);
        editor.apply();
    }

    public static int getKycDone(Context ctx){
        return getSharedPreferences(ctx).getInt(KYC_DONE,0);
    }

    public static void setKycDone(Context ctx, int done){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt(KYC_DONE,done);
        editor.apply();
    }

    /**
     * WalletReportActivity sends this number as the LoginType header through String.valueOf, so
     * the default 0 goes out as "0".
     */
    public static int getLoginAs(Context ctx){
        return getSharedPreferences(ctx).getInt(LOGIN_AS,0);
    }

    public static void setLoginAs(Context ctx, int login){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt(LOGIN_AS,login);
        editor.apply();
    }

    /**
     * Read by WalletReportActivity for its HeaderAuthName request header; on disk the key is
     * "auth_name".
     */
    public static String getAuthName(Context ctx){
        return getSharedPreferences(ctx).getString(AUTHENTICATE,"");
    }

    public static void setAuthName(Context ctx, String auth_name){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(AUTHENTICATE,auth_name);
        editor.apply();
    }

    public static String getPassCode(Context ctx){
        return getSharedPreferences(ctx).getString(PASSCODE,"");
    }

    /**
     * Overwrites any earlier pass code; getPassCode returns the empty string until one is set.
     */
    public static void setPassCode(Context ctx, String passcode){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PASSCODE,passcode);
        editor.apply();
    }


}
