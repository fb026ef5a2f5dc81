/*
 * Keeps the profile WebView on the app's own pages. URLs starting with the application base URL
 * load in the WebView, while shouldOverrideUrlLoading returns true for others, so the WebView does
 * not load them. The page start and finish callbacks do nothing, and the activity argument is not
 * kept.
 */
package app.profile;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeren.wikiquiz.WikiQuizApplication;
import com.zenmeren.wikiquiz.profile.ProfileActivity;

public class ProfileWebViewClient extends WebViewClient {

    public ProfileWebViewClient(final ProfileActivity activity) {}

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !url.startsWith(WikiQuizApplication.getInstance().getBaseUrl());
    }
}
