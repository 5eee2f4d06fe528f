package com.valmerel.test2019.Beacon;

import com.google.gson.annotations.SerializedName;

/**
 * One stored beacon event: the id of the promotion it names, and whether the app was in the
 * background when it came.
 */
public class GimbalEvent {
    @SerializedName("title")
    private String title;
    @SerializedName("background")
    private boolean background;

    public String getTitle() {
        return title;
    }

    public boolean isBackground() {
        return background;
    }
}
