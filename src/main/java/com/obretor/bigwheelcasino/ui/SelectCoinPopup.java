/*
 * Shows a chip-value picker inside a caller-supplied FrameLayout layer and reports a choice or a
 * dismissal through IOnCoinSelectListener. create fills the layer once, and show makes it visible
 * and places the picker next to an anchor view. Picking a tagged chip or tapping the layer hides
 * the layer again, and isShowing tracks that state.
 */
package com.obretor.bigwheelcasino.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class SelectCoinPopup {
    private final IOnCoinSelectListener listener;

    public boolean isShowing() {
        return isShowing;
    }

    public interface IOnCoinSelectListener {
        void onSelected(int coin);
        void onDismiss();
    }

    private final FrameLayout layer;
    private View layout;
    private boolean isShowing = false;
    private FrameLayout.LayoutParams param;

    public void dismiss(){
        isShowing = false;
        layer.setVisibility(View.GONE);
        listener.onDismiss();
    }

    /**
     * Clears the layer first, so it holds only this picker. A tap on the layer outside the picker
     * counts as a dismissal.
     */
    private SelectCoinPopup(Context context, FrameLayout layer, IOnCoinSelectListener listener) {
        this.layer = layer;
        this.listener = listener;
        this.layout = LayoutInflater.from(context).inflate(R.layout.layout_chips, null);
        layer.removeAllViews();
        layer.setClipChildren(false);
        param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layer.addView(layout, param);

        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout parent = (LinearLayout) layout.findViewById(R.id.parent);
        // Only direct children of R.id.parent become chip buttons. clickItem is already set here,
        // because field initializers run before the constructor body.
        for (int i = 0; i < parent.getChildCount(); i++)
            parent.getChildAt(i).setOnClickListener(clickItem);
    }

    public static SelectCoinPopup create(Context context, FrameLayout layer, IOnCoinSelectListener listener){
        return new SelectCoinPopup(context, layer, listener);
    }

    private View.OnClickListener clickItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An untagged child is ignored and the popup stays open. A tag must parse as an int,
            // and a selection hides the layer without calling onDismiss.
            if (view.getTag() != null) {
                int value = Integer.valueOf(view.getTag().toString());
                isShowing = false;
                layer.setVisibility(View.GONE);
                listener.onSelected(value);
            }
        }
    };

    /**
     * Can be called again while the picker is open to move it, since the margins are always
     * recomputed.
     */
    public void show(View relative){
        int[] loc = new int[2];
        relative.getLocationOnScreen(loc);

        if (!isShowing){
            layer.setVisibility(View.VISIBLE);
            isShowing = true;
        }
        param.leftMargin = loc[0];
        float ratio = (ViewUtils._screenHeight) / (1.f * ViewUtils._screenWidth);
        if (ratio > 1.8f){
            // The margin is the layer height minus the anchor's screen top minus half the anchor's
            // height. For example, 1800 - 1500 - 50 = 250, plus 3 dp on tall screens or minus the
            // status bar height otherwise.
            param.bottomMargin = (int)( layer.getHeight() - loc[1] - (relative.getHeight() / 2f)  + (3 * ViewUtils._density));
        }else{
            param.bottomMargin = layer.getHeight() - loc[1] - (relative.getHeight() / 2) - ViewUtils._status_bar_height;
        }
        param.gravity = Gravity.START | Gravity.BOTTOM;
        layout.setLayoutParams(param);
    }


}
