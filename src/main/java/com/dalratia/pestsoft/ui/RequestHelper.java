/*
 * Holds ten string values for a request: URL, device id, transfer password, user id, object and
 * order ids, status id, timestamp, timezone and plan lines. They are set through the full
 * constructor or the setters and read back through matching getters. Nothing is checked or
 * converted, and the no-argument constructor leaves every field null.
 */
package com.dalratia.pestsoft.ui;

public class RequestHelper {
    private String mUrl;
    private String mDeviceId;
    private String mTransferPwd;
    private String mUserId;

    public RequestHelper() {
    }

    /**
     * All ten parameters are strings, so the compiler cannot catch arguments passed in the wrong
     * order; they must follow the order URL, device id, transfer password, user id, object ids,
     * order ids, status id, timestamp, timezone, plan lines.
     */
    public RequestHelper(String mUrl, String mDeviceId, String mTransferPwd, String mUserId, String mObjectIds, String mOrderIds, String mStatusId, String mTimestamp, String mTimezone, String mPlanlines) {
        this.mUrl = mUrl;
        this.mDeviceId = mDeviceId;
        this.mTransferPwd = mTransferPwd;
        this.mUserId = mUserId;
        this.mObjectIds = mObjectIds;
        this.mOrderIds = mOrderIds;
        this.mStatusId = mStatusId;
        this.mTimestamp = mTimestamp;
        this.mTimezone = mTimezone;
        this.mPlanlines = mPlanlines;
    }

    /**
     * These fields are declared after the constructor, but the constructor still assigns them like
     * the four above.
     */
    private String mObjectIds;
    private String mOrderIds;
    private String mStatusId;
    private String mTimestamp;
    private String mTimezone;
    private String mPlanlines;

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmTransferPwd() {
        return mTransferPwd;
    }

    public void setmTransferPwd(String mTransferPwd) {
        this.mTransferPwd = mTransferPwd;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmObjectIds() {
        return mObjectIds;
    }

    public void setmObjectIds(String mObjectIds) {
        this.mObjectIds = mObjectIds;
    }

    public String getmOrderIds() {
        return mOrderIds;
    }

    public void setmOrderIds(String mOrderIds) {
        this.mOrderIds = mOrderIds;
    }

    public String getmStatusId() {
        return mStatusId;
    }

    public void setmStatusId(String mStatusId) {
        this.mStatusId = mStatusId;
    }

    public String getmTimestamp() {
        return mTimestamp;
    }

    public void setmTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public String getmTimezone() {
        return mTimezone;
    }

    public void setmTimezone(String mTimezone) {
        this.mTimezone = mTimezone;
    }

    public String getmPlanlines() {
        return mPlanlines;
    }

    public void setmPlanlines(String mPlanlines) {
        this.mPlanlines = mPlanlines;
    }
}
