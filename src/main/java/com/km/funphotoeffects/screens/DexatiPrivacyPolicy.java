/*
 * Shows the privacy policy, stored as an HTML string resource, in a text view whose links can be
 * tapped, with a toolbar that has an up arrow. Both the back key and the up arrow go through
 * onBackPressed. That method first shows an ad when AdManager reports one is available, then
 * closes the screen.
 */
package com.km.funphotoeffects.screens;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;

public class DexatiPrivacyPolicy extends AppCompatActivity {
    private TextView privacyText;

    /**
     * Null input yields an empty string, and each "&middot;" becomes a single space. Only the API
     * 24+ path uses this.
     */
    public static String normalizeHtml(String html) {
        if (html == null)
            return "";
        return html.replace("&middot;", " ");
    }

    @Override
    public void onBackPressed() {
        // The ad is only shown, not awaited; super.onBackPressed still finishes the activity
        // straight after.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dexati_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        privacyText = (TextView) findViewById(R.id.txt_privacy);

        String policyHtml = getString(R.string.privacy_html);

        Spanned policyText = null;
        // API 24 and later use the two-argument fromHtml with legacy mode on the normalised text;
        // older versions parse the raw resource string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            policyText = Html.fromHtml(normalizeHtml(policyHtml), Html.FROM_HTML_MODE_LEGACY);
        } else {
            policyText = Html.fromHtml(policyHtml);
        }
        privacyText.setText(policyText);
        // Without a LinkMovementMethod, anchor spans render as links but do not respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses the back path so that the ad check also runs here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
