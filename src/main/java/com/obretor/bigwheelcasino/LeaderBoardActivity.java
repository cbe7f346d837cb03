/*
 * Shows a ranked player list with three tabs. Each tab's index is stored as its view tag and
 * passed to load, which marks that tab selected, empties the list and the rank text, and asks the
 * server for that board. The adapter works on the same items list as the activity, so every change
 * to items is followed by notifyDataSetChanged. sortType remembers the last requested tab so that
 * a late answer for an earlier tab can be ignored.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.PlayerModel;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard with one tab per sort type: 0 today's chips, 1 overall chips, 2 VVIP points.
 */
public class LeaderBoardActivity extends Activity {

    /**
     * The position in this array is the sort type sent to the server, so reordering it changes
     * which board each tab loads.
     */
    private static final int[] tabIds = new int[]{R.id.tab_today, R.id.tab_overall, R.id.tab_vvip};

    private final List<PlayerModel> items = new ArrayList<>();
    private LeaderAdapter mAdapter;
    private TextView tvRank;
    private int sortType;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in onCreate and is unboxed here.
            load((int) v.getTag());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        tvRank = findViewById(R.id.tv_my_rank);
        for (int i = 0; i < tabIds.length; i++) {
            View tab = findViewById(tabIds[i]);
            tab.setTag(i);
            tab.setOnClickListener(tabClickListener);
        }
        mAdapter = new LeaderAdapter(this, items);
        ((ListView) findViewById(R.id.listvew)).setAdapter(mAdapter);
        // The first tab, today's chips, loads when the screen opens.
        load(0);
    }

    private void load(final int type) {
        sortType = type;
        for (int i = 0; i < tabIds.length; i++) {
            // Exactly one tab is selected: the one whose index equals type.
            findViewById(tabIds[i]).setSelected(i == type);
        }
        // Clearing right away keeps the previous tab's rows from showing while the new board is on
        // its way.
        items.clear();
        mAdapter.notifyDataSetChanged();
        tvRank.setText("");
        ApiCall.getInstance().loadLeaderBoard(this, type, new ApiCall.ILeaderboardCallback() {
            @Override
            public void onSuccess(int rank, List<PlayerModel> list) {
                // A board that comes back after another tab was chosen is dropped.
                if (type != sortType) return;
                items.clear();
                items.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The player's own rank is formatted into a string resource.
                tvRank.setText(getString(R.string.leaderboard_my_rank, rank));
            }

            @Override
            public void onError(String error) {
                // Errors are not checked against sortType, so a failure for an earlier tab still
                // shows a toast; the list stays empty.
                ViewUtils.makeToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Holds the activity's list by reference, so it shows whatever load last put there.
     */
    private static class LeaderAdapter extends BaseAdapter {

        private final List<PlayerModel> items;
        private LayoutInflater mLayoutInflater;

        LeaderAdapter(Activity activity, List<PlayerModel> items) {
            this.items = items;
            this.mLayoutInflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PlayerModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every bind sets all of a row's fields, so a reused row shows no
            // stale player.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_leaderboard, parent, false);
            }
            PlayerModel item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_player_rank)).setText(String.valueOf(item.getRank()));
            ((TextView) convertView.findViewById(R.id.tv_player_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.tv_player_chips)).setText(item.getValueString());
            ViewUtils.loadDp((ImageView) convertView.findViewById(R.id.im_player_dp), item.getName(), item.getDpurl(), 40);
            return convertView;
        }
    }
}
