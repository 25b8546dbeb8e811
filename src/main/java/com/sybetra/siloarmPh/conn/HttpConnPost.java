/*
 * Static helpers that send one HTTP request each through a new DefaultHttpClient, add the
 * appMachine and deviceType headers, and return the trimmed response body as a string. Three of
 * them build the address from Constant: the POST helpers use Foreign_Country_URL plus COUNTRYURL
 * plus the given path, and the GET helper uses the base address plus the path. Each returns the
 * string "NETWORK" when the response has no entity or when an IOException or
 * IllegalArgumentException is thrown, so callers test for that value instead of catching
 * exceptions.
 */
package com.sybetra.siloarmPh.conn;

import android.content.Context;
import android.util.Log;

import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpConnPost {

    /**
     * The Context argument is unused here and in getBaseAddr; both return fixed addresses from
     * Constant.
     */
    private static String getAddr(Context act) {
        return Constant.Foreign_Country_URL;
    }

    private static String getBaseAddr(Context act) {
        return Constant.Foreign_Country_URL_BASE + Constant.COUNTRYBASEURL;
    }

    /**
     * Sends params as a UTF-8 form body to the country address plus COUNTRYURL plus urlStr.
     */
    public static String httpConnPost(List<NameValuePair> params, String urlStr, Context act) {
        String work;
        String ipAddr = getAddr(act);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(ipAddr + Constant.COUNTRYURL + urlStr);
        Log.d("down", " url = " + ipAddr + urlStr);
        Log.d("down", " params = " + params.toString());
        HttpEntity resEntity;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpPost.setHeader("appMachine", "android");
            httpPost.setHeader("deviceType", AppControl.DEVICE_NAME);
            resEntity = httpClient.execute(httpPost).getEntity();
            // A response with no body is reported the same way as a network failure.
            if (resEntity == null) {
                work = "NETWORK";
            } else {
                work = EntityUtils.toString(resEntity).trim();
            }
        } catch (IOException e) {
            work = "NETWORK";
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            work = "NETWORK";
            e1.printStackTrace();
        }
        return work;
    }

    /**
     * Unlike httpConnPost, the url argument is used exactly as given, with no Constant prefix.
     */
    public static String httpConnPostSearch(List<NameValuePair> params, String url) {
        String work;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        HttpEntity resEntity;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpPost.setHeader("appMachine", "android");
            httpPost.setHeader("deviceType", AppControl.DEVICE_NAME);
            resEntity = httpClient.execute(httpPost).getEntity();
            if (resEntity == null) {
                work = "NETWORK";
            } else {
                work = EntityUtils.toString(resEntity).trim();
            }
        } catch (IOException e) {
            work = "NETWORK";
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            work = "NETWORK";
            e1.printStackTrace();
        }
        return work;
    }

    public static String httpConnGet(List<NameValuePair> params, String urlStr, Context act) {
        String work;
        HttpClient httpClient = new DefaultHttpClient();
        String ipAddr = getBaseAddr(act);

        // Parameters are form-encoded into the query string, e.g. a=1 and b="x y" become
        // "a=1&b=x+y".
        String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        HttpGet httpGet = new HttpGet(ipAddr + urlStr + "?" + paramString);
        HttpEntity resEntity;
        try {

            httpGet.setHeader("appMachine", "android");
            httpGet.setHeader("deviceType", AppControl.DEVICE_NAME);
            resEntity = httpClient.execute(httpGet).getEntity();
            if (resEntity == null) {
                work = "NETWORK";
            } else {
                work = EntityUtils.toString(resEntity).trim();

            }
        } catch (IOException e) {
            work = "NETWORK";
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            work = "NETWORK";
            e1.printStackTrace();
        }
        return work;
    }

    public static String httpLoginPost(List<NameValuePair> params, String urlStr, Context act) {
        String work;
        String ipAddr = getAddr(act);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(ipAddr + Constant.COUNTRYURL + urlStr);
        HttpEntity resEntity = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpPost.setHeader("appMachine", "android");
            httpPost.setHeader("deviceType", AppControl.DEVICE_NAME);
            // Login is the only request that also sends the device's push registration id, in the
            // devicePushId header.
            httpPost.setHeader("devicePushId", AppControl.registration_Id);
            resEntity = httpClient.execute(httpPost).getEntity();
            if (resEntity == null) {
                work = "NETWORK";
            } else {
                work = EntityUtils.toString(resEntity).trim();
            }
        } catch (IOException e) {
            work = "NETWORK";
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            work = "NETWORK";
            e1.printStackTrace();
        }
        return work;
    }

}
