/*
 * Asynchronous client for the game server: it sends JSON POST bodies for login, profile loading,
 * bets, chip updates, leaderboards, achievements, accessories, bonuses and referrals, and reports
 * results through callback interfaces instead of return values. Most public methods build a
 * JSONObject, wrap it with createRequestBody, and pass the Retrofit call to postRequest, which
 * checks connectivity, unwraps the server's error/message envelope and calls onSuccess or onError.
 * The UserPref singleton is the shared state: login flows store the user id, provider, FCM token
 * and PlayerInfo there, and the later per-user calls read the "userid" they send back out of it.
 * Login flows chain in a fixed order: FCM token, then the login post, then loadMyInfo, and only
 * then the caller's callback.
 */
package com.obretor.bigwheelcasino.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obretor.bigwheelcasino.model.AchievementModel;
import com.obretor.bigwheelcasino.model.PackModel;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.model.PlayerModel;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Single shared instance from getInstance; every server method is asynchronous, and the outcome is
 * delivered only through the callback passed in.
 */
public class ApiCall {

    /**
     * Generic result channel: onSuccess receives the parsed value, and onError receives a short
     * message string meant for display.
     */
    public interface IWebCallback<T> {
        void onError(String errorMsg);

        void onSuccess(T result);
    }

    /**
     * Leaderboard result: the current player's own rank, plus the list of top players without the
     * player's own row.
     */
    public interface ILeaderboardCallback {
        void onError(String errorMsg);

        void onSuccess(int rank, List<PlayerModel> list);
    }


    /**
     * Live-table result: the current player's profile plus the opponents returned by the server.
     */
    public interface ILivePlayerCallback {
        void onError(String errorMsg);

        void onSuccess(PlayerInfo selfInfo, List<PlayerInfo> list);
    }

