package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: shares through the Facebook app stand-in.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookActivity.SHARE_REQUEST, callback,
                data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareLinkContent content) {
        // Always opens FacebookActivity here; the Facebook SDK chooses a native or web share
        // dialog.
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction("share")
                .putExtra("link", content.getContentUrl().toString()), FacebookActivity.SHARE_REQUEST);
    }
}
