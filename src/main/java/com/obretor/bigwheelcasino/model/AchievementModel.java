/*
 * Maps achievement keys to title and description string resources, and tag prefixes to tag label
 * resources, then builds achievement models from those maps in two ways. getMaps groups a
 * zero-progress catalog under each TAGS entry by scanning the titles keys. get(JSONObject) and the
 * JSONObject constructor turn a JSON response of key-to-points pairs, plus timemillis and
 * curentuserlevel, into models that carry progress. The static maps are filled once in the static
 * block and shared by every method. A catalog entry can later take fetched progress through
 * replace.
 */
package com.obretor.bigwheelcasino.model;

import android.content.Context;

import com.obretor.bigwheelcasino.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementModel {
    /**
     * Achievement key to title string resource; its key set is the catalog that both get methods
     * filter on.
     */
    private static Map<String,Integer> titles = new HashMap<>();
    /**
     * Achievement key to description string resource; the JSON paths fall back to 0 when a key is
     * absent here.
     */
    private static Map<String,Integer> descriptions = new HashMap<>();
    /**
     * Tag prefix to label string resource; the progress constructor scans its keys to find which
     * prefix a type string contains.
     */
    public static Map<String,Integer> tags = new HashMap<>();

    /**
     * Fixed order of the 18 tag prefixes, and getMaps builds one list per entry. Matching is by
     * substring, so WIN_1_10_TIME falls under N_1_ because its text contains that exact sequence.
     */
    public final static String[] TAGS = {"SPIN_","BET_","WIN_","BUY_","TIME_1K_CHIPS","TIME_10K_CHIPS","TIME_100K_CHIPS",
        "TIME_1M_CHIPS","EVERY_BET","N_1_","N_2_","N_5_","N_10_","N_20_","RED_QUEEN","BLACK_QUEEN","PLAY","OT_",
    };
    static {

        // Each label is paired with a TAGS entry by index, so reordering TAGS without changing
        // these indices would give prefixes the wrong labels.
        tags.put(TAGS[0], R.string.ach_tag_spin);
        tags.put(TAGS[1], R.string.ach_tag_bet);
        tags.put(TAGS[2], R.string.ach_tag_win);
        tags.put(TAGS[3], R.string.ach_tag_buy);
        tags.put(TAGS[4], R.string.ach_tag_time1k);
        tags.put(TAGS[5], R.string.ach_tag_time10k);
        tags.put(TAGS[6], R.string.ach_tag_time100k);
        tags.put(TAGS[7], R.string.ach_tag_time1m);
        tags.put(TAGS[8], R.string.ach_tag_everybet);
        tags.put(TAGS[9], R.string.ach_tag_win1);
        tags.put(TAGS[10], R.string.ach_tag_win2);
        tags.put(TAGS[11], R.string.ach_tag_win5);
        tags.put(TAGS[12], R.string.ach_tag_win10);
        tags.put(TAGS[13], R.string.ach_tag_win20);
        tags.put(TAGS[14], R.string.ach_tag_red);
        tags.put(TAGS[15], R.string.ach_tag_black);
        tags.put(TAGS[16], R.string.ach_tag_play);
        tags.put(TAGS[17], R.string.ach_tag_other);


        // Keys here are the exact type strings expected as JSON keys in a response, and
        // get(JSONObject) drops any response key missing from titles.
        titles.put("OT_GOOGLE_RATE",R.string.ach_title_google_rate);
        titles.put("OT_FACEBOOK_LIKE",R.string.ach_title_facebook_like);



        titles.put("SPIN_1TIME", R.string.ach_title_spin_1time);
        titles.put("SPIN_10TIME", R.string.ach_title_spin_10time);
        titles.put("SPIN_100TIME", R.string.ach_title_spin_100time);
        titles.put("SPIN_1000TIME", R.string.ach_title_spin_1000time);
        titles.put("BET_1TIME", R.string.ach_title_bet_1time);
        titles.put("BET_10TIME", R.string.ach_title_bet_10time);
        titles.put("BET_100TIME", R.string.ach_title_bet_100time);
        titles.put("BET_1000TIME", R.string.ach_title_bet_1000time);
        titles.put("WIN_1TIME_RED_QUEEN", R.string.ach_title_win_1time_red_queen);
        titles.put("WIN_10TIME_RED_QUEEN", R.string.ach_title_win_10time_red_queen);
        titles.put("WIN_100TIME_RED_QUEEN", R.string.ach_title_win_100time_red_queen);
        titles.put("WIN_1000TIME_RED_QUEEN", R.string.ach_title_win_1000time_red_queen);
        titles.put("WIN_1TIME_BLACK_QUEEN", R.string.ach_title_win_1time_black_queen);
        titles.put("WIN_10TIME_BLACK_QUEEN", R.string.ach_title_win_10time_black_queen);
        titles.put("WIN_100TIME_BLACK_QUEEN", R.string.ach_title_win_100time_black_queen);
        titles.put("WIN_1000TIME_BLACK_QUEEN", R.string.ach_title_win_1000time_black_queen);
        titles.put("WIN_1TIME", R.string.ach_title_win_1time);
        titles.put("WIN_10TIME", R.string.ach_title_win_10time);
        titles.put("WIN_100TIME", R.string.ach_title_win_100time);
        titles.put("WIN_1000TIME", R.string.ach_title_win_1000time);
        titles.put("BUY_1TIME", R.string.ach_title_buy_1time);
        titles.put("BUY_10TIME", R.string.ach_title_buy_10time);
        titles.put("BUY_100TIME", R.string.ach_title_buy_100time);
        titles.put("BUY_1000TIME", R.string.ach_title_buy_1000time);
        titles.put("BET_1TIME_1K_CHIPS", R.string.ach_title_bet_1time_1k_chips);
        titles.put("BET_10TIME_1K_CHIPS", R.string.ach_title_bet_10time_1k_chips);
        titles.put("BET_100TIME_1K_CHIPS", R.string.ach_title_bet_100time_1k_chips);
        titles.put("BET_1000TIME_1K_CHIPS", R.string.ach_title_bet_1000time_1k_chips);
        titles.put("BET_1TIME_10K_CHIPS", R.string.ach_title_bet_1time_10k_chips);
        titles.put("BET_10TIME_10K_CHIPS", R.string.ach_title_bet_10time_10k_chips);
        titles.put("BET_100TIME_10K_CHIPS", R.string.ach_title_bet_100time_10k_chips);
        titles.put("BET_1000TIME_10K_CHIPS", R.string.ach_title_bet_1000time_10k_chips);
        titles.put("BET_1TIME_100K_CHIPS", R.string.ach_title_bet_1time_100k_chips);
        titles.put("BET_10TIME_100K_CHIPS", R.string.ach_title_bet_10time_100k_chips);
        titles.put("BET_100TIME_100K_CHIPS", R.string.ach_title_bet_100time_100k_chips);
        titles.put("BET_1000TIME_100K_CHIPS", R.string.ach_title_bet_1000time_100k_chips);
        titles.put("BET_1TIME_1M_CHIPS", R.string.ach_title_bet_1time_1m_chips);
        titles.put("BET_10TIME_1M_CHIPS", R.string.ach_title_bet_10time_1m_chips);
        titles.put("BET_100TIME_1M_CHIPS", R.string.ach_title_bet_100time_1m_chips);
        titles.put("BET_1000TIME_1M_CHIPS", R.string.ach_title_bet_1000time_1m_chips);
        titles.put("EVERY_BET_1K_CHIPS", R.string.ach_title_every_bet_1k_chips);
        titles.put("EVERY_BET_10K_CHIPS", R.string.ach_title_every_bet_10k_chips);
        titles.put("EVERY_BET_100K_CHIPS", R.string.ach_title_every_bet_100k_chips);
        titles.put("EVERY_BET_1M_CHIPS", R.string.ach_title_every_bet_1m_chips);
        titles.put("WIN_1_1_TIME", R.string.ach_title_win_1_1_time);
        titles.put("WIN_1_10_TIME", R.string.ach_title_win_1_10_time);
        titles.put("WIN_1_100_TIME", R.string.ach_title_win_1_100_time);
        titles.put("WIN_1_1000_TIME", R.string.ach_title_win_1_1000_time);
        titles.put("WIN_2_1_TIME", R.string.ach_title_win_2_1_time);
        titles.put("WIN_2_10_TIME", R.string.ach_title_win_2_10_time);
        titles.put("WIN_2_100_TIME", R.string.ach_title_win_2_100_time);
        titles.put("WIN_2_1000_TIME", R.string.ach_title_win_2_1000_time);
        titles.put("WIN_5_1_TIME", R.string.ach_title_win_5_1_time);
        titles.put("WIN_5_10_TIME", R.string.ach_title_win_5_10_time);
        titles.put("WIN_5_100_TIME", R.string.ach_title_win_5_100_time);
        titles.put("WIN_5_1000_TIME", R.string.ach_title_win_5_1000_time);
        titles.put("WIN_10_1_TIME", R.string.ach_title_win_10_1_time);
        titles.put("WIN_10_10_TIME", R.string.ach_title_win_10_10_time);
        titles.put("WIN_10_100_TIME", R.string.ach_title_win_10_100_time);
        titles.put("WIN_10_1000_TIME", R.string.ach_title_win_10_1000_time);
        titles.put("WIN_20_1_TIME", R.string.ach_title_win_20_1_time);
        titles.put("WIN_20_10_TIME", R.string.ach_title_win_20_10_time);
        titles.put("WIN_20_100_TIME", R.string.ach_title_win_20_100_time);
        titles.put("WIN_20_1000_TIME", R.string.ach_title_win_20_1000_time);
        titles.put("PLAY_1_MINUTE",R.string.ach_title_play_h1_minute);
        titles.put("PLAY_15_MINUTE",R.string.ach_title_play_g15_minute);
        titles.put("PLAY_30_MINUTE",R.string.ach_title_play_f30_minute);
        titles.put("PLAY_60_MINUTE",R.string.ach_title_play_e60_1_minute);
        titles.put("PLAY_180_MINUTE", R.string.ach_title_play_d180_3_minute);
        titles.put("PLAY_600_MINUTE",R.string.ach_title_play_c600_10_minute);
        titles.put("PLAY_1500_MINUTE", R.string.ach_title_play_b1500_25_minute);
        titles.put("PLAY_3000_MINUTE", R.string.ach_title_play_a3000_50_minute);


        // Descriptions use the same keys as titles. A titles key missing here gets description 0
        // in the JSON paths, while the catalog path's catch branch leaves it out.
        descriptions.put("OT_GOOGLE_RATE",R.string.ach_desc_google_rate);
        descriptions.put("OT_FACEBOOK_LIKE",R.string.ach_desc_facebook_like);

        descriptions.put("SPIN_1TIME", R.string.ach_desc_spin_1time);
        descriptions.put("SPIN_10TIME", R.string.ach_desc_spin_10time);
        descriptions.put("SPIN_100TIME", R.string.ach_desc_spin_100time);
        descriptions.put("SPIN_1000TIME", R.string.ach_desc_spin_1000time);
        descriptions.put("BET_1TIME", R.string.ach_desc_bet_1time);
        descriptions.put("BET_10TIME", R.string.ach_desc_bet_10time);
        descriptions.put("BET_100TIME", R.string.ach_desc_bet_100time);
        descriptions.put("BET_1000TIME", R.string.ach_desc_bet_1000time);
        descriptions.put("WIN_1TIME_RED_QUEEN", R.string.ach_desc_win_1time_red_queen);
        descriptions.put("WIN_10TIME_RED_QUEEN", R.string.ach_desc_win_10time_red_queen);
        descriptions.put("WIN_100TIME_RED_QUEEN", R.string.ach_desc_win_100time_red_queen);
        descriptions.put("WIN_1000TIME_RED_QUEEN", R.string.ach_desc_win_1000time_red_queen);
        descriptions.put("WIN_1TIME_BLACK_QUEEN", R.string.ach_desc_win_1time_black_queen);
        descriptions.put("WIN_10TIME_BLACK_QUEEN", R.string.ach_desc_win_10time_black_queen);
        descriptions.put("WIN_100TIME_BLACK_QUEEN", R.string.ach_desc_win_100time_black_queen);
        descriptions.put("WIN_1000TIME_BLACK_QUEEN", R.string.ach_desc_win_1000time_black_queen);
        descriptions.put("WIN_1TIME", R.string.ach_desc_win_1time);
        descriptions.put("WIN_10TIME", R.string.ach_desc_win_10time);
        descriptions.put("WIN_100TIME", R.string.ach_desc_win_100time);
        descriptions.put("WIN_1000TIME", R.string.ach_desc_win_1000time);
        descriptions.put("WIN_1_1_TIME", R.string.ach_desc_win_1_1_time);
        descriptions.put("WIN_1_10_TIME", R.string.ach_desc_win_1_10_time);
        descriptions.put("WIN_1_100_TIME", R.string.ach_desc_win_1_100_time);
        descriptions.put("WIN_1_1000_TIME", R.string.ach_desc_win_1_1000_time);
        descriptions.put("WIN_2_1_TIME", R.string.ach_desc_win_2_1_time);
        descriptions.put("WIN_2_10_TIME", R.string.ach_desc_win_2_10_time);
        descriptions.put("WIN_2_100_TIME", R.string.ach_desc_win_2_100_time);
        descriptions.put("WIN_2_1000_TIME", R.string.ach_desc_win_2_1000_time);
        descriptions.put("WIN_5_1_TIME", R.string.ach_desc_win_5_1_time);
        descriptions.put("WIN_5_10_TIME", R.string.ach_desc_win_5_10_time);
        descriptions.put("WIN_5_100_TIME", R.string.ach_desc_win_5_100_time);
        descriptions.put("WIN_5_1000_TIME", R.string.ach_desc_win_5_1000_time);
        descriptions.put("WIN_10_1_TIME", R.string.ach_desc_win_10_1_time);
        descriptions.put("WIN_10_10_TIME", R.string.ach_desc_win_10_10_time);
        descriptions.put("WIN_10_100_TIME", R.string.ach_desc_win_10_100_time);
        descriptions.put("WIN_10_1000_TIME", R.string.ach_desc_win_10_1000_time);
        descriptions.put("WIN_20_1_TIME", R.string.ach_desc_win_20_1_time);
        descriptions.put("WIN_20_10_TIME", R.string.ach_desc_win_20_10_time);
        descriptions.put("WIN_20_100_TIME", R.string.ach_desc_win_20_100_time);
        descriptions.put("WIN_20_1000_TIME", R.string.ach_desc_win_20_1000_time);
        descriptions.put("BUY_1TIME", R.string.ach_desc_buy_1time);
        descriptions.put("BUY_10TIME", R.string.ach_desc_buy_10time);
        descriptions.put("BUY_100TIME", R.string.ach_desc_buy_100time);
        descriptions.put("BUY_1000TIME", R.string.ach_desc_buy_1000time);
        descriptions.put("BET_1TIME_1K_CHIPS", R.string.ach_desc_bet_1time_1k_chips);
        descriptions.put("BET_10TIME_1K_CHIPS", R.string.ach_desc_bet_10time_1k_chips);
        descriptions.put("BET_100TIME_1K_CHIPS", R.string.ach_desc_bet_100time_1k_chips);
        descriptions.put("BET_1000TIME_1K_CHIPS", R.string.ach_desc_bet_1000time_1k_chips);
        descriptions.put("BET_1TIME_10K_CHIPS", R.string.ach_desc_bet_1time_10k_chips);
        descriptions.put("BET_10TIME_10K_CHIPS", R.string.ach_desc_bet_10time_10k_chips);
        descriptions.put("BET_100TIME_10K_CHIPS", R.string.ach_desc_bet_100time_10k_chips);
        descriptions.put("BET_1000TIME_10K_CHIPS", R.string.ach_desc_bet_1000time_10k_chips);
        descriptions.put("BET_1TIME_100K_CHIPS", R.string.ach_desc_bet_1time_100k_chips);
        descriptions.put("BET_10TIME_100K_CHIPS", R.string.ach_desc_bet_10time_100k_chips);
        descriptions.put("BET_100TIME_100K_CHIPS", R.string.ach_desc_bet_100time_100k_chips);
        descriptions.put("BET_1000TIME_100K_CHIPS", R.string.ach_desc_bet_1000time_100k_chips);
        descriptions.put("BET_1TIME_1M_CHIPS", R.string.ach_desc_bet_1time_1m_chips);
        descriptions.put("BET_10TIME_1M_CHIPS", R.string.ach_desc_bet_10time_1m_chips);
        descriptions.put("BET_100TIME_1M_CHIPS", R.string.ach_desc_bet_100time_1m_chips);
        descriptions.put("BET_1000TIME_1M_CHIPS", R.string.ach_desc_bet_1000time_1m_chips);
        descriptions.put("EVERY_BET_1K_CHIPS", R.string.ach_desc_every_bet_1k_chips);
        descriptions.put("EVERY_BET_10K_CHIPS", R.string.ach_desc_every_bet_10k_chips);
        descriptions.put("EVERY_BET_100K_CHIPS", R.string.ach_desc_every_bet_100k_chips);
        descriptions.put("EVERY_BET_1M_CHIPS", R.string.ach_desc_every_bet_1m_chips);
        descriptions.put("PLAY_1_MINUTE", R.string.ach_desc_play_1_minute);
        descriptions.put("PLAY_15_MINUTE", R.string.ach_desc_play_15_minute);
        descriptions.put("PLAY_30_MINUTE", R.string.ach_desc_play_30_minute);
        descriptions.put("PLAY_60_MINUTE", R.string.ach_desc_play_60_1_minute);
        descriptions.put("PLAY_180_MINUTE", R.string.ach_desc_play_180_3_minute);
        descriptions.put("PLAY_600_MINUTE", R.string.ach_desc_play_600_10_minute);
        descriptions.put("PLAY_1500_MINUTE", R.string.ach_desc_play_1500_25_minute);
        descriptions.put("PLAY_3000_MINUTE", R.string.ach_desc_play_3000_50_minute);
    }
     /**
      * Tag prefix this model is grouped under. It is null when no prefix matched, and also when
      * the model was built by the JSONObject constructor.
      */
     private String tag;
    private int title;
    private final int description;
    private final String type;

    /**
     * Progress fields: zero for catalog entries, filled from a response, or copied in by replace.
     */
    private int rpEarned;
    private int level;
    private long time;

    /**
     * Builds a catalog entry with no progress, taking the tag from the caller instead of deriving
     * it from type.
     */
    public AchievementModel(int titleRes, int descRes, String type, String tag) {
        this.title = titleRes;
        this.description = descRes;
        this.type = type;
        this.rpEarned = 0;
        this.level = 0;
        this.time = 0;
        this.tag = tag;
    }

    /**
     * Parses a response holding timemillis, an optional curentuserlevel (0 when absent) and one
     * points value per achievement key, skipping the three meta keys. Every model gets the same
     * level and time. For example, {timemillis:5, curentuserlevel:3, SPIN_1TIME:10, foo:1} yields
     * one SPIN_1TIME model with 10 points, level 3 and time 5; foo is dropped because titles lacks
     * it.
     */
    public static List<AchievementModel> get(JSONObject response) throws JSONException {

        List<AchievementModel> models = new ArrayList<>();
        // Prints the whole response to standard output, indented one space per nesting level.
        System.out.println(response.toString(1));

        // getLong throws JSONException when timemillis is missing, so such a response yields no
        // models at all.
        long timemillis =  response.getLong("timemillis");
        int level =response.optInt("curentuserlevel");

        Iterator<String> iterator = response.keys();
        while (iterator.hasNext()){
            String key  = iterator.next();
            if(key.equalsIgnoreCase("timemillis") || key.equalsIgnoreCase("totalvippoints") || key.equalsIgnoreCase("curentuserlevel"))continue;
            if(titles.containsKey(key)){
                int description = 0;
                if(descriptions.containsKey(key))
                    description = descriptions.get(key);
                // getInt throws JSONException when a known key's value cannot be read as an int,
                // which aborts the whole parse.
                int rpEarned = response.getInt(key);
                AchievementModel model = new AchievementModel(titles.get(key),description,key,level,rpEarned,timemillis);
                models.add(model);
            }
        }
        return models;

    }
    /**
     * Builds a model with progress and derives tag by scanning tags for a prefix contained in
     * type. BET_ and WIN_ are accepted only for the four plain count keys. So BET_10TIME_1K_CHIPS
     * skips BET_ and settles on TIME_1K_CHIPS, and WIN_1TIME_RED_QUEEN settles on RED_QUEEN. Any
     * other contained prefix is accepted at once, and if several would match, HashMap iteration
     * order decides. If none matches, tag stays null.
     */
    public AchievementModel(int titleRes, int descRes, String type, int level, int rpEarned, long timemillis) {
        this.title = titleRes;
        this.description = descRes;
        this.type = type;
        this.rpEarned = rpEarned;
        this.level = level;
        this.time = timemillis;
        for(String t : tags.keySet()){
            if(type.contains(t)){
                if(t.equals("BET_")) {
                    if(type.equals("BET_1TIME") || type.equals("BET_10TIME") || type.equals("BET_100TIME") || type.equals("BET_1000TIME")  ) {
                        tag = t;
                        break;
                    }
                }else if(t.equals("WIN_")) {
                    if(type.equals("WIN_1TIME") || type.equals("WIN_10TIME") || type.equals("WIN_100TIME") || type.equals("WIN_1000TIME")  ) {
                        tag = t;
                        break;
                    }
                }else {
                    tag = t;
                    break;
                }

            }
        }
    }

    /**
     * Refreshes progress from another model but keeps this model's title, description, type and
     * tag, so a catalog entry can show fetched values. No key check is made; the caller must pair
     * the right models.
     */
    public void replace(AchievementModel achievement) {
        this.level = achievement.level;
        this.rpEarned = achievement.rpEarned;
        this.time = achievement.time;
    }

    /**
     * Builds one model from a response expected to hold a single achievement key plus the meta
     * keys. Only the first non-meta key the iterator yields is used, and any others are ignored.
     * Unlike get, curentuserlevel is required here, and getInt throws when it is absent. If there
     * is no achievement key, title and description are 0. tag is never assigned, so getTag returns
     * null for models built this way.
     */
    public AchievementModel(JSONObject response) throws JSONException {
        String key="";
        int rpEarned = 0;

        Iterator<String> iterator = response.keys();
        while (iterator.hasNext()){
            String next  = iterator.next();
            if(next.equalsIgnoreCase("timemillis") || next.equalsIgnoreCase("totalvippoints") || next.equalsIgnoreCase("curentuserlevel"))continue;
            key = next;
            rpEarned = response.getInt(key);
            break;
        }

        this.level =response.getInt("curentuserlevel");
        this.time =response.getLong("timemillis");

        type = key;
        // Unknown keys are kept as type with title and description 0 instead of being rejected.
        title = titles.containsKey(type)?titles.get(type):0;
        description = descriptions.containsKey(type)?descriptions.get(type):0;
        this.rpEarned = rpEarned;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }

    public int getDescription() {
        return description;
    }

    public int getRpEarned() {
        return rpEarned;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns one list per TAGS entry, keyed by that prefix. A prefix that no title key contains
     * maps to an empty list.
     */
    public static HashMap<String,List<AchievementModel>> getMaps(Context context) {
        HashMap<String,List<AchievementModel>> map = new HashMap<>();
        for (String tag :TAGS) {
            map.put(tag, get(context,tag));
        }

        return map;
    }



    /**
     * Collects catalog entries whose key contains tag, in titles' HashMap iteration order. WIN_
     * and BET_ lists are narrowed to the four plain count keys, because those prefixes also occur
     * inside keys such as WIN_1_1_TIME and EVERY_BET_1K_CHIPS that have their own tags. Example:
     * tag N_1_ collects WIN_1_1_TIME, WIN_1_10_TIME, WIN_1_100_TIME and WIN_1_1000_TIME.
     * WIN_10_1_TIME is not among them because it lacks the exact sequence N_1_.
     */
    private static List<AchievementModel> get(Context context, String tag) {
         List<AchievementModel> list = new ArrayList<>();



        for (String key :titles.keySet()) {
            if(key.contains(tag)){
                if(tag.startsWith("WIN_")){
                    if(key.equals("WIN_1TIME") || key.equals("WIN_10TIME") || key.equals("WIN_100TIME") || key.equals("WIN_1000TIME") ){
                        AchievementModel model =
                                new AchievementModel(titles.get(key),descriptions.get(key),key,tag);
                        list.add(model);
                    }
                }else if(tag.startsWith("BET_")){
                    if(key.equals("BET_1TIME") || key.equals("BET_10TIME") || key.equals("BET_100TIME") || key.equals("BET_1000TIME") ){
                        AchievementModel model =
                                new AchievementModel(titles.get(key),descriptions.get(key),key,tag);
                        list.add(model);
                    }
                }else {
                    // Unboxing a missing description throws NullPointerException; the catch leaves
                    // that key out of the list so the rest of the tag still loads.
                    try {
                        AchievementModel model =
                                new AchievementModel(titles.get(key), descriptions.get(key), key, tag);
                        list.add(model);
                    }catch (Exception ignored){}
                }


            }
        }


        return list;
    }

}
