/*
 * Holds the single value that WebViewCallback reads from the reply: the chartData text.
 */
package app.network.api.chart;

import shared.platform.app.network.core.ProfileRequest;

/**
 * The reply to ChartTask: the token the chart page is opened with.
 */
public class ChartRequest extends ProfileRequest {
    public String chartData;
}
