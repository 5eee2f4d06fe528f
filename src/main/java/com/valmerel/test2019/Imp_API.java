/*
 * Declares the Retrofit calls to the API server. Each void method runs asynchronously and delivers
 * the parsed JSON to its Callback. The two file downloads instead return an RxJava Observable of
 * the raw Response, so the caller gets the unparsed body.
 */
package com.valmerel.test2019;

import com.valmerel.test2019.Beacon.UI.DAOPromotionClear;
import com.valmerel.test2019.Beacon.UI.PromotionServer;
import com.valmerel.test2019.Beacon.UI.PromotionVisitDAO;
import com.valmerel.test2019.GCM.Event_DAO;
import com.valmerel.test2019.GCM.GcmCall_DAO;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * The calls the app makes to its API server and its file buckets.
 */
public interface Imp_API {
    @FormUrlEncoded
    @POST("/devices")
    void postGCM(@Field("event") String event, @Field("type") String type, @Field("token") String token,
                 @Field("device") String device, @Field("os") String os, @Field("version") String version,
                 @Field("bundle") String bundle, Callback<GcmCall_DAO> callback);

    @GET("/events/{code}")
    void getEventId(@Path("code") String code, Callback<Event_DAO> callback);

    /**
     * The device query lets the server fill in visit and reward for that device, so the same event
     * can list differently from one device to another.
     */
    @GET("/events/{event}/promotions")
    void getPromotion(@Path("event") String event, @Query("device") String device,
                      Callback<ArrayList<PromotionServer>> callback);

    @GET("/promotions/{id}")
    void getPromotionId(@Path("id") String id, @Query("device") String device, Callback<PromotionServer> callback);

    /**
     * Records that this device visited the promotion.
     */
    @FormUrlEncoded
    @POST("/promotions/{id}/visits")
    void postPromotionVisit(@Path("id") String id, @Field("device") String device, @Field("os") String os,
                            Callback<PromotionVisitDAO> callback);

    /**
     * Deletes the device's visits. The answer lists the promotion ids that were cleared.
     */
    @FormUrlEncoded
    @POST("/visits/clear")
    void postVisitClear(@Field("device") String device, Callback<DAOPromotionClear> callback);

    @GET("/{folder}/{id}")
    Observable<Response> getFile(@Path("folder") String folder, @Path("id") String id);

    /**
     * Each path segment is filled separately, so a file at test2019/2/logo/brochure.pdf is
     * requested as four parts.
     */
    @GET("/{event}/{promotion}/{logo}/{name}")
    Observable<Response> getPromotionFile(@Path("event") String event, @Path("promotion") String promotion,
                                  @Path("logo") String logo, @Path("name") String name);
}
