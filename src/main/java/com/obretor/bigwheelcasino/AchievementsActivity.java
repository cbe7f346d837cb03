/*
 * Lists the player's achievements fetched from the server. onCreate binds an adapter to the
 * activity's items list, then loadItems replaces the list contents from ApiCall.loadAchievements
 * and notifies the adapter. Errors are shown as a long toast. The adapter keeps a reference to the
 * same list object, so changes made here show up after notifyDataSetChanged.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.AchievementModel;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AchievementsActivity extends Activity {

    private AchievementAdapter mAdapter;

    /**
     * The adapter shares this list by reference, so it must be changed in place and never
     * reassigned.
     */
    private final List<AchievementModel> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        ListView listView = findViewById(R.id.listvew);
        mAdapter = new AchievementAdapter(
                this, items);
        listView.setAdapter(mAdapter);
		loadItems();

    }

    private void loadItems() {
        ApiCall.getInstance().loadAchievements(this, new ApiCall.IWebCallback<List<AchievementModel>>() {
            @Override
            public void onSuccess(List<AchievementModel> achievementsList) {
                // Clearing and refilling in place keeps the adapter's reference valid, and
                // duplicates from earlier loads are dropped.
                items.clear();
                items.addAll(achievementsList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }
        });
    }

    private static class AchievementAdapter extends BaseAdapter {

        private final List<AchievementModel> items;
        private LayoutInflater mLayoutInflater;

        AchievementAdapter(Activity activity, List<AchievementModel> items) {
            this.items = items;
            this.mLayoutInflater = activity.getLayoutInflater();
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
            // Reuses recycled rows. The holder stored in the view tag saves repeated findViewById
            // lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_achievement, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.bind(getItem(position));
            // Gives alternating stripes: odd positions get translucent black and even ones get
            // transparent. It is set on every bind because a recycled row may come from a position
            // of the other parity.
            convertView.setBackgroundColor((position % 2 != 0) ? 0x66000000 : 0);
            return convertView;
        }

        private static class Holder {

            private TextView tvTitle, tvDesc, tvTime, tvValue;

            private Holder(View view) {

                tvTitle = view.findViewById(R.id.tv_title);
                tvDesc = view.findViewById(R.id.tv_description);
                tvTime = view.findViewById(R.id.tv_time);
                tvValue = view.findViewById(R.id.tv_rp_value);
            }

            void bind(final AchievementModel item) {
                tvTitle.setText(item.getTitle());
                // The earned RP gets a plus sign, so 50 is shown as "+50".
                tvValue.setText("+" + String.valueOf(item.getRpEarned()));
                tvDesc.setText(item.getDescription());
                // Formats the stored time relative to now, for example "5 minutes ago".
                tvTime.setText(DateUtils.getRelativeTimeSpanString(item.getTime()));
            }
        }
    }
}
