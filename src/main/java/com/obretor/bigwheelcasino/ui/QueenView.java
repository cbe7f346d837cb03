/*
 * Builds a queen bet spot from its tag: a centered queen image under a full-size ChipHolderLayout
 * created with that tag. GameBoardLayout reaches the holder through holderLayout() to resize it.
 */
package com.obretor.bigwheelcasino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obretor.bigwheelcasino.R;

public class QueenView extends FrameLayout{
    ChipHolderLayout holderLayout;
    public QueenView(Context context) {
        super(context);
        init();
    }

    public QueenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QueenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public QueenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Without a tag nothing is added and holderLayout stays null. A tag set in XML is already
     * present here, because the View constructor applies it.
     */
    private void init() {
        if (getTag() == null)
            return;

        String type = getTag().toString();
        ImageView imItem = new ImageView(getContext());
        int dp = (int) (4 * getResources().getDisplayMetrics().density);
        // Minimum sizes are raw pixels, while the padding below is 4 dp converted with the display
        // density.
        imItem.setMinimumWidth(60);
        imItem.setMinimumHeight(60);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        addView(imItem, param);
        imItem.setPadding(dp, dp, dp, dp);

        holderLayout = new ChipHolderLayout(getContext(), 40, type);
        addView(holderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only the exact tag "black_queen" selects the black image; any other tag gets the red
        // one.
        imItem.setImageResource(type.equals("black_queen") ? R.drawable.ic_black_queen : R.drawable.ic_red_queen);
    }

    public ChipHolderLayout holderLayout(){
        return holderLayout;
    }
}
