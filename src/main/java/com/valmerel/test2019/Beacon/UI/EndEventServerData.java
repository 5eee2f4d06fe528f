package com.valmerel.test2019.Beacon.UI;

/**
 * Told when a promotion has been fetched again after its visit was posted.
 */
public interface EndEventServerData {
    void endEvent(PromotionServer mServer);
}
