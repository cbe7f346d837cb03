// Stand-in for the Facebook SDK's ShareDialog: sends the quote and the link through an ACTION_SEND chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getQuote() + " " + content.getContentUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
