/*
 * Gson maps a session JSON object onto three nested objects for the date, the room and the session
 * itself. Each nested object becomes an inner class instance, and every leaf value, times
 * included, stays a raw String.
 */
package com.valmerel.test2019.GCM;

import com.google.gson.annotations.SerializedName;

public class SessionInfo_DAO {
    @SerializedName("date")
    public Date date;
    @SerializedName("room")
    public Room room;
    @SerializedName("session")
    public Session session;

    public class Room {
        @SerializedName("id")
        public String id;
        @SerializedName("roomName")
        public String roomName;
    }

    /**
     * Because this inner class is named Date, it shadows java.util.Date within this file, and its
     * date value stays a plain string.
     */
    public class Date {
        @SerializedName("date")
        public String date;
        @SerializedName("id")
        public String id;
    }

    public class Session {
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("endTime")
        public String endTime;
        @SerializedName("id")
        public String id;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("title")
        public String title;
    }
}
