/*
 * Shows one SMS detail screen opened by an intent. onCreate installs SmsDetailFragment with the
 * intent's extras as its arguments and sets up a Facebook share dialog, whose results come back
 * through onActivityResult. When the fragment reports a shown post, it goes to the inherited
 * indexContent, which uses the base URIs this class supplies.
 */
package com.talsarix.smslibrary.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.talsarix.smslibrary.R;

import app.signin.SignInActivity;
import app.category.SmsDetailFragment;
import app.sms.SmsSender;
import app.sms.ActivityCallback;
import app.sms.FragmentCallback;
import app.sms.DataListener;

public class ApplinkShowSMSActivity extends SignInActivity implements SmsSender,
        ActivityCallback, FragmentCallback, DataListener {
    private CallbackManager callbackManager;
    private long lastTime = 0;
    private String placeholder = "";
    private int pendingCount = 0;
    private ShareDialog appLinkHelper;

    /**
     * Returned by createViewBaseUri to the SignInActivity base class; secondaryUri is returned by
     * createIndexBaseUri.
     */
    static final Uri primaryUri =Uri
            .parse("");
    static final Uri secondaryUri = Uri
            .parse("");
    private boolean hasSavedState;

    private String resolveErrorKey = "resolve_error";
    String fbTimeKey = "fb_time";

    private boolean isPaidAppAvailable;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share dialog results arrive as activity results; without this forward the registered
        // FacebookCallback is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showsms_applink);

        Toolbar mtoolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);

        // Works only after the setSupportActionBar call above; it hides the Up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if(savedInstanceState != null) {
            // Restores the flag that onSaveInstanceState writes under the same key; on a fresh
            // start it stays false.
            hasSavedState = savedInstanceState.getBoolean(resolveErrorKey, false);
        }

        callbackManager = CallbackManager.Factory.create();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // AppOpenManager reads the same preference key.
        isPaidAppAvailable = preferences.getBoolean("isPaidAppAvailable", false);
        appLinkHelper = new ShareDialog(this);
        // All three outcomes are ignored; the registration routes the share result through
        // callbackManager.
        appLinkHelper.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }

            @Override
            public void onSuccess(Sharer.Result appLinkData) {
            }
        });

        Bundle extras = getIntent().getExtras();

        FragmentManager manager = this
                .getSupportFragmentManager();
        FragmentTransaction transaction = manager
                .beginTransaction();
        Fragment fragment = SmsDetailFragment.newInstance(0);

        // setArguments replaces the fragment's whole argument bundle, so the detail screen reads
        // what the launching intent carried; when the intent has no extras, null is passed.
        fragment.setArguments(extras);
        // This runs on every creation, including recreation, and commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        transaction.replace(
                R.id.content_main_activity, fragment, "MessageFragment").commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(resolveErrorKey, hasSavedState);
    }

    @Override
    public void onPostShown(String postId, String categoryName, String body) {
        indexContent(postId, categoryName, body);
    }

    @Override
    protected Uri createViewBaseUri() {
        return primaryUri;
    }

    @Override
    protected Uri createIndexBaseUri() {
        return secondaryUri;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
