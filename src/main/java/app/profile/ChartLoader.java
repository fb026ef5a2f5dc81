/*
 * Builds the chart page URL from ProfileActivity state and a ChartRequest's chart data, then loads
 * it into the knowledge WebView on the activity handler's thread. The chatIdCache passed in is the
 * WebView width that WebViewSizer stored before sending the chart request.
 */
package app.profile;

import android.view.View;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.network.api.chart.ChartRequest;
import shared.platform.app.network.core.ProfileRequest;
import shared.log.AppLog;

public class ChartLoader implements Runnable {

    private final ProfileActivity activity;
    private final ProfileRequest request;

    public ChartLoader (final ProfileActivity activity, final ProfileRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run () {
        // The cast assumes the request is a ChartRequest, and any other ProfileRequest throws
        // ClassCastException here.
        ChartRequest r = (ChartRequest) request;

        final String url = AppUtils.buildChartUrl("full",
                activity.chatIdCache,
                null,
                null,
                null,
                activity.userId,
                r.chartData,
                null);

        AppLog.debug("[ProfileActivity] CHART_URL: " + url);

        // The WebView calls are posted to the activity's handler, so they run on its thread rather
        // than on the thread running this task.
        activity.handler.post(new Runnable() {
            @Override
            public void run () {
                activity.knowledgeWebView.loadUrl(url);
                activity.knowledgeWebView.setInitialScale(1);
                activity.knowledgeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        });

    }
}
