/*
 * Named negative return codes for the web services, held as int constants. A positive or zero
 * value is not among them.
 */
package com.dravivio.horizonqms.qmsmobile.network;

public class QMSWebServiceReturnValues {

    /**
     * Codes -1 through -27 run without gaps. Passed to getReturnedMessage, a code such as
     * OPERATION_FAILED (-15) is looked up under the resource name "N15".
     */
    public final static int MISSING_ARGUMENT = -1;
    public final static int INVALID_CREDINTIAL = -2;
    public final static int INACTIVE_USER = -3;
    public final static int BLOCKED_USER = -4;
    public final static int EXPIRED_PASSWORD = -5;
    public final static int INVALID_REGISTRATION_KEY = -6;
    public final static int INVALID_USER_KEY = -7;
    public final static int INACTIVE_DEVICE = -8;
    public final static int NULL_EMPLOYEE_CODE = -9;
    public final static int USER_ALREADY_LOGGED_IN = -10;
    public final static int NO_PERMESSION = -11;
    public final static int INVALID_WORK_ORDER_ID = -12;
    public final static int DUPLICATE_DEVICE_NAME = -13;
    public final static int DB_IN_PROGRESS = -14;
    public final static int OPERATION_FAILED = -15;
    public final static int NO_PROPERTIES_PERMESSION = -16;
    public final static int INVALID_ROOM_HSK_STATUS = -17;
    public final static int INVALID_PROPERTY_CODE = -18;
    public final static int INVALID_ROOM_NO = -19;
    public final static int INVALID_TASK_SHEET_TASK_ID = -20;
    public final static int INVALID_REVENUE_CENTER_CODE = -21;
    public final static int INVALID_ROOM_STATUS = -22;
    public final static int MISSING_PASSWORD_POLICY = -23;
    public final static int PASSWORD_SAME_AS_USER_NAME = -24;
    public final static int INVALID_CURRENT_PASSWORD = -25;
    public final static int MINIMUM_LENGTH_PASSWORD = -26;
    public final static int HISTORY_PASSWORD = -27;
    /**
     * Sits outside the contiguous range at -99, so getReturnedMessage would look it up as "N99".
     */
    public final static int UNDEFINED = -99;
}
