/*
 * Sends a GET to a URL and returns the response body parsed as a JSON object, turning every
 * failure into a TTException.
 */
package com.hs.ttmail.util;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.error.NetworkErrorCode;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMailHttpUtil {
    /**
     * A new DefaultHttpClient is created for each call. Status 200 is the only success. Any other
     * status, a protocol or I/O error, or a body that is not a JSON object raises TTException with
     * NET_MALFORMEDURL_ERROR's code and description. For the caught exceptions, the stack trace is
     * printed first.
     */
    public static JSONObject execRequest(String url) throws TTException{
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpclient = new DefaultHttpClient();
        JSONObject res;
        try {
            HttpResponse response = httpclient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                // Reads the whole body into one string, using the charset from the response's
                // Content-Type when one is given.
                String strReString = EntityUtils.toString(response.getEntity());
                res = new JSONObject(strReString);
            } else {
                throw new TTException(NetworkErrorCode.NET_MALFORMEDURL_ERROR.getCode(),
                        NetworkErrorCode.NET_MALFORMEDURL_ERROR.getDescription());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new TTException(NetworkErrorCode.NET_MALFORMEDURL_ERROR.getCode(),
                    NetworkErrorCode.NET_MALFORMEDURL_ERROR.getDescription());
        } catch (IOException e) {
            e.printStackTrace();
            throw new TTException(NetworkErrorCode.NET_MALFORMEDURL_ERROR.getCode(),
                    NetworkErrorCode.NET_MALFORMEDURL_ERROR.getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TTException(NetworkErrorCode.NET_MALFORMEDURL_ERROR.getCode(),
                    NetworkErrorCode.NET_MALFORMEDURL_ERROR.getDescription());
        }
        return res;
    }
}
