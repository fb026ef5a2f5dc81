/*
 * Copies the reply's chartData field into a new ChartRequest through the base parser's text
 * helper. Unlike the other parsers, read declares no JSONException.
 */
package app.network.api.chart;

import org.json.JSONObject;

import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to ChartTask.
 */
public class WebViewCallback extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) {
        ChartRequest response = new ChartRequest();
        response.chartData = text(json, "chartData");
        return response;
    }
}
