/*
 * Builds the login and profile dialog in one of three modes, chosen from the stored session:
 * signed out, signed in as a guest, or signed in through a social provider. Signed out, it offers
 * Google, Facebook and guest login and cannot be cancelled. As a guest, it shows the profile,
 * allows renaming and offers social sign-in. With a Google or Facebook provider, it offers sign-in
 * again only when that provider's session has lapsed. The Google and Facebook flows are started on
 * the activity, with this dialog passed along. showLoading is public and locks the dialog while a
 * request runs. A footer with tappable privacy and terms links opens the help activity.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.obretor.bigwheelcasino.HelpActivity;
import com.obretor.bigwheelcasino.MainActivity;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.google.firebase.auth.FirebaseAuth;

public class LoginDialog extends Dialog {
    /**
     * Kept for the rename callback and the link handlers, which need the activity itself rather
     * than the dialog's context.
     */
    private MainActivity activity;
    /**
     * Loader overlay, looked up once. The null checks before using it guard against findViewById
     * returning null.
     */
    private final View progress;
    private final EditText editName;

    public LoginDialog(final MainActivity context) {
        super(context, R.style.TransparentDialog);

        activity = context;
        setContentView(R.layout.dialog_login);
        // These two flags pick the mode. The nested check below treats a guest as a kind of
        // logged-on user.
        boolean isLogon = UserPref.getInstance().isLogon();
        boolean isLoggedAsGuest = UserPref.getInstance().isLogonGuest();

        progress = findViewById(R.id.frame_logging_loader);
        editName = findViewById(R.id.et_player_name);

        // The profile block shows when signed in and the welcome block otherwise, so exactly one
        // of them is visible.
        findViewById(R.id.lin_user_info).setVisibility(isLogon ? View.VISIBLE : View.GONE);
        findViewById(R.id.lin_welcome).setVisibility(isLogon ? View.GONE : View.VISIBLE);

        setupLinkableText();

        View icClose = findViewById(R.id.ib_close_login);
        // INVISIBLE rather than GONE keeps the close button's space in the layout while signed
        // out.
        icClose.setVisibility(isLogon ? View.VISIBLE : View.INVISIBLE);
        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View btnLoginGuest = findViewById(R.id.btn_login_guest);
        btnLoginGuest.setVisibility(isLogon ? View.GONE : View.VISIBLE);

        // Only a user logged on but not as a guest can dismiss with back. Signed-out users and
        // guests must use the dialog's own controls. showLoading turns cancelability off again
        // during requests.
        setCancelable(isLogon && !isLoggedAsGuest);

        View linLoginSocial = findViewById(R.id.lin_login_social);
        // Hidden whenever signed in; the guest and provider branches below may show it again.
        linLoginSocial.setVisibility(isLogon ? View.GONE : View.VISIBLE);

        // The rename pencil exists only for guests.
        findViewById(R.id.ib_edit_name).setVisibility(isLoggedAsGuest ? View.VISIBLE : View.GONE);

        if (isLogon) {
            editName.setText(UserPref.getInstance().getDisplayName());
            ((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
            ViewUtils.loadDp((ImageView) findViewById(R.id.im_profile), UserPref.getInstance().getDisplayName(), UserPref.getInstance().getImageDP(), 80);

            // Guests always see the social options so they can sign in with a provider.
            linLoginSocial.setVisibility(isLoggedAsGuest ? View.VISIBLE : View.GONE);
            if (isLoggedAsGuest) {
                findViewById(R.id.ib_edit_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field becomes editable after the pencil is tapped, and a successful
                        // rename disables it again.
                        editName.setEnabled(true);
                        editName.requestFocus();
                    }
                });
                editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Only the Done action submits. Returning false for other actions lets the
                        // keyboard handle them as usual.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String name = editName.getText().toString().trim();
                            // A name must be longer than two characters after trimming, e.g. " ab
                            // " trims to "ab" (length 2) and shows the error instead.
                            if (name.length() > 2) {
                                onChangeName(name);
                            } else {
                                editName.setError(context.getString(R.string.error_invalid_name));
                            }
                            return true;
                        }
                        return false;
                    }
                });
                findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        context.googleSignIn(LoginDialog.this);
                    }
                });
                // The activity wires the Facebook button and gets this dialog so it can drive the
                // loader.
                context.fbLogin((LoginButton) findViewById(R.id.btn_login_fb), this);


            } else {
                // The provider is compared case-insensitively. A provider other than GOOGLE or
                // FACEBOOK leaves the social block hidden.
                String provider = UserPref.getInstance().getProvider();
                if (provider.equalsIgnoreCase("GOOGLE")) {
                    // A current Firebase user means the Google session is still live, so no
                    // re-sign-in is offered.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        linLoginSocial.setVisibility(View.GONE);
                    } else {
                        linLoginSocial.setVisibility(View.VISIBLE);
                        TextView message = findViewById(R.id.tv_social_info);
                        message.setText(context.getString(R.string.social_login_google_only,
                                UserPref.getInstance().getDisplayName(), UserPref.getInstance().getUserName()));

                        // The Facebook button and the "or" divider are hidden, leaving Google as
                        // the only sign-in choice.
                        findViewById(R.id.btn_login_fb).setVisibility(View.GONE);
                        findViewById(R.id.tv_or).setVisibility(View.GONE);

                        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                context.googleSignIn(LoginDialog.this);
                            }
                        });
                    }
                } else if (provider.equalsIgnoreCase("FACEBOOK")) {

                    AccessToken token = AccessToken.getCurrentAccessToken();

                    // A missing or expired Facebook token offers Facebook sign-in only; the
                    // divider and Google button are hidden.
                    if (token == null || token.isExpired()) {
                        linLoginSocial.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_social_info)).setText(context.getString(R.string.social_login_fb_only, UserPref.getInstance().getDisplayName()));
                        LoginButton btnFb = findViewById(R.id.btn_login_fb);

                        findViewById(R.id.tv_or).setVisibility(View.GONE);
                        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                        context.fbLogin(btnFb, this);

                    } else {
                        linLoginSocial.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Signed out: Google, Facebook and guest login are all wired.
            findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    context.googleSignIn(LoginDialog.this);
                }
            });
            context.fbLogin((LoginButton) findViewById(R.id.btn_login_fb), this);

            btnLoginGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loader is shown directly instead of through showLoading. Cancelability
                    // is already false in this signed-out branch.
                    progress.setVisibility(View.VISIBLE);
                    // The stored UUID is sent to identify the guest account.
                    ApiCall.getInstance().loginsignupGuest(context, UserPref.getInstance().getUUID(), new ApiCall.IWebCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            progress.setVisibility(View.GONE);

                            dismiss();
                        }

                        @Override
                        public void onError(String error) {
                            progress.setVisibility(View.GONE);
                            ViewUtils.makeToast(context, error, Toast.LENGTH_LONG);
                            // If a session exists despite the error, the dialog closes anyway.
                            // Otherwise it stays open, since a signed-out user must still log in.
                            if (UserPref.getInstance().isLogon()) {
                                dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * An unchanged name returns before any request. Otherwise the loader is shown and the new name
     * is posted.
     */
    private void onChangeName(final String name) {
        if (UserPref.getInstance().getDisplayName().equals(name)) {
            return;
        }

        showLoading();
        ApiCall.getInstance().postChangeName(getContext(), name, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The field, the stored preference and the activity's user info change only after
                // the server accepts the name.
                editName.setEnabled(false);
                editName.setText(name);
                UserPref.getInstance().setDisplayName(name);
                activity.setUserInfo();
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getContext(), error, Toast.LENGTH_LONG);
                // On failure the field reverts to the stored name.
                editName.setText(UserPref.getInstance().getDisplayName());
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the text prefix + privacy + "and" text + terms. Each link's span range is computed
     * right after its text is appended, as ssb.length() minus that text's length, so every span
     * must be set before the next append. For example, a 10-character prefix followed by 14
     * characters of privacy text gives the privacy span 10 to 24.
     */
    private void setupLinkableText() {
        TextView tvFooter = findViewById(R.id.tv_footer);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getContext().getString(R.string.policy_prefix));
        String privacy = getContext().getString(R.string.privacy_txt);
        ssb.append(privacy);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Applies a fixed link colour over the default link styling.
                ds.setColor(0xFFCFCF00);
            }
        }, ssb.length() - privacy.length(), ssb.length(), 0);

        ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), ssb.length() - privacy.length(), ssb.length(), 0);
        ssb.append(getContext().getString(R.string.privacy_and));
        ssb.append(getContext().getString(R.string.terms_txt));
        // The terms span start is ssb.length() minus the terms string's length, with the string
        // read again from resources each time.
        ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), ssb.length() - getContext().getString(R.string.terms_txt).length(), ssb.length(), 0);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFCFCF00);
            }
        }, ssb.length() - getContext().getString(R.string.terms_txt).length(), ssb.length(), 0);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick handlers.
        tvFooter.setMovementMethod(LinkMovementMethod.getInstance());
        tvFooter.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void openPrivacyPolicy() {
        // Shows a network toast and stops when offline. Otherwise the help activity receives the
        // page address in the "url" extra.
        if (!ApiCall.isOnline(activity.getApplicationContext())) {
            ViewUtils.makeToast(activity, R.string.msg_err_network, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(activity, HelpActivity.class)
                .putExtra("url", "http://casinoapp.example/privacy.html");
        activity.startActivity(intent);
    }

    private void openTerms() {
        if (!ApiCall.isOnline(activity.getApplicationContext())) {
            ViewUtils.makeToast(activity, R.string.msg_err_network, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(activity, HelpActivity.class)
                .putExtra("url", "http://casinoapp.example/terms.html");
        activity.startActivity(intent);
    }

    /**
     * Also makes the dialog non-cancelable, so back cannot close it while a request runs.
     */
    public void showLoading() {
        setCancelable(false);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
    }
}
