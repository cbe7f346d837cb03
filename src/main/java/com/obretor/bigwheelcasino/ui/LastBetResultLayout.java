/*
 * Shows past results as a vertical list, each a centered 13sp label followed by a thin colored
 * divider. Every addItems call rebuilds the list from scratch.
 */
package com.obretor.bigwheelcasino.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.List;

public class LastBetResultLayout extends LinearLayout{
    public LastBetResultLayout(Context context) {
        super(context);
        init();
    }

    public LastBetResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LastBetResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void addItems(List<String> items){
        removeAllViews();
        // Padding is 4 dp and the divider is 1 dp, converted with ViewUtils._density; at density 2
        // that is 8 px and 2 px.
        int dp = (int) (4 * ViewUtils._density);
        int sline = (int)(1 * ViewUtils._density);

        for (String item : items){
            TextView tvItem = new TextView(getContext());
            tvItem.setGravity(Gravity.CENTER);
            tvItem.setPadding(dp, dp, dp, dp);
            // Trimming happens before matching, and matching uses contains, so " red " and
            // "red_queen" both take the red branch.
            item = item.trim();
            View vline = new View(getContext());
            // Red and black entries show "40" in their color on white, with a divider of the same
            // color. Any other entry shows its own text in white on a transparent background, with
            // a white divider.
            if (item.contains("red")){
                tvItem.setText("40");
                tvItem.setTextColor(Color.RED);
                tvItem.setBackgroundColor(Color.WHITE);
                vline.setBackgroundColor(Color.RED);
            }else if (item.contains("black")){
                tvItem.setText("40");
                tvItem.setTextColor(Color.BLACK);
                tvItem.setBackgroundColor(Color.WHITE);
                vline.setBackgroundColor(Color.BLACK);
            }else{
                tvItem.setText(item);
                tvItem.setTextColor(Color.WHITE);
                tvItem.setBackgroundColor(Color.TRANSPARENT);
                vline.setBackgroundColor(Color.WHITE);
            }

            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(tvItem, param);
            addView(vline, new LayoutParams(LayoutParams.MATCH_PARENT, sline));
        }
    }
}
