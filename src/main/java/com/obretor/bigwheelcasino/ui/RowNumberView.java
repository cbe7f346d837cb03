/*
 * Builds one numbered bet row from its tag. It inflates layout_row_number, overlays a
 * ChipHolderLayout that GameBoardLayout resizes through getHolderLayout, and sets the row's images
 * from rowMaps.
 */
package com.obretor.bigwheelcasino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obretor.bigwheelcasino.R;

import java.util.HashMap;

public class RowNumberView extends FrameLayout{

    /**
     * Maps each row tag to two drawables: index 0 is the side image shown on both left and right,
     * and index 1 is the center number image.
     */
    static HashMap<String, int[]> rowMaps = new HashMap<>();
    private ChipHolderLayout holderLayout;

    static{
        rowMaps.put("1",    new int[] {R.drawable.ic_heart, R.drawable.ic_number_1});
        rowMaps.put("2",    new int[] {R.drawable.ic_cube, R.drawable.ic_number_2 });
        rowMaps.put("5",    new int[] {R.drawable.ic_card, R.drawable.ic_number_5 });
        rowMaps.put("10",   new int[] {R.drawable.ic_bar, R.drawable.ic_number_10 });
        rowMaps.put("20",   new int[] {R.drawable.ic_fire, R.drawable.ic_number_20 });
    }
    public RowNumberView(Context context) {
        super(context);
        init(null);
    }

    public RowNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RowNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public RowNumberView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflation runs even without a tag, leaving the layout's default images and a null
        // holder.
        inflate(getContext(), R.layout.layout_row_number, this);
        if (getTag() == null)
            return;

        String type = getTag().toString();
        // The tag must parse as an int, or parseInt throws, and it must be a rowMaps key, or items
        // below is null. For example, tag "10" builds the holder with 10 and shows the bar and
        // number-10 images.
        holderLayout = new ChipHolderLayout(getContext(), Integer.parseInt(type), type);
        addView(holderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView imLeft = (ImageView) findViewById(R.id.im_item_left);
        ImageView imRight = (ImageView) findViewById(R.id.im_item_right);
        ImageView imItem = (ImageView) findViewById(R.id.im_item);
        int[] items = rowMaps.get(type);
        imLeft.setImageResource(items[0]);
        imItem.setImageResource(items[1]);
        imRight.setImageResource(items[0]);
    }

    public ChipHolderLayout getHolderLayout() {
        return holderLayout;
    }
}
