/*
 * Declares the Retrofit service for the game server. Each method maps one relative endpoint path
 * to a call that yields the raw response body, so callers parse the result themselves. Every
 * method except loadPackJson POSTs a RequestBody the caller builds; loadPackJson is a GET with no
 * body. The returned Call is not yet executed, so the caller decides whether to enqueue or execute
 * it.
 */
package com.obretor.bigwheelcasino.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {


	  /**
	   * Root that the relative paths below are meant to resolve against. It ends in a slash, which
	   * Retrofit requires of a base URL.
	   */
	  String BASE_URL = "https://203.0.113.5:8080/";

       /**
        * loginSignup and loginGuest POST to the same path, so any difference between the two lies
        * only in the body the caller builds.
        */
       @POST("RolletClient/game/userapi/loginsignup")
       Call<ResponseBody> loginSignup(@Body RequestBody params);

       /**
        * Uses the loadanonymous path, not the loginsignup path that loginGuest uses.
        */
       @POST("RolletClient/game/userapi/loadanonymous")
       Call<ResponseBody> checkLoginGuest(@Body RequestBody params);

       @POST("RolletClient/game/userapi/loginsignup")
       Call<ResponseBody> loginGuest(@Body RequestBody params);

       @POST("RolletClient/game/userapi/getoneuser")
       Call<ResponseBody> loadUserInfo(@Body RequestBody params);

       @POST("RolletClient/game/userapi/spin_solo")
       Call<ResponseBody> spinSolo(@Body RequestBody params);

       @POST("RolletClient/game/userapi/get_robouser")
       Call<ResponseBody> loadLivePlayers(@Body RequestBody params);

       @POST("RolletClient/game/userapi/spin_multiple")
       Call<ResponseBody> spinLive(@Body RequestBody params);

       @POST("RolletClient/game/userapi/getrefferchips")
       Call<ResponseBody> submitReferral(@Body RequestBody params);

       @POST("RolletClient/game/userapi/updatechips")
       Call<ResponseBody> updateChips(@Body RequestBody params);

       @POST("RolletClient/game/userapi/updateanonyms")
       Call<ResponseBody> changeName(@Body RequestBody params);


       /**
        * This is the only GET and the only call without a body. The path has no leading slash, so
        * Retrofit appends it to the base URL's path instead of replacing it.
        */
       @GET("data/packs.json")
       Call<ResponseBody> loadPackJson();

       @POST("RolletClient/game/userapi/overallchiprank")
       Call<ResponseBody> loadLeaderBoardAll(@Body RequestBody params);

       @POST("RolletClient/game/userapi/todaychiprank")
       Call<ResponseBody> loadLeaderBoardToday(@Body RequestBody params);

       @POST("RolletClient/game/userapi/getuserlogs")
       Call<ResponseBody> loadAchievements(@Body RequestBody params);

       @POST("RolletClient/game/userapi/ratingchips")
       Call<ResponseBody> doAppRatedChips(@Body RequestBody params);

       @POST("RolletClient/game/userapi/facebooklikechips")
       Call<ResponseBody> doFacebookLikeChips(@Body RequestBody params);

       @POST("RolletClient/game/userapi/getreffercount")
       Call<ResponseBody> getReferralCount(@Body RequestBody params);

       @POST("RolletClient/game/userapi/dailybonuschipstatus")
       Call<ResponseBody> loadDailyBonusChipStatus(@Body RequestBody params);

       @POST("RolletClient/game/userapi/dailybonusclaim")
       Call<ResponseBody> claimBonusChip(@Body RequestBody params);

       @POST("RolletClient/game/userapi/dopurchase")
        Call<ResponseBody> doPurchageChips(@Body RequestBody params);

       @POST("RolletClient/game/userapi/timed_vvip")
       Call<ResponseBody> postTimeSession(@Body RequestBody params);


       @POST("RolletClient/game/userapi/todayvviprank")
       Call<ResponseBody> loadLeaderBoardTodayVVIP(@Body RequestBody params);

       @POST("RolletClient/game/userapi/overallvviprank")
       Call<ResponseBody> loadLeaderBoardAllVVIP(@Body RequestBody params);

       @POST("RolletClient/game/userapi/shopingdetails")
       Call<ResponseBody> loadAccessories(@Body RequestBody params);

       @POST("RolletClient/game/userapi/doshoping")
       Call<ResponseBody> buyAccessory(@Body RequestBody params);

}
