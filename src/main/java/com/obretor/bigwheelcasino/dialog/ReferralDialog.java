/*
 * Builds the referral popup: it shows the user's own referral code, offers WhatsApp and Facebook
 * sharing of an invite text, and opens a second dialog where a friend's code is redeemed. Each
 * show() asks the server for the referral count, stores it in count and updates the friends-to-go
 * label. A successful redemption shows a chip reward chosen from that stored count, then refreshes
 * the count again. Sharing goes through the Activity passed in, because the share intents and the
 * Facebook dialog are started from it.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.List;

public class ReferralDialog extends Dialog {

    /**
     * Kept apart from the dialog context because sharing starts activities and the Facebook share
     * dialog from it.
     */
    private Activity activity;
    /**
     * Last referral count from the server; it stays 0 until the first onShow callback succeeds,
     * and it decides the reward amount shown after a redemption.
     */
    private int count = 0;

    public ReferralDialog(Activity context) {
        super(context, R.style.TransparentDialog);
        this.activity = context;
        setContentView(R.layout.dialog_referral);

        ((TextView) findViewById(R.id.title_dialog_referral_code)).setText(UserPref.getInstance().getReferralCode());
        ((TextView) findViewById(R.id.tv_ref_1)).setText(context.getString(R.string.referral_msg_invite, UserPref.getInstance().getReferralCode()));
        ((TextView) findViewById(R.id.tv_friends_count)).setText(context.getString(R.string.referral_msg_coupon, 5));
        findViewById(R.id.ib_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatsapp();
            }
        });

        // The label was filled with the full target of 5 above, but it stays hidden until the
        // server count arrives in onShow.
        findViewById(R.id.tv_friends_count).setVisibility(View.INVISIBLE);
        findViewById(R.id.ib_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fb();
            }
        });

        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferralDialog.this.dismiss();
            }
        });
        findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInput();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Fetching after super.show() means that each reopening of the same dialog refreshes the
        // count.
        onShow();
    }

    private void onShow() {
        // Example: a count of 3 shows the coupon message with 5 - 3 = 2, and any count of 5 or
        // more hides the label. On error nothing changes, so the label keeps its last state, which
        // is hidden on the first show.
        ApiCall.getInstance().getReferralCount(getContext(), new ApiCall.IWebCallback<Integer>() {
            @Override
            public void onSuccess(Integer number) {
                count = number;
                if (number >= 5) {
                    findViewById(R.id.tv_friends_count).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) findViewById(R.id.tv_friends_count))
                            .setText(getContext().getString(R.string.referral_msg_coupon, 5 - number));
                    findViewById(R.id.tv_friends_count).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Builds a fresh input dialog on each tap of the redeem button; the Done key and the submit
     * button both pass the current text to submitPromo.
     */
    private void showInput() {
        final Dialog dialog = new Dialog(getContext(), R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_input_referral);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final EditText editText = dialog.findViewById(R.id.et_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the validation error set by submitPromo as soon as anything is typed.
                if (s.length() > 0) {
                    editText.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String input = editText.getText().toString();
                    submitPromo(editText, input, dialog);
                    // Returning true consumes the Done action so the keyboard's default handling
                    // does not also run; other actions return false and keep the default
                    // behaviour.
                    return true;
                }
                return false;
            }
        });
        dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = editText.getText().toString();
                submitPromo(editText, input, dialog);
            }
        });

        dialog.show();
    }


    /**
     * Rejects an empty code and the user's own code locally, with an inline error, before any
     * network call. The server answers with a boolean: true closes the input dialog after a
     * success toast and a count refresh, false keeps it open with an invalid-code toast, and a
     * request error keeps it open with a general error toast.
     */
    private void submitPromo(final EditText editText, String input, final Dialog dialog) {
        if (input.isEmpty()) {
            editText.requestFocus();
            editText.setError(getContext().getString(R.string.msg_coupon_empty));
            return;
        }

        if (input.equals(UserPref.getInstance().getReferralCode())) {
            editText.requestFocus();
            editText.setError(getContext().getString(R.string.msg_coupon_self));
            return;
        }

        ApiCall.getInstance().submitReferral(getContext(), input, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean redeemed) {
                if (redeemed) {
                    // The amount comes from the count stored before this redemption: 4 gives
                    // 100000 chips, and any other value, including the initial 0, gives 25000.
                    ViewUtils.makeToast(getContext(), getContext().getString(R.string.msg_success_coupon, ViewUtils.formatChips(count == 4 ? 100000L : 25000L)), Toast.LENGTH_LONG);
                    onShow();
                    dialog.dismiss();
                } else {
                    ViewUtils.makeToast(getContext(), R.string.msg_error_invalid_coupon, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(String message) {
                ViewUtils.makeToast(getContext(), R.string.msg_error_coupon, Toast.LENGTH_LONG);
            }
        });
    }

    private void whatsapp() {

        // Checks for the package first; the catch below also covers a present package that has no
        // activity for a plain-text send.
        if (ViewUtils.isPackageInstalled(activity, "com.whatsapp")) {

            // The share text is formatted with the referral code and this app's package name.
            String text = activity.getString(R.string.text_whatsapp_share_copupon, UserPref.getInstance().getReferralCode(), activity.getPackageName());

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            try {
                // Started for result with request code 11, so any reply arrives in the activity's
                // onActivityResult, not in this dialog.
                activity.startActivityForResult(waIntent, 11);
            } catch (ActivityNotFoundException e) {
                ViewUtils.makeToast(activity, "Whatsapp doesn't  installed in your phone", Toast.LENGTH_SHORT);
            }

        } else {
            ViewUtils.makeToast(activity, "Whatsapp doesn't  installed in your phone", Toast.LENGTH_SHORT);
        }

    }

    private void fb() {

        // Store link built from this app's package name; every branch below shares it as the link.
        String fbAppUrl = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();

        String msg = activity.getString(R.string.text_fb_share_copupon, UserPref.getInstance().getReferralCode());

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // A valid Facebook login lets the SDK share dialog post the link with the message as a
        // quote and a fixed hashtag; without one, the code falls back to intents.
        if (accessToken != null && !accessToken.isExpired()) {
            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag("#BIGWHEELCASNIO")
                    .build();

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setShareHashtag(shareHashtag)
                    .setQuote(msg)
                    .setContentUrl(Uri.parse(fbAppUrl))
                    .build();

            ShareDialog.show(activity, content);
        } else {

            boolean facebookAppFound = false;

            // The text goes straight to the lite app only when the main Facebook app is absent and
            // the lite app is present; if starting it throws, control falls through to the generic
            // path.
            if (!ViewUtils.isPackageInstalled(activity, "com.facebook.katana") &&
                    ViewUtils.isPackageInstalled(activity, "com.facebook.lite")) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg + " " + fbAppUrl);
                    shareIntent.setPackage("com.facebook.lite");
                    activity.startActivity(shareIntent);
                    return;
                } catch (Exception e) {
                    //if no Facebook app is found
                }
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg + " " + fbAppUrl);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fbAppUrl));

            // Looks for an activity of the main Facebook app among those that accept this send
            // intent, and pins the intent to it.
            List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.contains("com.facebook.katana")) {
                    ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(componentName);
                    facebookAppFound = true;
                    break;
                }
            }
            // No Facebook app handles the share: fall back to the web sharer
            if (!facebookAppFound) {
                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + fbAppUrl;
                // The whole intent is replaced, so the text and stream extras are dropped and only
                // the link goes to the browser.
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            }

            try {
                // Any failure to start either intent ends in the same not-installed toast.
                activity.startActivity(shareIntent);
            } catch (Exception ex) {
                ViewUtils.makeToast(activity, "Facebook doesn't  installed in your phone", Toast.LENGTH_SHORT);
            }
        }

    }

}
