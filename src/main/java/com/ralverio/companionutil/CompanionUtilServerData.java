/*
 * Holds one discovered system: its identity (guid, name, address, port), its status, the running
 * app and title, error codes, standby support and version. Both constructors turn null strings
 * into "" and a port of zero or less into 0, start with no app, title or version, and mark standby
 * as supported. Only code in the same package can change state after construction, because every
 * setter is package-private. copy and clone return a shallow copy made by Object.clone.
 */
package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * システム(サーバ)の情報を保持するデータクラス
 */
@SuppressWarnings("unused")
public class CompanionUtilServerData implements Serializable, Cloneable {
    /**
     * A fixed serial ID. Serialized data from another field layout may then fail or be read
     * wrongly, so take care when adding or removing fields.
     */
    private static final long serialVersionUID = 354487873334208100L;

    private String mGuid;                // システムのGUID
    private String mName;                // システムの名前
    private String mAddress;             // システムのアドレス
    private int mPort;                   // システムのポート番号
    private int mStatus;                 // システムの状態
    private String mRunningAppName;      // 実行中のアプリ名
    private String mNpTitleId;           // タイトルID
    private int mDetailError;            // 詳細なエラー
    private int mError;                  // エラー
    private boolean mIsSupportStandbyMode;// スタンバイモード対応か否か
    private String mSystemVersion;       // システムのバージョン

    /**
     * Leaves the status at 0. mError and mDetailError keep Java's default of 0 in both
     * constructors. For example, a port of -1 becomes 0 and a null name becomes "".
     */
    CompanionUtilServerData(String guid, String name, String address,
                                     int    port) {
        mGuid    = (guid    != null) ? guid    : "";
        mName    = (name    != null) ? name    : "";
        mAddress = (address != null) ? address : "";
        mPort    = (port > 0) ? port : 0;
        mStatus  = 0;
        mRunningAppName    = null;
        mNpTitleId         = null;
        mIsSupportStandbyMode = true;
        mSystemVersion    = null;
    }

    CompanionUtilServerData(String guid, String name, String address,
            int    port, int    status) {
        mGuid    = (guid    != null) ? guid    : "";
        mName    = (name    != null) ? name    : "";
        mAddress = (address != null) ? address : "";
        mPort    = (port > 0) ? port : 0;
        mStatus  = status;
        mRunningAppName    = null;
        mNpTitleId         = null;
        mIsSupportStandbyMode = true;
        mSystemVersion    = null;
    }

    public int getError() {
        return mError;
    }

    void setError(int error) {
        mError = error;
    }

    @SuppressWarnings("SameParameterValue")
    void setRunningAppName(String appName) {
        this.mRunningAppName = appName;
    }

    @SuppressWarnings("SameParameterValue")
    void setSupportStandbyMode(boolean supportStandby) {
        this.mIsSupportStandbyMode = supportStandby;
    }

    @SuppressWarnings("SameParameterValue")
    String getGuid() {
        return mGuid;
    }

    void setDetailError(int detailError) {
        this.mDetailError = detailError;
    }

    @SuppressWarnings("SameParameterValue")
    void setNpTitleId(String npTitleId) {
        this.mNpTitleId = npTitleId;
    }

    @SuppressWarnings("SameParameterValue")
    public String getName() {
        return mName;
    }

    @SuppressWarnings("SameParameterValue")
    void setStatus(int status) {
        this.mStatus = status;
    }

    @SuppressWarnings("SameParameterValue")
    void setSystemVersion(String systemVersion) {
        this.mSystemVersion = systemVersion;
    }

    @Override
    public Object clone() {
        // Same result as copy(), including null if cloning fails.
        return copy();
    }

    public String getAddress() {
        return mAddress;
    }

    int getPort() {
        return mPort;
    }

    int getStatus() {
        return mStatus;
    }

    public String getRunningAppName() {
        return mRunningAppName;
    }

    public String getNpTitleId() {
        return mNpTitleId;
    }

    boolean isSupportStandbyMode() {
        return mIsSupportStandbyMode;
    }

    public CompanionUtilServerData copy() {
        try {
            // A shallow copy: the copy and the original share the same String objects, which
            // cannot be changed, so changing a field in one does not affect the other.
            return (CompanionUtilServerData)super.clone();
        } catch (CloneNotSupportedException e) {
            CompanionUtilLogger.logError("CompanionUtilServerData.clone() " + e.getClass());
            return null;
        }
    }

    @Override
    public String toString() {
        // Gives Object's default text of class name and hash code, not the field values.
        return super.toString();
    }
}
