/*
 * Runs the casino's home screen. On creation it binds the menu and the like/rate button, registers
 * for preference changes, and prepares Google/Firebase and Facebook sign-in. It then shows either
 * the signed-in player's stats or a login dialog that cannot be cancelled. Buttons open game
 * modes, the shop, leaderboards and dialogs, and most refuse with a toast when offline.
 * onActivityResult routes results by request code, and both social logins end in loginSocial,
 * which registers with the backend, saves the login and reloads the user. The shared `dialog`
 * field holds the login dialog that these asynchronous steps dismiss when they finish or fail.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.dialog.DailyBonusDialog;
import com.obretor.bigwheelcasino.dialog.LoginDialog;
import com.obretor.bigwheelcasino.dialog.ReferralDialog;
import com.obretor.bigwheelcasino.dialog.SettingsDialog;
import com.obretor.bigwheelcasino.dialog.TournamentTableDialog;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements UserPref.IOnPrefChangeListener {
    /**
     * Request code for the Google sign-in intent; onActivityResult checks it only after codes 111,
     * 112, 31 and 11 fail to match.
     */
    private static int RC_SIGN_IN = 12;
    private ImageButton btnView;
    private View frameMenu;
    private ImageButton ibLikeFb;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private CallbackManager mCallbackManager;
    /**
     * Login dialog shared by the asynchronous sign-in callbacks. googleSignIn and the Facebook
     * onSuccess set it, and every dismissal first checks it for null and isShowing. The local
     * LoginDialog in reloadUser is a separate variable and is never stored here.
     */
    private LoginDialog dialog;
    private InterstitialAd mInterstitialAd;

    /**
     * The value -2 makes reloadUser load the daily bonus; onDailyBonusClick opens the bonus dialog
     * only when this is zero or more.
     */
    public int dateSelected=-2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.init(this);
        setContentView(R.layout.activity_home);

        btnView= (ImageButton) findViewById(R.id.ib_menu);
        frameMenu=findViewById(R.id.frame_overlay_menu);
        // The overlay menu starts hidden; onMenuClick toggles it, and back, dismiss and menu-item
        // clicks hide it again.
        frameMenu.setVisibility(View.INVISIBLE);
        ibLikeFb= (ImageButton) findViewById(R.id.ib_like_fb);
        // The listener is keyed by this class, and onDestroy removes it with the same key; chip
        // changes arrive in onCoinUpdated.
        UserPref.getInstance().addListener(getClass(),this);
        // initLogin must run before reloadUser, because reloadUser can show the login dialog,
        // whose Google path uses mGoogleSignInClient.
        initLogin();
        reloadUser();
        initAd();

    }

    private void initAd(){
        initInAd();

    }

    private void initInAd() {
        // When ads are off, mInterstitialAd stays null; loadAd and showAd use the same guard, so
        // they never touch it.
        if(!RouletteApp._SHOW_AD)return;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
    }

    private void loadAd(){
        if(!RouletteApp._SHOW_AD)return;
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showAd(){
        if(!RouletteApp._SHOW_AD)return;
        // Shows nothing unless an earlier loadAd, started from onTournamentClick, has finished
        // loading.
        if(mInterstitialAd.isLoaded())mInterstitialAd.show();
    }

    private void initLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // firebaseAuthWithGoogle uses this to exchange the Google ID token and read the signed-in
        // user.
        mAuth = FirebaseAuth.getInstance();
        // Receives any activity result that matches none of the explicit codes and passes it to
        // the Facebook login callback registered in fbLogin.
        mCallbackManager = CallbackManager.Factory.create();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the store intent started with 111 posts the rating, whatever the result
        // code.
        if(requestCode==111){
            submitAppRated();
            return;
        }
        // Code 112 comes from likePage opening the Facebook page, and any return from it posts the
        // like.
        if(requestCode==112){
            likedFb();
            return;
        }
        // Code 31 shows the interstitial if one is loaded.
        if(requestCode==31){
            showAd();
            return;
        }
        // Code 11 only reports the result: "Success" for RESULT_OK, otherwise "Cancelled".
        if(requestCode==11){
            ViewUtils.makeToast(this, resultCode==RESULT_OK?"Success":"Cancelled",Toast.LENGTH_LONG);
        }else if(requestCode== RC_SIGN_IN){

            // getSignedInAccountFromIntent wraps the Google result in a Task, which
            // handleSignInResult unwraps and which may throw.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }else{
            // Every other code, including 21 and 22 from the game screens, falls through to the
            // Facebook callback manager.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }
    /**
     * When logged on, shows the like button and fills the stats, and loads the daily bonus only
     * while dateSelected is still -2. Otherwise it hides the button and shows a non-cancelable
     * login dialog whose dismiss listener calls this method again, so the dialog keeps reappearing
     * until isLogon is true.
     */
    private void reloadUser(){
        if(UserPref.getInstance().isLogon()) {
            ibLikeFb.setVisibility(View.VISIBLE);
            setUserInfo();
            if(dateSelected==-2) {
                DailyBonusDialog.load(this);
            }
        }else{
            ibLikeFb.setVisibility(View.GONE);
            LoginDialog dialog=new LoginDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reloadUser();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the stats whenever the screen returns, for example after a game or the shop
        // changed the chips.
        if(UserPref.getInstance().isLogon()) {
            setUserInfo();
        }
    }
    public void setUserInfo(){
        ((TextView)findViewById(R.id.tv_player_name)).setText(UserPref.getInstance().getDisplayName());
        ((TextView)findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
        ((TextView)findViewById(R.id.tv_player_level)).setText(String.valueOf(UserPref.getInstance().gettLevel()));
        // Level progress is the remainder of the total modulo 100; for example, 1234 gives 34,
        // shown as "34%" and as progress 34 on the bar.
        int progress=(int)(UserPref.getInstance().getTotalVVIP() %100);
        ((TextView)findViewById(R.id.tv_player_progress)).setText(progress+"%");
        ((ProgressBar)findViewById(R.id.pb_player_level)).setProgress(progress);
        ViewUtils.loadDp(((ImageView)findViewById(R.id.im_profile_home)), UserPref.getInstance().getDisplayName(),UserPref.getInstance().getImageDP(),60);
        // If the page is not yet liked, there is a 4-in-5 chance (nextInt(5) is 0 to 4, and only 3
        // fails) to show the like icon; otherwise the rate icon shows.
        boolean showLike=!UserPref.getInstance().isFbLiked()&&(new Random().nextInt(5)!=3);
        ibLikeFb.setImageResource(showLike?R.drawable.ic_like_fb:R.drawable.ic_rate);
        // The tag drives onRateClick. "FB" offers the like, "GP" offers the store rating, and
        // "NONE" (already rated) just opens the store.
        ibLikeFb.setTag(showLike?"FB":UserPref.getInstance().isRatedApp()?"NONE":"GP");

        // The update reward is credited only when both the update check and the later-update flag
        // agree.
        if(UserPref.shouldCheckUpdate(getApplicationContext())){

            if(UserPref.getInstance().isAppUpdatedLater()){
                creditChipsByUpdatingApp();
            }
        }


    }

    private void creditChipsByUpdatingApp() {
        // The server receives the new absolute total, not the bonus alone; for example, 120000
        // chips become 170000. Local prefs are saved only after the server confirms with true.
        final long chips=UserPref.getInstance().getChips()+50000;
        ApiCall.getInstance().updateChips(this, UserPref.getInstance().getUserId(), chips, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                if(response){
                    SoundManager.getInstance().play(MainActivity.this, SoundManager.Sound.ADD_COIN);
                    UserPref.getInstance().saveTotalChips(chips);
                    UserPref.getInstance().updateVersionAfterCreditCoin();
                    // Static flag shared with the chip holder, set true here whenever the new
                    // total is positive.
                    ChipHolderLayout.hasCoin= chips > 0;
                    ViewUtils.makeToast(MainActivity.this,getString(R.string.msg_reward_update_message_claimed,50000),Toast.LENGTH_LONG);
                }
            }

            // Failures are silent, so the credit is simply tried again the next time setUserInfo
            // passes the update checks.
            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the open menu first and leaves the activity only when the menu is already
        // hidden.
        if(frameMenu.getVisibility()== View.VISIBLE){
            frameMenu.setVisibility(View.INVISIBLE);
            btnView.setImageResource(R.drawable.ic_home_arrow);
        }else{
            super.onBackPressed();
        }
    }

    public void onProfileClick(View view) {
        new LoginDialog(this).show();
    }

    public void onSoloClick(View view) {
        // Each online-only action checks connectivity first and shows the shared network toast
        // instead of acting.
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        startActivityForResult(new Intent(this,SoloGameActivity.class),21);
    }

    public void onLiveClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        startActivityForResult(new Intent(this,LiveGameActivity.class),22);
    }

    public void onTournamentClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        // The ad starts loading as the tournament table opens, so it can be ready when a result
        // with code 31 calls showAd.
        loadAd();
        new TournamentTableDialog(this).show();
    }

    public void onMenuClick(View view) {

        if(frameMenu.getVisibility()!= View.VISIBLE){
            frameMenu.setVisibility(View.VISIBLE);
            btnView.setImageResource(R.drawable.ic_home_menu_arrow);
        }else{
            frameMenu.setVisibility(View.INVISIBLE);
            btnView.setImageResource(R.drawable.ic_home_arrow);
        }
    }

    public void onMenuSettingsClick(View view) {
        frameMenu.setVisibility(View.INVISIBLE);
        btnView.setImageResource(R.drawable.ic_home_arrow);
        new SettingsDialog(this).show();

    }

    public void onAddChipsClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        BuyChipsActivity.start(this,true);
    }

    public void onDailyBonusClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        // No dialog opens until dateSelected has been set to a non-negative value.
        if(dateSelected>=0) {
            new DailyBonusDialog(this, dateSelected).show();
        }
    }

    public void onRewardClick(View view) {
        new ReferralDialog(this).show();
    }

    public void onMenuAchievementClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        frameMenu.setVisibility(View.INVISIBLE);
        btnView.setImageResource(R.drawable.ic_home_arrow);
        startActivity(new Intent(this,AchievementsActivityN.class));
    }

    public void onMenuLeaderboardClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        frameMenu.setVisibility(View.INVISIBLE);
        btnView.setImageResource(R.drawable.ic_home_arrow);
        startActivity(new Intent(this,LeaderBoardActivity.class));
    }

    private void showNetworkError() {
        ViewUtils.makeToast(getApplicationContext(),R.string.msg_err_network,Toast.LENGTH_SHORT);
    }

    public void onDismissMenu(View view) {
        frameMenu.setVisibility(View.INVISIBLE);
        btnView.setImageResource(R.drawable.ic_home_arrow);
    }

    public void onMenuAccessoriesClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        frameMenu.setVisibility(View.INVISIBLE);
        btnView.setImageResource(R.drawable.ic_home_arrow);
        startActivity(new Intent(this,AccessoriesActivity.class));
    }

    public void onRateClick(View view) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        // A tag is set only by setUserInfo, likedFb and submitAppRated, so a click before any of
        // those is ignored.
        if(view.getTag()==null)return;
        String tag=(String) view.getTag();

        // A stale "FB" tag is skipped once the like is recorded, falling through to the store. The
        // dialog promises 25000 chips, and if likePage cannot open the page, a toast is shown.
        if(tag.equals("FB")&&!UserPref.getInstance().isFbLiked()) {
            new AlertDialog.Builder(this,R.style.AppTheme_AlertDialog).setTitle(R.string.title_fb_like)
                    .setMessage(getString(R.string.msg_fb_like,ViewUtils.formatChips(25000)))
                    .setPositiveButton(R.string.btn_proceed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(!likePage()){
                                ViewUtils.makeToast(getApplicationContext(),"Seems you don't have Facebook App",Toast.LENGTH_SHORT);
                            }

                        }
                    }).setNegativeButton(R.string.btn_later, null).create().show();

        }else if(tag.equals("GP") && !UserPref.getInstance().isRatedApp()) {
            // Offered only when the tag is "GP" and the app is not yet rated.
            new AlertDialog.Builder(this,R.style.AppTheme_AlertDialog).setTitle(R.string.title_gp_rate)
                    .setMessage(getString(R.string.msg_gp_rate,ViewUtils.formatChips(25000)))
                    .setPositiveButton(R.string.btn_proceed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The market scheme is tried first; if no store app handles it,
                                // the web URL opens instead. Both use code 111, so the return
                                // posts the rating.
                                startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName())),111);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())),111);
                            }
                        }
                    }).setNegativeButton(R.string.btn_later, null).create().show();
        }else{
            // Reached for "NONE" or an already-rewarded tag; it opens the store with no request
            // code, so no reward call follows.
            goforRate();
        }
    }

    /**
     * Sends the like to the server, stores the returned flag and re-rolls the button exactly as
     * setUserInfo does. On true it refreshes the chip text from prefs and hides the button if the
     * app was also rated.
     */
    private void likedFb(){
        ApiCall.getInstance().postLikeFb(getApplicationContext(), new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                UserPref.getInstance().setFbLiked(response);
                boolean showLike=!response&&(new Random().nextInt(5)!=3);
                ibLikeFb.setImageResource(showLike?R.drawable.ic_like_fb:R.drawable.ic_rate);
                ibLikeFb.setTag(showLike?"FB":UserPref.getInstance().isRatedApp()?"NONE":"GP");
                if(response) {
                    ((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
                    // INVISIBLE keeps the button's layout space, whereas the logged-out state in
                    // reloadUser uses GONE.
                    ibLikeFb.setVisibility(UserPref.getInstance().isRatedApp()?View.INVISIBLE:View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getApplicationContext(),error,Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Mirrors likedFb for the rating. The tag uses the server response directly, so a false answer
     * keeps "GP" available for another try.
     */
    private void submitAppRated(){
        ApiCall.getInstance().postRateApp(getApplicationContext(), new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                UserPref.getInstance().setRatedApp(response);
                boolean showLike=!UserPref.getInstance().isFbLiked()&&(new Random().nextInt(5)!=3);
                ibLikeFb.setImageResource(showLike?R.drawable.ic_like_fb:R.drawable.ic_rate);
                ibLikeFb.setTag(showLike?"FB":response?"NONE":"GP");
                if(response) {
                    ((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
                    ibLikeFb.setVisibility(UserPref.getInstance().isFbLiked()?View.INVISIBLE:View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getApplicationContext(),error,Toast.LENGTH_SHORT);
            }
        });
    }
    public void onAboutClick(View view) {
        startActivity(new Intent(this,HelpActivity.class).putExtra("about",true));
    }

    public void onHelpClick(View view) {
        startActivity(new Intent(this,HelpActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Removal uses the same class key as the registration in onCreate, and the shared sound
        // manager's music is released with this screen.
        UserPref.getInstance().removeListener(getClass());
        SoundManager.getInstance().destroyMusic();
        super.onDestroy();
    }

    /**
     * If Firebase already holds a user, it skips the sign-in intent and logs straight in with that
     * user's email, name and photo. Otherwise it starts the Google intent, whose result returns
     * through RC_SIGN_IN.
     */
    public void googleSignIn(LoginDialog loginDialog) {
        if(!ApiCall.isOnline(getApplicationContext())){showNetworkError();return;}
        dialog=loginDialog;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser!=null){
            // A missing photo URL is sent as an empty string rather than null.
            String photo=currentUser.getPhotoUrl()!=null?currentUser.getPhotoUrl().toString():"";
            loginSocial(currentUser.getEmail(),currentUser.getDisplayName(),photo,"GOOGLE");
        }else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }
    /**
     * getResult throws ApiException when sign-in failed or was cancelled. That case, a null
     * account and a NullPointerException all dismiss the login dialog; only a real account
     * continues to Firebase.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account==null){
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }else{
                firebaseAuthWithGoogle(account);
            }
        } catch (ApiException | NullPointerException e) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The ID token exists because initLogin requested it with requestIdToken; here it is
        // exchanged for a Firebase credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On success with a user, control passes to loginSocial and returns,
                        // leaving the dialog for loginSocial to dismiss; every other outcome
                        // dismisses it here.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            if(user!=null){
                                String email=user.getEmail();
                                String name=user.getDisplayName();
                                String photo=user.getPhotoUrl()!=null?user.getPhotoUrl().toString():"";
                                loginSocial(email,name,photo,"GOOGLE");
                                return;
                            }
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Registers on the dialog's button. The dialog is stored and put into loading only on success,
     * and cancel and error do nothing, so the dialog stays as it was.
     */
    public void fbLogin(LoginButton loginButton,final LoginDialog loginDialog) {
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                dialog=loginDialog;
                dialog.showLoading();
                // Uses the result's token if it is present and unexpired, otherwise the current
                // token. If both are missing or expired it returns, leaving the loading state
                // shown.
                boolean isLoggedIn = result.getAccessToken()!=null&&!result.getAccessToken().isExpired();
                if(isLoggedIn){
                    loadUserDetails();
                }else{
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if(accessToken==null||accessToken.isExpired())return;
                    loadUserDetails();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }
    private void loadUserDetails() {
        Bundle parameters = new Bundle();
        // Only name and id are requested, and the id later stands in the email argument of
        // loginSocial.
        parameters.putString("fields", "name,id");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            // A null body means there is no usable user object; the dismissal is
                            // posted with runOnUiThread so it touches the dialog on the UI thread.
                            JSONObject obj = response.getJSONObject();

                            if(obj==null){
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stuff that updates the UI
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                return;
                            }
                            String name = obj.getString("name");
                            String id=obj.getString("id");
                            // The profile picture URL is built from the Graph user id.
                            String photo="https://graph.facebook.com/"+id+"/picture?type=normal";
                            // The display name is saved locally before the backend call, so it is
                            // kept even if loginSocial fails.
                            UserPref.getInstance().setDisplayName(name);
                            loginSocial(id,name,photo,"FACEBOOK");
                        } catch (JSONException e) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stuff that updates the UI
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
        request.executeAsync();
    }


    /**
     * On success it saves the provider, marks the login, and calls reloadUser, which now sees the
     * logon and fills the stats before the dialog is dismissed. On error the message is toasted
     * and the dialog is dismissed, so the user can retry.
     */
    private void loginSocial(String email, String name, String photo,final String provider){
        ApiCall.getInstance().loginsignup(this, email, name, photo, provider, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                UserPref.getInstance().saveProvider(provider);
                UserPref.getInstance().saveLogin(true,false);
                reloadUser();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(MainActivity.this,error, Toast.LENGTH_LONG);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onCoinUpdated(long updatedCoins) {
        // Logs every change at error level, then shows the new total formatted like the rest of
        // the screen.
        Log.e("Updated",""+updatedCoins);
        ((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(updatedCoins));
    }

    /**
     * Same store fallback as the rating dialog, but with no request code, so returning posts
     * nothing.
     */
    private void goforRate(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
    /**
     * Returns true only when the Facebook app is installed and something resolves the page intent,
     * which is then started with 112 so its return calls likedFb. Any exception, or a missing app,
     * returns false and triggers the toast in onRateClick.
     */
    private boolean likePage() {
        try {
            if (ViewUtils.isPackageInstalled(this, "com.facebook.katana")) {
                // Check if FB is even installed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
                if(intent.resolveActivity(getPackageManager())!=null) {
                    startActivityForResult(intent,112);
                }else{
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
