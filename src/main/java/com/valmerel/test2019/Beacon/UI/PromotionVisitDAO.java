/*
 * Holds the promotion id, device and os that the server sends back once a visit is posted.
 */
package com.valmerel.test2019.Beacon.UI;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of a recorded visit.
 */
public class PromotionVisitDAO {
    @SerializedName("promotionId")
    public String promotionId;
    @SerializedName("device")
    public String device;
    @SerializedName("os")
    public String os;
}
