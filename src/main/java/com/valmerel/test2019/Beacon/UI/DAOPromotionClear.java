package com.valmerel.test2019.Beacon.UI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson mapping of the answer to clearing a device's visits: the ids of the cleared promotions.
 */
public class DAOPromotionClear {
    @SerializedName("result")
    public ArrayList<String> result;
}
