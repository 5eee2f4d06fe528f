/*
 * Gson fills this class from a registration JSON object that holds the token, device, os, version,
 * type and event fields. Its nested apps object becomes an Apps instance. All values stay raw
 * Strings, and timestamps and regDate are not parsed.
 */
package com.valmerel.test2019.GCM;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {
    @SerializedName("apps")
    public Apps apps;
    @SerializedName("bundle")
    public String bundle;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("device")
    public String device;
    @SerializedName("event")
    public String event;
    @SerializedName("os")
    public String os;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("token")
    public String token;
    @SerializedName("type")
    public String type;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("version")
    public String version;


    /**
     * Holds the nested apps object. Its bundle, version, type and timestamp fields carry their own
     * values, separate from the outer fields with the same names.
     */
    public class Apps {
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("updatedAt")
        public String updatedAt;
        @SerializedName("url")
        public String url;
        @SerializedName("version")
        public String version;
    }
}
