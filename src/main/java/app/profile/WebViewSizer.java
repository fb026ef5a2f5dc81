/*
 * Makes the knowledge WebView square by setting its height to its current width, and stores that
 * width in chatIdCache for ChartLoader's URL. It then shows loading and sends a ChartTask with a
 * WebViewCallback.
 */
package app.profile;

import android.widget.LinearLayout;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.network.api.chart.ChartTask;
import app.network.api.chart.WebViewCallback;

public class WebViewSizer implements Runnable {

    private final ProfileActivity activity;

    public WebViewSizer (final ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run () {
        // ESTABLECER EL TAMAÑO DEL WEBVIEW
        int w = activity.knowledgeWebView.getWidth();
        // This should run after layout, since getWidth returns 0 before that and the height would
        // become 0. The cast needs the WebView's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.knowledgeWebView.getLayoutParams();
        params.height = w;
        activity.knowledgeWebView.setLayoutParams(params);
        activity.chatIdCache = w;
        activity.showLoading();
        activity.sendRequest(new ChartTask(), new WebViewCallback(), activity);
    }
}
