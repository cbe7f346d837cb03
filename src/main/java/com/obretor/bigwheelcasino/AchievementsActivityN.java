/*
 * Shows achievements in tabs, one tab for each tag in AchievementModel.TAGS, with earned entries
 * marked and locked ones hidden. onCreate builds one EffectButton per tag, then loadItems fills
 * maps from AchievementModel.getMaps, shows the first tag's list and selects its tab. The server's
 * list is then merged into those same model objects, matched by tag and type, and the adapter is
 * refreshed. Tapping a tab deselects every tab, and when its tag is in maps it gives that list to
 * the adapter, which copies and sorts it.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.AchievementModel;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.obretor.bigwheelcasino.widget.EffectButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AchievementsActivityN extends Activity {

    /**
     * Holds the achievement lists by tag. The adapter copies one list's references, so it shares
     * the model objects stored here.
     */
    private final HashMap<String, List<AchievementModel>> maps = new HashMap<>();

    private LinearLayout linParent;
    private AchievementAdapter mAdapter;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            String tag = v.getTag().toString();
            // deselectAll runs before the key check, so tapping a tag with no list leaves no tab
            // selected and keeps the previous list showing.
            deselectAll();
            if (maps.containsKey(tag)) {
                mAdapter.setItems(maps.get(tag));
                v.setSelected(true);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achivements_n);

        // Converts 90 and 4 density units to pixels. At a density of 2.0 this gives 180 px and 8
        // px.
        int tabWidth = (int) (ViewUtils._density * 90);
        int padding = (int) (ViewUtils._density * 4);

        linParent = findViewById(R.id.lin_achv_parent);
        // Clears the container so that child 0 is the tab for TAGS[0], which loadItems selects.
        linParent.removeAllViews();

        for (String tag : AchievementModel.TAGS) {
            // titleId is unboxed when passed to getView, so every tag in TAGS needs an entry in
            // tags.
            Integer titleId = AchievementModel.tags.get(tag);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getView(tag, titleId);
            view.setPadding(padding, 0, padding, 0);
            view.setMinimumWidth(tabWidth);
            linParent.addView(view, params);
        }


        loadItems();

    }

    private void loadItems() {
        maps.clear();
        maps.putAll(AchievementModel.getMaps(this));
        ListView listView = (ListView) findViewById(R.id.listvew);
        mAdapter = new AchievementAdapter(
                this, maps.get(AchievementModel.TAGS[0]));
        listView.setAdapter(mAdapter);
        View viewFirst = linParent.getChildAt(0);
        if (viewFirst != null) viewFirst.setSelected(true);
        ApiCall.getInstance().loadAchievements(this, new ApiCall.IWebCallback<List<AchievementModel>>() {
            @Override
            public void onSuccess(List<AchievementModel> achievementsList) {
                // update map
                for (AchievementModel updated : achievementsList) {
                    // Each updated item's tag must map to a list, otherwise the loop iterates over
                    // null. Only the first model with an equal type is changed, and updates with
                    // no matching type are skipped.
                    for (AchievementModel model : maps.get(updated.getTag())) {
                        if (model.getType().equals(updated.getType())) {
                            // Works on the existing object, so the adapter shows the change after
                            // notifyDataSetChanged without being given the list again.
                            model.replace(updated);
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }
        });
    }

    public void deselectAll() {
        int count = linParent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = linParent.getChildAt(i);
            if (view != null) view.setSelected(false);
        }
    }

    private View getView(String tag, int stringId) {
        EffectButton btn = new EffectButton(this);
        btn.setBackgroundResource(R.drawable.tab_selector);
        btn.setText(stringId);
        btn.setTag(tag);
        btn.setOnClickListener(tabClickListener);
        return btn;
    }


    private static class AchievementAdapter extends BaseAdapter {

        /**
         * The adapter's own list, filled with the references from whichever list it was given.
         */
        private final List<AchievementModel> items = new ArrayList<>();
        private LayoutInflater mLayoutInflater;


        AchievementAdapter(Activity activity, List<AchievementModel> items) {
            this.items.clear();
            this.items.addAll(items);
            sort();
            this.mLayoutInflater = activity.getLayoutInflater();
        }

        /**
         * Replaces the shown list with a sorted copy and redraws, which is how a tab switch takes
         * effect.
         */
        public void setItems(List<AchievementModel> items) {
            this.items.clear();
            this.items.addAll(items);
            sort();
            notifyDataSetChanged();
        }

        /**
         * Sorts in descending order of the int returned by getTitle, so titles 9 and 5 come out as
         * 9, 5.
         */
        private void sort() {
            Collections.sort(items, new Comparator<AchievementModel>() {
                @Override
                public int compare(AchievementModel o1, AchievementModel o2) {
                    // Integer.compare is only used from KitKat on, and the fallback below gives
                    // the same order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Integer.compare(o2.getTitle(), o1.getTitle());
                    }
                    return o1.getTitle() == o2.getTitle() ? 0 : (o1.getTitle() < o2.getTitle()) ? 1 : -1;
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AchievementModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_achievement_n, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.bind(getItem(position));
            return convertView;
        }

        private static class Holder {

            private TextView tvTitle, tvTime, tvValue;
            private ImageView imLock;


            private Holder(View view) {
                // All rows share one background, so it is set once when the row is first created.
                view.setBackgroundColor(0x66000000);
                tvTitle = view.findViewById(R.id.tv_title);
                imLock = view.findViewById(R.id.im_lock);
                tvTime = view.findViewById(R.id.tv_time);
                tvValue = view.findViewById(R.id.tv_rp_value);
            }

            void bind(final AchievementModel item) {
                tvTitle.setText(item.getTitle());
                // A positive time marks the achievement as earned: the time, the +RP and a check
                // icon are shown. Otherwise a lock icon is shown and the time and value are
                // hidden.
                if (item.getTime() > 0) {
                    tvTime.setText(DateUtils.getRelativeTimeSpanString(item.getTime()));
                    tvValue.setText("+" + String.valueOf(item.getRpEarned()));
                    tvTime.setVisibility(View.VISIBLE);
                    tvValue.setVisibility(View.VISIBLE);
                    imLock.setImageResource(R.drawable.ic_check_done);
                } else {
                    imLock.setImageResource(R.drawable.ic_lock);
                    tvTime.setVisibility(View.GONE);
                    // Both branches set every view because rows are recycled, and this clears an
                    // old time left by an earned row.
                    tvTime.setText("");
                    tvValue.setVisibility(View.GONE);
                }
            }
        }
    }
}
