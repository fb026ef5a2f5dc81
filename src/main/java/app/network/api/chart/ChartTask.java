/*
 * Builds the chart_token call tagged CHART_TOKEN; it adds no parameters of its own.
 */
package app.network.api.chart;

import shared.platform.app.network.core.Request;

/**
 * Asks for a token to show the session user's knowledge chart.
 */
public class ChartTask extends Request {

    public ChartTask() {
        super("CHART_TOKEN", "chart_token");
    }
}