    /**
     * Reports only whether the platform sees an active network that is connected or connecting,
     * not whether the server can be reached; any exception during the lookup counts as offline.
     */
    public static boolean isOnline(Context context) {
        boolean bOnline;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            bOnline = netinfo != null && netinfo.isConnectedOrConnecting();
        } catch (Exception e) {
            bOnline = false;
        }
        return bOnline;
    }

    /**
     * Sent as "top" in leaderboard requests.
     */
    private static final int _LEADERBOARD_PLAYERS_COUNT = 10;
    /**
     * Sent as "count" when asking for live opponents; the list that comes back holds whatever
     * number of users the server returns.
     */
    private static final int _OPPONENT_PLAYERS_COUNT = 5;


    public static ApiCall getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class loads, so the Retrofit setup in the constructor runs once.
     */
    private static final ApiCall ourInstance = new ApiCall();

    private ApiInterface mApiInterface;


    /**
     * No converter factory is registered, so every endpoint yields a raw ResponseBody that this
     * class parses by hand with org.json.
     */
    private ApiCall() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // The base URL can be overridden through the "bigwheelcasino.api" system property;
        // otherwise ApiInterface.BASE_URL is used.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("bigwheelcasino.api", ApiInterface.BASE_URL))
                .client(okHttpClient)
                .build();
        mApiInterface = retrofit.create(ApiInterface.class);
    }

    /**
     * Decides whether the device already has an account. It answers from the cache when possible
     * and otherwise asks the server by device UUID. onSuccess(null) means the server knows no
     * account for this device, so the caller is expected to start a signup flow.
     */
    public void checkLogin(Context context, IWebCallback<PlayerInfo> callback) {
        PlayerInfo playerInfo = UserPref.getInstance().getPlayerInfo();
        if (playerInfo != null) {
            // With a cached profile and either a stored user id or the logon flag set, no guest
            // lookup is made. If the logon flag is set but the user id is empty and a reload is
            // due, loadMyInfo ends in "User Not Exists".
            if (!UserPref.getInstance().getUserId().isEmpty() || UserPref.getInstance().isLogon()) {
                if (UserPref.getInstance().shouldReloadUser()) {
                    loadMyInfo(context, new IWebCallback<PlayerInfo>() {
                        @Override
                        public void onSuccess(PlayerInfo info) {
                            callback.onSuccess(info);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            callback.onError(errorMsg);
                        }
                    });
                } else {
                    // The cached PlayerInfo is handed back as-is, with no network request.
                    callback.onSuccess(playerInfo);
                }
                return;
            }
        }

        JSONObject request = new JSONObject();
        try {
            // The guest lookup identifies the device only by the UUID kept in UserPref.
            request.put("deviceid", UserPref.getInstance().getUUID());
        } catch (Exception ex) {
            callback.onError("Unable to connect due to invalid data");
            return;
        }


        postRequest(context, mApiInterface.checkLoginGuest(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseCode = result.getString("responsecode");
                    if (responseCode.equalsIgnoreCase("USER_ALREADY_EXIST")) {
                        // The whole payload is re-serialized and parsed as the player record, and
                        // its id and provider are stored before the profile reload so that
                        // loadMyInfo can find the user id.
                        PlayerInfo info = new PlayerInfo(result.toString());
                        UserPref.getInstance().saveUserId(info.getUser_id(), info.getProvider());
                        // The second flag is true only when the provider equals "anonymous",
                        // ignoring case.
                        UserPref.getInstance().saveLogin(true, info.getProvider().equalsIgnoreCase("anonymous"));
                        loadMyInfo(context, new IWebCallback<PlayerInfo>() {
                            @Override
                            public void onSuccess(PlayerInfo result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                callback.onError(errorMsg);
                            }
                        });
                    } else if (responseCode.equalsIgnoreCase("NEW_USER")) {
                        // NEW_USER carries no profile, so null is the signal that no account
                        // exists yet.
                        callback.onSuccess(null);
                    } else {
                        // Any other response code, and a payload without "responsecode", both end
                        // as "User Not Exists".
                        callback.onError("User Not Exists");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("User Not Exists");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Guest signup: it gets the FCM token first, then registers the device as "anonymous". Only a
     * NEW_USER response counts as success. The reported true comes after loadMyInfo, which falls
     * back to the cached profile when the fetch fails, so a failed profile fetch still ends in
     * onSuccess(true).
     */
    public void loginsignupGuest(Context context, String uuid, final IWebCallback<Boolean> callback) {

        loadFCMID(new IWebCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject request = new JSONObject();
                try {
                    request.put("deviceid", uuid);
                    request.put("usertype", "anonymous");
                    request.put("fcmid", result);
                } catch (Exception ex) {
                    return;
                }
                Call<ResponseBody> call = mApiInterface.loginGuest(createRequestBody(request));
                postRequest(context, call, new IWebCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            String responseCode = result.getString("responsecode");
                            if (responseCode.equalsIgnoreCase("NEW_USER")) {
                                // Login state and user id must be saved before loadMyInfo runs,
                                // because loadMyInfo reads the user id back from UserPref.
                                UserPref.getInstance().saveLogin(true, true);
                                String userId = result.getString("userid");
                                UserPref.getInstance().saveUserId(userId, "anonymous");
                                loadMyInfo(context, new IWebCallback<PlayerInfo>() {
                                    @Override
                                    public void onSuccess(PlayerInfo result) {
                                        callback.onSuccess(true);
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        callback.onError(errorMsg);
                                    }
                                });
                            } else {
                                // An existing account, or any code other than NEW_USER, is
                                // reported as an error on this path.
                                callback.onError("Oops!! something went wrong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("Oops!! something went wrong");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });


            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });


    }


    /**
     * Social or named signup. usertype is "User" unless the provider equals "anonymous" ignoring
     * case, in which case the provider string itself is sent; for example, "Anonymous" is sent as
     * "Anonymous". Both NEW_USER and USER_ALREADY_EXIST are treated as a successful login.
     */
    public void loginsignup(Context context, final String username, final String name, final String photo, final String provider, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        String usertype = "User";
        if (provider.equalsIgnoreCase("anonymous")) {
            usertype = provider;
        }
        try {
            request.put("username", username);
            request.put("name", name);
            request.put("dpurl", photo);
            request.put("provider", provider);
            request.put("usertype", usertype);
            request.put("deviceid", UserPref.getInstance().getUUID());
            // Prints the outgoing request, indented, to standard output.
            System.out.println(request.toString(1));
        } catch (Exception ex) {
            return;
        }


        // Copied into a final local so that the anonymous callback below can capture it.
        final String finalUsertype = usertype;
        postRequest(context, mApiInterface.loginSignup(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseCode = result.getString("responsecode");
                    if (responseCode.equalsIgnoreCase("NEW_USER") || responseCode.equalsIgnoreCase("USER_ALREADY_EXIST")) {
                        // Display name and photo are stored from the caller's arguments, not from
                        // the server reply.
                        UserPref.getInstance().setDisplayName(name);
                        UserPref.getInstance().setImageDP(photo);
                        UserPref.getInstance().saveLogin(true, finalUsertype.equalsIgnoreCase("anonymous"));
                        String userId = result.getString("userid");
                        UserPref.getInstance().saveUserId(userId, provider);
                        loadMyInfo(context, new IWebCallback<PlayerInfo>() {
                            @Override
                            public void onSuccess(PlayerInfo result) {
                                callback.onSuccess(true);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                callback.onError(errorMsg);
                            }
                        });
                        // Returning here skips the shared "Error in Login" report below, which
                        // covers unknown codes and parse failures.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError("Error in Login");

            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }


    /**
     * Re-registers the device through the same guest endpoint. It fills profile fields from the
     * cached PlayerInfo, or empty strings when none is cached, and adds the device id and FCM
     * token. Any enveloped success reports true; the response code is not inspected and UserPref
     * is not updated.
     */
    public void loginsignup(Context context, final String uuid, final IWebCallback<Boolean> callback) {

        loadFCMID(new IWebCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PlayerInfo playerInfo = UserPref.getInstance().getPlayerInfo();
                JSONObject request = new JSONObject();
                try {
                    if (playerInfo == null) {
                        request.put("username", "");
                        request.put("name", "");
                        request.put("dpurl", "");
                        request.put("provider", "");
                        request.put("usertype", "");
                    } else {
                        request.put("username", playerInfo.getUsername());
                        request.put("name", playerInfo.getName());
                        request.put("dpurl", playerInfo.getDpurl());
                        request.put("provider", playerInfo.getProvider());
                        request.put("usertype", playerInfo.getUsertype());
                    }
                    request.put("deviceid", uuid);
                    request.put("fcmid", result);
                } catch (Exception ex) {
                    return;
                }
                Call<ResponseBody> call = mApiInterface.loginGuest(createRequestBody(request));
                postRequest(context, call, new IWebCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * The FCM token is cached in UserPref. When no token is stored, Firebase is queried
     * asynchronously and the result is saved. When a token is stored, the callback runs at once on
     * the caller's thread, before this method returns.
     */
    private void loadFCMID(final IWebCallback<String> callback) {
        if (UserPref.getInstance().getFcmid().isEmpty()) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        callback.onError("Oops!! something went wrong");
                        return;
                    }
                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    UserPref.getInstance().saveFcmid(token);
                    callback.onSuccess(token);
                }
            });
        } else {
            callback.onSuccess(UserPref.getInstance().getFcmid());
        }
    }

    /**
     * Refreshes the current player's profile and stores it in UserPref. onError happens only when
     * no user id is stored. A failed fetch is turned into onSuccess with the cached PlayerInfo,
     * which may be null, so callers see stale or null data instead of an error.
     */
    void loadMyInfo(Context context, IWebCallback<PlayerInfo> callback) {
        String userID = UserPref.getInstance().getUserId();
        if (!userID.isEmpty()) {
            loadUser(context, userID, new IWebCallback<PlayerInfo>() {
                @Override
                public void onSuccess(PlayerInfo info) {
                    UserPref.getInstance().savePlayerInfo(info);
                    callback.onSuccess(info);
                }

                @Override
                public void onError(String errorMsg) {
                    // A failed fetch falls back to the cached profile here rather than to an
                    // error.
                    callback.onSuccess(UserPref.getInstance().getPlayerInfo());
                }
            });

        } else {
            callback.onError("User Not Exists");
        }
    }


    /**
     * Fetches one player record by id. Transport failures and parse failures both collapse into
     * the same generic message.
     */
    private void loadUser(final Context context, final String mUserid, final IWebCallback<PlayerInfo> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", mUserid);
        } catch (Exception ex) {
            return;
        }
        postRequest(context, mApiInterface.loadUserInfo(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    PlayerInfo info = new PlayerInfo(result);
                    callback.onSuccess(info);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something went wrong");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * Refreshes the player's own profile first; that step rarely fails because of the cache
     * fallback. It then requests live opponents and delivers them in the order of the server's
     * "users" array, alongside the possibly cached or null own profile.
     */
    public void loadOpponentPlayers(final Context context, final ILivePlayerCallback callback) {

        loadMyInfo(context, new IWebCallback<PlayerInfo>() {
            @Override
            public void onSuccess(final PlayerInfo result) {

                JSONObject request = new JSONObject();
                try {
                    request.put("count", _OPPONENT_PLAYERS_COUNT);
                } catch (Exception ex) {
                    return;
                }
                Call<ResponseBody> call = mApiInterface.loadLivePlayers(createRequestBody(request));
                postRequest(context, call, new IWebCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject resultObj) {
                        try {
                            JSONArray usersArr = resultObj.getJSONArray("users");
                            int count = usersArr.length();
                            List<PlayerInfo> resultList = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                PlayerInfo pInfo = new PlayerInfo(usersArr.getJSONObject(i));
                                resultList.add(pInfo);
                            }
                            callback.onSuccess(result, resultList);
                        } catch (JSONException e) {
                            callback.onError("Oops!! Something went wrong");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onError("Oops!! Something went wrong");
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                // Reached only when no user id is stored, because loadMyInfo reports other
                // failures as success.
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * Posts a solo spin built by the caller. The result is true when the server's level is higher
     * than the level stored before the spin. For example, a stored level of 3 and a reply of 4
     * gives true, while a reply of 3 gives false.
     */
    public void postBetSolo(final Context context, final JSONObject request, final IWebCallback<Boolean> callback) {
        postRequest(context, mApiInterface.spinSolo(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The old level must be read before saveTotalVVIPLevel overwrites it,
                    // otherwise the comparison would always be false.
                    int oldLevel = UserPref.getInstance().gettLevel();
                    long total = result.getInt("totalvippoints");
                    int curLevel = result.getInt("curentuserlevel");
                    UserPref.getInstance().saveTotalVVIPLevel(total, curLevel);
                    callback.onSuccess(oldLevel < curLevel);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something went wrong");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * Posts a live spin whose body is a JSON array. The reply lists several users; only the entry
     * whose "userid" exactly matches the stored id, case included, updates VIP points and level.
     */
    public void postBetLive(final Context context, final JSONArray request, final IWebCallback<Boolean> callback) {
        postRequest(context, mApiInterface.spinLive(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String userId = UserPref.getInstance().getUserId();
                    JSONArray jsonArr = result.getJSONArray("users");
                    int count = jsonArr.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = jsonArr.getJSONObject(i);
                        if (obj.getString("userid").equals(userId)) {
                            int oldLevel = UserPref.getInstance().gettLevel();
                            int curLevel = obj.getInt("curentuserlevel");
                            long total = obj.getInt("totalvippoints");
                            UserPref.getInstance().saveTotalVVIPLevel(total, curLevel);
                            callback.onSuccess(oldLevel < curLevel);
                            return;
                        }
                    }
                    // No entry for the current player means no level-up and no change to the
                    // stored points.
                    callback.onSuccess(false);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something went wrong");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * Sets the server-side chip total for the given player id. The local total in UserPref is not
     * touched. A reply without "responsecode" yields false rather than an error.
     */
    public void updateChips(Context context, String playerID, long totalChips, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", playerID);
            request.put("totalchips", totalChips);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.updateChips(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    String responseCode = obj.getString("responsecode");
                    // Only the exact code "UPDATED_SUCCESSFULLY" counts; any other code gives
                    // false.
                    callback.onSuccess(responseCode.equals("UPDATED_SUCCESSFULLY"));
                } catch (JSONException e) {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * sortType 0 requests today's board, 1 the all-time board, and any other value the VVIP board.
     * The current user id is sent so that the server can append the player's own row.
     */
    public void loadLeaderBoard(Context context, int sortType, final ILeaderboardCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
            request.put("top", _LEADERBOARD_PLAYERS_COUNT);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Call<ResponseBody> call;
        if (sortType == 0) {
            call = mApiInterface.loadLeaderBoardToday(createRequestBody(request));
        } else if (sortType == 1) {
            call = mApiInterface.loadLeaderBoardAll(createRequestBody(request));
        } else {
            call = mApiInterface.loadLeaderBoardAllVVIP(createRequestBody(request));
        }
        postRequest(context, call, new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray jsonArr = result.getJSONArray("users");
                    int count = jsonArr.length();

                    List<PlayerModel> models = new ArrayList<>();
                    // The last array entry is excluded here, so 11 entries give 10 listed players.
                    for (int i = 0; i < count - 1; i++) {
                        PlayerModel model = new PlayerModel(jsonArr.getJSONObject(i));
                        models.add(model);
                    }
                    // The last entry holds the current player's own rank
                    PlayerModel model = new PlayerModel(jsonArr.getJSONObject(count - 1));
                    int selfRank = model.getRank();
                    callback.onSuccess(selfRank, models);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something went wrong");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * The "userlogs" field holds an array encoded as a string, so it is parsed a second time. Each
     * log entry may expand into several AchievementModel items.
     */
    public void loadAchievements(Context context, final IWebCallback<List<AchievementModel>> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        postRequest(context, mApiInterface.loadAchievements(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    List<AchievementModel> resultList = new ArrayList<>();
                    String userLogs = result.getString("userlogs");
                    JSONArray jsonArr = new JSONArray(userLogs);
                    int count = jsonArr.length();
                    for (int i = 0; i < count; i++) {
                        // A malformed entry is skipped on its own, so the remaining achievements
                        // are still delivered.
                        try {
                            List<AchievementModel> tempList = AchievementModel.get(jsonArr.getJSONObject(i));
                            resultList.addAll(tempList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reversing puts the last item the server returned first; lists of 0 or 1
                    // items are left unchanged.
                    if (resultList.size() > 1)
                        Collections.reverse(resultList);
                    callback.onSuccess(resultList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * Buys an accessory by key. On success it stores the chip total the server returns; a reply
     * without "totalchips" is reported as an error even though the purchase request went through.
     */
    public void buyAccessory(Context context, String key, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
            request.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.buyAccessory(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    long chips = result.getLong("totalchips");
                    UserPref.getInstance().saveTotalChips(chips);
                    callback.onSuccess(true);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * Builds a map from each key in ViewUtils.ACCESSORIES_KEYS to the int the server returns for
     * it.
     */
    public void loadAccessories(Context context, final IWebCallback<HashMap<String, Integer>> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.loadAccessories(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The value is unused, but a reply without "responsecode" throws and the call
                    // ends in onError.
                    String responseCode = result.getString("responsecode");
                    HashMap<String, Integer> resultMap = new HashMap<>();
                    for (String key : ViewUtils.ACCESSORIES_KEYS) {
                        // Any key missing from the reply fails the whole call; no partial map is
                        // delivered.
                        int value = result.getInt(key);
                        resultMap.put(key, value);
                    }
                    callback.onSuccess(resultMap);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * Claims the like reward. Chips are stored only when the code is "UPDATED_SUCCESSFULLY"; any
     * other code reports false with no error.
     */
    public void postLikeFb(Context context, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.doFacebookLikeChips(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseCode = result.getString("responsecode");
                    boolean success = responseCode.equals("UPDATED_SUCCESSFULLY");
                    if (success) {
                        long chips = result.getLong("totalchips");
                        UserPref.getInstance().saveTotalChips(chips);
                    }
                    callback.onSuccess(success);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * Claims the rate-the-app reward. Chips are stored only on "UPDATED_SUCCESSFULLY", and any
     * other code reports false without an error.
     */
    public void postRateApp(Context context, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.doAppRatedChips(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseCode = result.getString("responsecode");
                    boolean success = responseCode.equals("UPDATED_SUCCESSFULLY");
                    if (success) {
                        long chips = result.getLong("totalchips");
                        UserPref.getInstance().saveTotalChips(chips);
                    }
                    callback.onSuccess(success);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * Renames the player on the server only; the display name stored in UserPref is left
     * unchanged.
     */
    public void postChangeName(Context context, String name, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
            request.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.changeName(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseCode = result.getString("responsecode");
                    boolean success = responseCode.equals("UPDATED_SUCCESSFULLY");
                    callback.onSuccess(success);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * Reports played minutes with no caller callback. On success it updates the stored VIP points
     * and level, and every failure, including a reply missing either field, is ignored.
     */
    public void postTimeSession(Context context, long playedMinutes) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
            request.put("playedminute", playedMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.postTimeSession(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    long total = result.getLong("totalvippoints");
                    int curLevel = result.getInt("curentuserlevel");
                    UserPref.getInstance().saveTotalVVIPLevel(total, curLevel);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }


    /**
     * Serializes the object compactly and sends it as UTF-8 JSON.
     */
    private static RequestBody createRequestBody(JSONObject request) {
        String strJson = request.toString();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, strJson);
    }

    /**
     * Array variant of the same request body, used by the live-spin post.
     */
    private static RequestBody createRequestBody(JSONArray request) {
        String strJson = request.toString();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, strJson);
    }


    /**
     * Every enveloped call goes through here. When offline, onError fires immediately on the
     * caller's thread and no request is sent. Otherwise the request is enqueued, and the JSON
     * reply is expected to carry a boolean "error" and a "message".
     */
    private void postRequest(final Context context, Call<ResponseBody> call, final IWebCallback<JSONObject> callback) {

        if (!isOnline(context)) {
            callback.onError("Oops!! No Internet Connected");
            return;
        }

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@EverythingIsNonNull Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers HTTP status codes from 200 to 299.
                if (response.isSuccessful()) {
                    try {
                        String strJson = response.body().string();
                        // Starts as an empty object so that an unparseable body falls through both
                        // checks below and reaches "Error from server".
                        JSONObject result = new JSONObject();
                        try {
                            result = new JSONObject(strJson);
                            System.out.println(result.toString(1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On success the "message" field carries the payload as a JSON string
                        if (result.has("error") && result.getBoolean("error") == false) {
                            // Example: {"error":false,"message":"{\"totalchips\":500}"} yields
                            // onSuccess with {"totalchips":500}. A message that is not a JSON
                            // object throws, and the caller gets "Error from server".
                            callback.onSuccess(new JSONObject(result.getString("message")));
                            return;
                        }
                        // When "error" is true or absent, the server's message text is passed
                        // through as the error shown to the user.
                        if (result.has("message")) {
                            callback.onError(result.getString("message"));
                            return;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    callback.onError("Error from server");
                } else if (response.errorBody() != null) {
                    try {
                        String strError = response.errorBody().string();
                        Log.e("ERROR:" + response.code(), strError);
                        // A non-2xx reply includes both the status code and the raw error body in
                        // the message.
                        callback.onError("Error in connection, result code:" + response.code() + " msg:" + strError);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onError("Error in connection, result code:" + response.code());
                    Log.e("ERROR:", "" + response.code());
                }
            }

            @Override
            public void onFailure(@EverythingIsNonNull Call<ResponseBody> call, Throwable t) {
                // A transport failure reports the throwable's message, or "Unknown error" when it
                // has none.
                Log.e("ERROR:", t.getMessage() == null ? "Unknown error" : t.getMessage());
                callback.onError(t.getMessage() == null ? "Unknown error" : t.getMessage());
            }
        });
    }

    /**
     * Records a chip pack purchase by pack key, chip count and cost. On success it stores the new
     * chip total returned by the server.
     */
    public void doPurchageChips(Context context, String packName, long numberOfChips, double cost, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
            request.put("chips", numberOfChips);
            request.put("key", packName);
            request.put("cost", cost);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.doPurchageChips(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    long chips = result.getLong("totalchips");
                    UserPref.getInstance().saveTotalChips(chips);
                    callback.onSuccess(true);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * Reports the array index of today's unredeemed bonus, or -1. Today is the entry whose "day"
     * equals "currentdayserver". For example, with day 3 at index 2 and not yet redeemed, it
     * reports 2 and stores (3, open). If that entry is redeemed, or no entry matches, it reports
     * -1 and stores the day as closed.
     */
    public void loadDailyBonusChipStatus(Context context, final IWebCallback<Integer> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.loadDailyBonusChipStatus(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int servertime = result.getInt("currentdayserver");
                    JSONArray jsonArr = new JSONArray(result.getString("dailybonuschips"));
                    int count = jsonArr.length();
                    boolean isClosed = true;
                    int selectedDay = -1;
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = jsonArr.getJSONObject(i);
                        if (obj.getInt("day") == servertime) {
                            if (!obj.getBoolean("isredemed")) {
                                selectedDay = i;
                                isClosed = false;
                            }
                            // The search stops at the first entry for the current day, whether or
                            // not that entry is redeemed.
                            break;
                        }
                    }
                    UserPref.getInstance().setDailyBonusPref(servertime, isClosed);
                    callback.onSuccess(selectedDay);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }


    /**
     * Claims today's bonus. It stores the new chip total and reports the server's "daybonous"
     * value.
     */
    public void claimBonusChip(Context context, final IWebCallback<Integer> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.claimBonusChip(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    long newChips = result.getLong("totalchips");
                    UserPref.getInstance().saveTotalChips(newChips);
                    int selectedDay = result.getInt("daybonous");
                    callback.onSuccess(selectedDay);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

    /**
     * The packs endpoint is not wrapped in the error/message envelope; the body is read directly
     * as an object holding a "packs" array. The connectivity check is repeated here because
     * postRequest is not used.
     */
    public void loadPacksFromJson(Context context, final IWebCallback<List<PackModel>> callback) {
        Call<ResponseBody> call = mApiInterface.loadPackJson();
        if (!isOnline(context)) {
            callback.onError("Oops!! No Internet Connected");
            return;
        }

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@EverythingIsNonNull Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strJson = response.body().string();
                        JSONObject result = new JSONObject(strJson);

                        List<PackModel> resultList = new ArrayList<>();
                        JSONArray jsonArr = result.getJSONArray("packs");
                        int count = jsonArr.length();
                        for (int i = 0; i < count; i++) {
                            // A malformed pack is dropped silently, so the list can be shorter
                            // than the array.
                            try {
                                resultList.add(new PackModel(jsonArr.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }
                        callback.onSuccess(resultList);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        callback.onError("Error from server");
                    }
                } else if (response.errorBody() != null) {
                    try {
                        String strError = response.errorBody().string();
                        Log.e("ERROR:" + response.code(), strError);
                        callback.onError("Error in connection, result code:" + response.code() + " msg:" + strError);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onError("Error in connection, result code:" + response.code());
                    Log.e("ERROR:", "" + response.code());
                }
            }

            @Override
            public void onFailure(@EverythingIsNonNull Call<ResponseBody> call, Throwable t) {
                Log.e("ERROR:", t.getMessage() == null ? "Unknown error" : t.getMessage());
                callback.onError(t.getMessage() == null ? "Unknown error" : t.getMessage());
            }
        });
    }

    /**
     * Looks up the count by the player's own referral code from UserPref rather than by user id.
     */
    public void getReferralCount(Context context, final IWebCallback<Integer> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("selfreffrerid", UserPref.getInstance().getReferralCode());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.getReferralCount(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int count = result.getInt("count");
                    callback.onSuccess(count);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });

    }

    /**
     * Submits another player's referral code. On success, "totalchips" is read with a default of
     * 0, so a missing or non-positive value leaves the stored chips unchanged while the call still
     * reports true.
     */
    public void submitReferral(Context context, final String strCode, final IWebCallback<Boolean> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("userid", UserPref.getInstance().getUserId());
            request.put("reffreredid", strCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        postRequest(context, mApiInterface.submitReferral(createRequestBody(request)), new IWebCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseCode = result.getString("responsecode");
                    boolean success = responseCode.equals("UPDATED_SUCCESSFULLY");
                    if (success) {
                        long totalChips = result.optLong("totalchips", 0);
                        if (totalChips > 0) {
                            UserPref.getInstance().saveTotalChips(totalChips);
                        }
                    }
                    callback.onSuccess(success);
                } catch (JSONException e) {
                    callback.onError("Oops!! Something error ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError("Oops!! Something went wrong");
            }
        });
    }

}
