/*
 * Gson maps an event JSON object onto these public fields, each bound to its @SerializedName key.
 * Every value, including ids, timestamps and is_delete, is kept as a raw String with no parsing or
 * checks.
 */
package com.valmerel.test2019.GCM;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("address")
    public String address;
    @SerializedName("color")
    public String color;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("description")
    public String description;
    @SerializedName("eventId")
    public String eventId;
    @SerializedName("id")
    public String id;
    @SerializedName("is_delete")
    public String is_delete;
    @SerializedName("map")
    public String map;
    @SerializedName("place")
    public String place;
    @SerializedName("tel")
    public String tel;
    @SerializedName("title")
    public String title;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("user")
    public String user;
}
