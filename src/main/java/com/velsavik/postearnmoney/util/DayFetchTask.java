/*
 * Fetches JSON from the URL passed as the first execute argument on a background thread, reads its
 * "timestamp" field as seconds, and hands the two-digit day of month to a ResultCallback on the
 * main thread. A failed request or an unparsable reply falls back to midnight of the current local
 * day, so it still yields a day.
 */
package com.velsavik.postearnmoney.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DayFetchTask extends AsyncTask<String, Void, String> {


    private ResultCallback callback;
    /**
     * Set on every path through fetchDayOfMonth before it is read.
     */
    private Timestamp timestamp;

    public DayFetchTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchDayOfMonth(strings);

    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    protected String fetchDayOfMonth(String... strings) {
        StringBuilder jsonBuilder = new StringBuilder();
        String apiUrl = strings[0];
        try {
            URL url = new URL(apiUrl);
            URLConnection urlConnection = url.openConnection();
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    jsonBuilder.append(line);
                }
            }
            Log.d("jsonBuilder", jsonBuilder.toString());
        } catch (IOException e) {
            // After a failed request the builder stays empty, so the JSON parse below also fails
            // and sets the same fallback.
            timestamp = new Timestamp(Long.valueOf(startOfToday()));
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonBuilder.toString());
            String timestampSeconds = jsonObject.getString("timestamp");
            // Seconds are scaled to milliseconds, e.g. 5 becomes 5000; a non-numeric value falls
            // to the catch.
            timestamp = new Timestamp(Long.valueOf(timestampSeconds) * 1000L);
        } catch (JSONException | NumberFormatException je) {
            timestamp = new Timestamp(Long.valueOf(startOfToday()));
        }

        Date date = new Date(timestamp.getTime());
        // Formatted with the default locale and time zone, so day 5 yields "05".
        return new SimpleDateFormat("dd", Locale.getDefault()).format(date);
    }

    protected void deliverResult(String s) {
        callback.onResult(s);
    }

    private String startOfToday() {
        Calendar calStart = new GregorianCalendar();
        calStart.setTime(new Date());
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calStart.getTimeInMillis());
    }
}
