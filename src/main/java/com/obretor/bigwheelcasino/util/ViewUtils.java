/*
 * Static helpers for the game's screens: chip amounts as grouped or compact text, screen metrics,
 * player avatars, a single reusable custom toast, and screenshot capture and sharing. init must be
 * given an Activity before the static screen size and density fields hold real values; until then
 * they keep their defaults. Screenshot sharing crosses threads in order: a background thread saves
 * the image, the view copy itself is taken on the UI thread, and the share intent is started back
 * on the UI thread.
 */
package com.obretor.bigwheelcasino.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obretor.bigwheelcasino.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ViewUtils
{
    public static int _screenWidth = 0;
    public static int _screenHeight = 0;
    public static float _density = 1.0f;
    public static int _status_bar_height = 0;
    /**
     * Holds the last toast shown, so a new one can cancel it first and only one is visible at a
     * time.
     */
    private static Toast _toast;

    public static final String[] ACCESSORIES_KEYS = new String[]{
        "sneaker"
        , "diamond_stud"
        , "scotch"
        , "platinum_bar"
        , "bugati"
        , "boeing"
        , "penthouse"
        , "missile"
        , "spaceship"
    };

    /**
     * Palette for letter avatars. ColorGenerator picks from it by the name's hash code, so a given
     * name maps to the same color each time.
     */
    private static Integer[] colors = {
        0xFF00B79F,
        0xFF9812BF,
        0xFF11A87C,
        0xFFD60ACA,
        0xFF00B32A,
        0xFF005FB7,
        Color.BLACK};

    public static String formatChips(long chips)
    {
        return new DecimalFormat("#,###").format(chips);
    }

    /**
     * Compact form that truncates rather than rounds: 999 stays "999", 1999 gives "1K", 2500000
     * gives "2M" and 3000000000 gives "3B".
     */
    public static String getChipsFormatted(long chips)
    {
        if (chips < 1000)
        {
            return String.valueOf(chips);
        }
        else if (chips < 1000000)
        {
            return String.valueOf(chips / 1000) + "K";
        }
        else if (chips < 1000000000)
        {
            return String.valueOf(chips / 1000000) + "M";
        }

        return String.valueOf(chips / 1000000000) + "B";
    }

    /**
     * Like getChipsFormatted, but it stays exact below 10000 and marks any remainder with "+". For
     * example, 12000 gives "12K", 12500 gives "12K+" and 1500000 gives "1M+".
     */
    public static String getBetChipsFormatted(long chips)
    {
        if (chips < 10000) // less than ten thousand
        {
            return String.valueOf(chips);
        }
        else if (chips < 1000000)
        {
            if (chips % 1000 == 0)
            {
                return String.valueOf(chips / 1000) + "K";
            }
            return String.valueOf(chips / 1000) + "K+";
        }
        else if (chips < 1000000000)
        {
            if (chips % 1000000 == 0)
            {
                return String.valueOf(chips / 1000000) + "M";
            }
            return String.valueOf(chips / 1000000) + "M+";
        }

        if (chips % 1000000000 == 0)
        {
            return String.valueOf(chips / 1000000000) + "B";
        }
        return String.valueOf(chips / 1000000000) + "B+";
    }

    /**
     * getRealSize reports the full display including system bars, so _screenWidth and
     * _screenHeight can exceed the app's usable area.
     */
    public static void init(Activity activity)
    {
        _density = activity.getResources().getDisplayMetrics().density;

        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        _screenWidth = size.x;
        _screenHeight = size.y;
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when it is not found. The
     * value is also kept in _status_bar_height for later reads.
     */
    public static int getStatusBarHeight(Context context)
    {
        _status_bar_height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            _status_bar_height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return _status_bar_height;
    }

    /**
     * A URL starting with "http" is loaded by Picasso, sized to fit the view. Anything else,
     * including null, gets a round drawable of the name's first letter, upper-cased, on a palette
     * color. A null or empty name falls back to "Player", so the letter is "P". size sets the
     * drawable's width and height.
     */
    public static void loadDp(ImageView imageView, String name, String uirLink, int size)
    {
        System.out.println("name:" + name + " url " + uirLink);
        if (uirLink != null && !uirLink.isEmpty() && uirLink.startsWith("http"))
        {
            Picasso.with(imageView.getContext())
                    .load(uirLink).fit().into(imageView);
        }
        else
        {
            if (name == null || name.isEmpty()) name = "Player";
            int color = ColorGenerator.create(Arrays.asList(colors)).getColor(name);
            TextDrawable drawable = TextDrawable.builder().beginConfig().width(size).height(size).endConfig()
                    .buildRound(name.substring(0, 1).toUpperCase(), color);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Same as loadDp, but draws a square letter tile instead of a round one.
     */
    public static void loadDpSquare(ImageView imageView, String name, String uirLink, int size)
    {
        if (uirLink != null && !uirLink.isEmpty() && uirLink.startsWith("http"))
        {
            Picasso.with(imageView.getContext())
                    .load(uirLink).fit().into(imageView);
        }
        else
        {
            if (name == null || name.isEmpty()) name = "Player";
            int color = ColorGenerator.create(Arrays.asList(colors)).getColor(name);
            TextDrawable drawable = TextDrawable.builder().beginConfig().width(size).height(size).endConfig()
                    .buildRect(name.substring(0, 1).toUpperCase(), color);

            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Below a million, the result is the full grouped digits, so 987654 gives "987,654". Above
     * that, the amount is divided to millions or billions as a float and shown with two decimals
     * unless it is an exact multiple. So 1500000 gives "1.50 M", 2000000 gives "2 M" and
     * 2500000000 gives "2.50 B".
     */
    public static String getChipsFormattedDecimal(long chips)
    {
        if (chips < 1000000) // less than a million
        {
            return new DecimalFormat("#,###").format(chips);
        }
        else if (chips < 1000000000) // less than one billion
        {
            float chipsF = ((float) chips) / 1000000f;
            if (chips % 1000000 == 0)
            {
                return new DecimalFormat("#,###").format(chipsF) + " M";
            }
            return new DecimalFormat("#,###.00").format(chipsF) + " M";
        }

        float chipsF = ((float) chips) / 1000000000f;
        if (chips % 1000000000 == 0)
        {
            return new DecimalFormat("#,###").format(chipsF) + " B";
        }

        return new DecimalFormat("#,###.00").format(chipsF) + " B";
    }

    /**
     * Inflates R.layout.layout_toast and puts the message in its R.id.text view. timeOut goes to
     * Toast.setDuration, which takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    @SuppressLint("InflateParams")
    public static void makeToast(Context context, String message, int timeOut)
    {
        View layout;
        TextView toastText;

        if (_toast != null) _toast.cancel(); // hide toast if any

        _toast = new Toast(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.layout_toast, null);
        _toast.setView(layout);

        toastText = (TextView) layout.findViewById(R.id.text);
        toastText.setText(message);

        _toast.setDuration(timeOut);
        _toast.show();
    }

    /**
     * Shows the full grouped number while the view is transparent. After layout has run, it swaps
     * to the compact decimal form if the text wrapped onto more than one line, and only then makes
     * the view visible, so the wrapped version never flashes.
     */
    public static void setChipsText(final TextView textView, final long chips)
    {
        textView.setText(formatChips(chips));
        textView.setAlpha(0);
        textView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (textView.getLineCount() > 1)
                {
                    textView.setText(getChipsFormattedDecimal(chips));
                }
                textView.setAlpha(1.0f);
            }
        });
    }

    public static void makeToast(Context context, int message, int timeOut)
    {
        makeToast(context, context.getString(message), timeOut);
    }

    /**
     * Saving runs off the UI thread. If it returns null, nothing is shared and no error is shown.
     */
    public static void takeNShareScreenShot(final Activity activity, final String message)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final File file = saveScreenshot(activity);

                if (file == null)
                    return;

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shareFile(activity, file, message);
                    }
                });
            }
        }).start();
    }

    /**
     * Above API 23 the file is shared as a FileProvider content URI under the app's authority,
     * typed by the content resolver. At API 23 and below it is a plain file URI typed image/jpeg.
     * A null message becomes share text built from the player's referral code and package name,
     * which needs UserPref initialised. Any exception is swallowed, so a failed share does
     * nothing.
     */
    public static void shareFile(Activity activity, File file, String message)
    {
        try
        {
            Uri uri;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                uri = FileProvider.getUriForFile(activity, "com.obretor.bigwheelcasino.fileprovider", file);
            else
                uri = Uri.fromFile(file);

            if (uri != null)
            {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND);
                // Lets the receiving app read the shared URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (message == null)
                    message = activity.getString(R.string.text_share_screen, UserPref.getInstance().getReferralCode(), activity.getPackageName());

                intent.putExtra(Intent.EXTRA_TEXT, message);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
                else intent.setDataAndType(uri, "image/jpeg");

                intent.putExtra(Intent.EXTRA_STREAM, uri);

                activity.startActivity(Intent.createChooser(intent, "Choose an app"));
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Writes a full-quality JPEG of the window's root view and returns the file, or returns null
     * on any error.
     */
    public static File saveScreenshot(Activity activity)
    {
        // capture screen
        Date now = new Date();
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try
        {
            // Tries an "images" folder in the external cache first. If it still does not exist
            // after mkdirs, it falls back to the internal cache.
            File imagesDir = new File(activity.getExternalCacheDir(), "images");
            if (!imagesDir.exists())
                imagesDir.mkdirs();
            if (!imagesDir.exists())
            {
                imagesDir = new File(activity.getCacheDir(), "images");
                if (!imagesDir.exists())
                    imagesDir.mkdirs();
            }

            File imageFile = new File(imagesDir, "ss_" + date + ".jpeg");

            final View rootView = activity.getWindow().getDecorView().getRootView();

            // Views are drawn on the UI thread only; a caller on another thread waits for the copy.
            FutureTask<Bitmap> capture = new FutureTask<>(new Callable<Bitmap>()
            {
                @Override
                public Bitmap call()
                {
                    rootView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                    rootView.setDrawingCacheEnabled(false);
                    return bitmap;
                }
            });
            activity.runOnUiThread(capture);
            // Blocks until the UI thread has copied the view. When called on the UI thread itself,
            // runOnUiThread runs the task at once, so get returns without waiting on a queued
            // task.
            Bitmap bitmap = capture.get();

            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            return imageFile;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when the package is present and enabled; an unknown package gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {

            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            return packageInfo.applicationInfo.enabled;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        return false;
    }
}
