/*
 * Shows a visit and order report for a date range chosen with two date labels, as a column chart
 * in a WebView and as five total labels. loadData sends the labels' current text, a stored token
 * and the user id as a Retrofit report request. The callback stores the returned daily rows in
 * mReportDatas, zeroes the running totals and calls showChart. showChart waits for the WebView's
 * layout, builds a Highcharts HTML page from the rows, adds each row into the totals and writes
 * them out. A reload happens on view creation, on the OK button and each time the hidden fragment
 * is shown again.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Error;
import com.pelviza.gps.adc.activity.model.ReportData;
import com.pelviza.gps.adc.activity.model.RequestReportObject;
import com.pelviza.gps.adc.activity.model.ResponseReportObject;
import com.pelviza.gps.adc.activity.util.CurrencyUtil;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStatistic extends Fragment implements View.OnClickListener {

    private TextView mTvFromDate, mTvToDate, mTvTotalVisits, mTvTotalVisitTime, mTvTotalOrders,
            mTvTotalOrderValue, mTvTotalSku;

    /**
     * Daily rows from the last non-empty successful response, or null after an empty one;
     * showChart draws a chart only when this is non-null and non-empty.
     */
    private ArrayList<ReportData> mReportDatas = null;

    /**
     * Both calendars start at the current time and seed the date pickers; the request reads the
     * label text, not these calendars.
     */
    private Calendar mFromCalendar = Calendar.getInstance();
    private Calendar mToCalendar = Calendar.getInstance();

    private WebView mWvChart;
    /**
     * Last generated chart page; onPageFinished shows the WebView only while this is non-empty.
     */
    private String mHtmlData = "";
    /**
     * Chart size in dp, measured inside showChart just before the page is built.
     */
    private int mChartWidth, mChartHeight;
    /**
     * Screen density set in onCreateView; pixelToDp divides by it, so it must be set before any
     * conversion.
     */
    private float mDensity;

    /**
     * Running totals that showChart adds each row into; resetData must zero them before each
     * showChart call.
     */
    private long mTotalVisitTime = 0;
    private long mTotalOrderAmount = 0;
    private int mTotalVisits = 0, mTotalSkus = 0, mTotalOrders = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistic, container, false);

        // Density is the px-per-dp factor, e.g. 3.0 on a screen where 1080 px span 360 dp.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        mTvFromDate = v.findViewById(R.id.tv_from_date);
        mTvToDate = v.findViewById(R.id.tv_to_date);
        mWvChart = v.findViewById(R.id.wv_chart);

        mTvTotalVisits = v.findViewById(R.id.tv_visit_number);
        mTvTotalVisitTime = v.findViewById(R.id.tv_visit_time);
        mTvTotalOrders = v.findViewById(R.id.tv_order_number);
        mTvTotalOrderValue = v.findViewById(R.id.tv_order_value);
        mTvTotalSku = v.findViewById(R.id.tv_sku_number);

        // Puts a calendar icon at the start of each date label to mark it as a date picker
        // trigger.
        mTvFromDate.setCompoundDrawables(new IconDrawable(getContext(), FontIcons.ic_calendar)
                .colorRes(R.color.icon_dark).actionBarSize(), null, null, null);

        mTvToDate.setCompoundDrawables(new IconDrawable(getContext(), FontIcons.ic_calendar)
                .colorRes(R.color.icon_dark).actionBarSize(), null, null, null);

        // Both labels start at today's date, so the first request covers a single day from today
        // to today.
        mTvFromDate.setText(DateTimeUtil.toDateTime(DateTimeUtil.getTime(), "dd-MM-yyyy"));
        mTvToDate.setText(DateTimeUtil.toDateTime(DateTimeUtil.getTime(), "dd-MM-yyyy"));

        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        mTvFromDate.setOnClickListener(this);
        mTvToDate.setOnClickListener(this);

        // The WebView client must be in place before loadData's response can call showChart and
        // load a page.
        initWebView();
        loadData();

        return v;
    }

    /**
     * The date labels open pickers seeded from their calendars; picking a date only relabels, and
     * the new range is fetched only when OK is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_date:

                // DatePickerDialog takes a 0-based month, the same convention as Calendar.MONTH,
                // so the value passes through unchanged.
                new DatePickerDialog(getContext(), mFromDateListener,
                        mFromCalendar.get(Calendar.YEAR), mFromCalendar.get(Calendar.MONTH), mFromCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_to_date:

                new DatePickerDialog(getContext(), mToDateListener,
                        mToCalendar.get(Calendar.YEAR), mToCalendar.get(Calendar.MONTH), mToCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_ok:

                loadData();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {      //This method will be invoked when a fragment is shown / hidden
        // Reloads each time the fragment becomes visible again, so the report stays current after
        // switching tabs; super is called only on hiding.
        if (!hidden)
            loadData();
        else
            super.onHiddenChanged(hidden);
    }

    /**
     * Writes the picked date into mFromCalendar and keeps its time fields, then refreshes the
     * label that loadData will send.
     */
    DatePickerDialog.OnDateSetListener mFromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mFromCalendar.set(Calendar.YEAR, year);
            mFromCalendar.set(Calendar.MONTH, monthOfYear);
            mFromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateFromDateLabel();
        }
    };

    /**
     * Same as the from-date listener, but for the end of the range.
     */
    DatePickerDialog.OnDateSetListener mToDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mToCalendar.set(Calendar.YEAR, year);
            mToCalendar.set(Calendar.MONTH, monthOfYear);
            mToCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateToDateLabel();
        }
    };

    /**
     * Uses the same "dd-MM-yyyy" pattern as the initial label text, so the request always sends
     * one date format.
     */
    private void updateFromDateLabel() {
        mTvFromDate.setText(DateTimeUtil.toDateTime(mFromCalendar.getTimeInMillis(), "dd-MM-yyyy"));
    }

    private void updateToDateLabel() {
        mTvToDate.setText(DateTimeUtil.toDateTime(mToCalendar.getTimeInMillis(), "dd-MM-yyyy"));
    }

    /**
     * clearCache(true) also drops cached disk files, so the chart scripts are reloaded from
     * assets; JavaScript must be on for jQuery and Highcharts to draw.
     */
    private void initWebView() {
        mWvChart.clearCache(true);
        mWvChart.clearHistory();

        mWvChart.getSettings().setJavaScriptEnabled(true);

        mWvChart.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) { //Gets called when a web page has finished loading
                // showChart sets the WebView to GONE before loading; it becomes visible again only
                // here, after the page has finished loading.
                mWvChart.setVisibility(mHtmlData.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On a load error the chart area stays blank rather than showing the WebView's
                // error page.
                mWvChart.setVisibility(View.INVISIBLE);
            }

        });
    }

    /**
     * Needed before every showChart call because showChart adds rows onto these fields; without
     * it, totals from the previous range would be carried into the new one.
     */
    private void resetData() {
        mTotalVisits = 0;
        mTotalOrderAmount = 0;
        mTotalVisitTime = 0;
        mTotalSkus = 0;
        mTotalOrders = 0;
    }

    private void loadData() {
        // The progress dialog is shown only while the fragment is visible, but both callbacks
        // dismiss it regardless.
        if (isVisible())
            ((MainActivity) getActivity()).showProgressDialog(getString(R.string.message_waiting));

        // The dates go out exactly as displayed, in "dd-MM-yyyy" form.
        String startDate = mTvFromDate.getText().toString();
        String endDate = mTvToDate.getText().toString();

        // A missing token is passed to the request as null.
        String token = PrefUtil.getString("com.dvs.tick.pref.token", null);

        MainApplication.getApi().getReport(token, new RequestReportObject(startDate, endDate, MainApplication.getUserId_2()))
                .enqueue(new Callback<ResponseReportObject>() {
                    @Override
                    public void onResponse(Call<ResponseReportObject> call, Response<ResponseReportObject> response) {
                        // The response can arrive after the fragment is detached, when
                        // getActivity() would be null; such responses are dropped.
                        if (!isAdded()) {
                            return;
                        }
                        ((MainActivity) getActivity()).dismissDialogProgrees();

                        if (response.isSuccessful()) {
                            ResponseReportObject responseReportObject = response.body();
                            // A successful response with a null body leaves the previous chart and
                            // totals untouched.
                            if (responseReportObject != null) {
                                if (responseReportObject.getDatas() == null || responseReportObject.getDatas().isEmpty()) {
                                    // the previous range's totals and chart go
                                    resetData();
                                    // With no rows, showChart skips the page build, leaves the
                                    // WebView GONE and writes zeros to the total labels.
                                    mReportDatas = null;
                                    showChart();
                                    if (isVisible())
                                        ((MainActivity) getActivity()).showAlertDialogPositive("", getString(R.string.message_report_has_no_data), null);
                                } else {
                                    resetData();

                                    mReportDatas = responseReportObject.datas;
                                    showChart();
                                }
                            }
                        } else {
                            Error error = Error.parseError(response);
                            // If the error body cannot be parsed, nothing is shown to the user.
                            if (error == null) return;

                            // A 401 is broadcast so another component can react to the expired
                            // session; other codes become an alert.
                            if (error.getCode() == 401)
                                getActivity().sendBroadcast(new Intent("com.dvs.tick.action.unauthorized"));
                            else {
                                String message = Error.getErrorMessage(getContext(), error);
                                if (isVisible())
                                    ((MainActivity) getActivity()).showAlertDialogPositive("", message, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseReportObject> call, Throwable throwable) {
                        if (!isAdded()) {
                            return;
                        }
                        ((MainActivity) getActivity()).dismissDialogProgrees();

                        if (isVisible())
                            ((MainActivity) getActivity()).showAlertDialogPositive("", Error.getErrorMessage(getContext(), throwable), null);
                    }
                });
    }

    private void showChart() {
        // The work is queued on the view's message queue so getWidth and getHeight are read after
        // pending layout, not as 0 on the first load.
        mWvChart.post(new Runnable() {
            @Override
            public void run() {
                // Converted to dp for the container's CSS size, e.g. 900 px at density 3.0 gives
                // 300.
                mChartHeight = pixelToDp(mWvChart.getHeight());
                mChartWidth = pixelToDp(mWvChart.getWidth());
                // Hides the old chart while the new page loads; it stays GONE when there are no
                // rows.
                mWvChart.setVisibility(View.GONE);
                mWvChart.clearView();

                // Changes only the time fields of the picker's seed calendar; the from label and
                // the request dates are unaffected.
                mFromCalendar.set(Calendar.HOUR, 0);
                mFromCalendar.set(Calendar.MINUTE, 0);
                mFromCalendar.set(Calendar.SECOND, 1);

                if (mReportDatas != null && !mReportDatas.isEmpty()) {
                    // Each builder appends one value per row, and the last row closes the array
                    // instead of adding a comma. For two rows dated A and B with 3 and 5 visits,
                    // the result is "['A', 'B' ]" and "...data: [3, 5]}".
                    String dateCategories = "[";
                    String totalVisitData = "{ name: '" + getString(R.string.visit) + "', color: '#3366CC', data: [";
                    String totalSkuData = "{ name: '" + getString(R.string.sku) + "', color: '#9ACF3F', data: [";
                    String totalOrderData = "{ name: '" + getString(R.string.order) + "', color: '#DC3912', data: [";

                    for (int j = 0; j < mReportDatas.size(); j++) {
                        ReportData reportData = mReportDatas.get(j);

                        dateCategories += "\'" + reportData.getDate() + "\'" + (j < mReportDatas.size() - 1 ? ", " : " ]");
                        totalVisitData += reportData.getTotalVisit() + (j < mReportDatas.size() - 1 ? ", " : "]}");
                        totalSkuData += reportData.getTotalSku() + (j < mReportDatas.size() - 1 ? ", " : "]}");
                        totalOrderData += reportData.getTotalOrder() + (j < mReportDatas.size() - 1 ? ", " : "]}");

                        // Totals accumulate onto the fields, which is why resetData must run
                        // first.
                        mTotalVisits += reportData.getTotalVisit();
                        mTotalOrderAmount += reportData.getOrderAmount();
                        mTotalVisitTime += reportData.getTotalWorkTime();
                        mTotalSkus += reportData.getTotalSku();
                        mTotalOrders += reportData.getTotalOrder();
                    }

                    // jQuery loads in the head, and the ready handler runs after the body's
                    // highcharts.js has loaded, so .highcharts() exists when called. Series order
                    // is visits, orders, SKUs. The tooltip positioner puts the box left of the
                    // point, flips it to the right when x would fall below 7, clamps it to the
                    // plot's right edge and pins it to the top. The container is the WebView size
                    // minus two margins, e.g. 360 dp minus 2×16 gives 328.
                    mHtmlData = "" +
                            "<!DOCTYPE HTML>" +
                            "<html>" +
                            "  <head>" +
                            "    <meta http-equiv='Content-Type' content='text/html; charset=utf-8'>" +
                            "    <title></title>" +

                            "    <script type='text/javascript' src='file:///android_asset/js/jquery-3.4.1.min.js'></script>" +
                            "    <script type='text/javascript'>" +
                            "      $(function () { $(\'#container\').highcharts({" +
                            "        chart: { " +
                            "          type: 'column'," +
                            "          spacing: [5, 5, 5, 5]" +
                            "}, " +
                            "          title: { text: '' }, " +
                            "          subtitle: { text: '' }, " +
                            "          xAxis: { categories: " + dateCategories + "}," +
                            "          yAxis: { min: 0, title: { text: '' }, " +
                            "          allowDecimals: false" +
                            "         }," +
                            "        tooltip: { " +
                            "          headerFormat: '<span style=\"font-size:10px;font-weight:bold;\">{point.key}</span><table>'," +
                            "          pointFormat: '<tr><td style=\"color:{series.color};padding:0\">{series.name}: </td>' + " +
                            "           '<td style=\"padding:0\"><b>{point.y:0f}</b></td></tr>'," +
                            "          footerFormat: '</table>'," +
                            "          shared: true," +
                            "          useHTML: true," +
                            "          positioner: function(boxWidth, boxHeight, point) {" +
                            "            var chart = this.chart," +
                            "            plotLeft = chart.plotLeft," +
                            "            plotWidth = chart.plotWidth," +
                            "            distance = 5," +
                            "            pointX = point.plotX," +
                            "            x = pointX + plotLeft + (chart.inverted ? distance : -boxWidth - distance), alignedRight;" +
                            "            if (x < 7) { x = plotLeft + pointX + distance; }" +
                            "            if ((x + boxWidth) > (plotLeft + plotWidth)) {" +
                            "              x -= (x + boxWidth) - (plotLeft + plotWidth);" +
                            "              alignedRight = true;" +
                            "            }" +
                            "            return { x: x, y: 0 };" +
                            "          }" +
                            "        }," +
                            "        plotOptions: {" +
                            "          column: { pointPadding: 0.2, borderWidth: 0 }" +
                            "        }," +
                            "        series: [" + totalVisitData + "," + totalOrderData + "," + totalSkuData + "]" +
                            "});" +
                            "      });" +
                            "    </script>" +
                            "  </head>" +
                            "  <body>" +
                            "  <script src='file:///android_asset/js/highcharts.js'></script>" +
                            "  <div id='container' style='width: " + (mChartWidth - (pixelToDp(getResources().getDimensionPixelSize(R.dimen.margin)) * 2))
                            + "px; height: " + (mChartHeight - (pixelToDp(getResources().getDimensionPixelSize(R.dimen.margin)) * 2)) + "px; margin: 0 auto;'></div>" +
                            "</body>" +
                            "</html>";

                    // The page is loaded from the string with the asset js folder as base URL;
                    // onPageFinished then makes the WebView visible.
                    mWvChart.loadDataWithBaseURL("file:///android_asset/js/", mHtmlData, "text/html", "UTF-8", null);
                }

                // Runs with or without rows, so an empty range shows zeros here.
                mTvTotalVisits.setText(mTotalVisits + "");
                mTvTotalVisitTime.setText(DateTimeUtil.toDurationWithUnit(mTotalVisitTime));
                mTvTotalOrders.setText(mTotalOrders + "");
                mTvTotalOrderValue.setText(CurrencyUtil.toCurrencyWithUnit(getActivity(), mTotalOrderAmount));
                mTvTotalSku.setText(mTotalSkus + "");
            }
        });
    }

    /**
     * Truncates toward zero, e.g. 1081 px at density 3.0 gives 360.33, returned as 360.
     */
    public int pixelToDp(int value) {
        return (int) (((float) value) / mDensity);
    }
}
