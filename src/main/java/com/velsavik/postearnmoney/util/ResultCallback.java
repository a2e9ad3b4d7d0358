/*
 * Receives the formatted day of month once DayFetchTask finishes.
 */
package com.velsavik.postearnmoney.util;

public interface ResultCallback {

    void onResult(String dayOfMonth);
}
