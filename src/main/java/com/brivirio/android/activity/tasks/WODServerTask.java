/*
 * Wraps one HTTP exchange per execution. doInBackground decides how the parameters are used, and
 * call builds a fresh RestTemplate with the stored token as a header. Failures never throw: they
 * give a null result and leave the status in httpStatus, which callers read in onPostExecute to
 * tell an HTTP 401 apart from no reply at all.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.brivirio.android.R;
import com.brivirio.android.WODApplication;
import com.brivirio.android.model.Response.WODResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the tasks that call the server at the base_url setting. Each call sends the signed-in
 * user's token and keeps the HTTP status of the reply for getHttpStatus(). A task made with a
 * path sends its first parameter as the body of a POST, and for other methods fills the path's
 * {variables} with its parameters in order.
 */
public class WODServerTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private final SharedPreferences pref;
    private final HttpMethod method;
    private final String path;
    private final Class<Result> responseType;
    /**
     * Written by call on the background thread and read in onPostExecute. AsyncTask runs the
     * second only after the first has finished.
     */
    private HttpStatus httpStatus;

    /**
     * For a task that makes its own calls in doInBackground.
     */
    public WODServerTask(SharedPreferences pref) {
        // Subclasses built this way override doInBackground and pass their own arguments to
        // call().
        this(pref, null, null, null);
    }

    public WODServerTask(SharedPreferences pref, HttpMethod method, String path, Class<Result> responseType) {
        this.pref = pref;
        this.method = method;
        this.path = path;
        this.responseType = responseType;
    }

    @Override
    protected Result doInBackground(Params... params) {
        if (method == HttpMethod.POST) {
            // Only the first parameter is used, as the body, and no path variables are expanded
            // for a POST.
            return call(method, path, params[0], responseType);
        }
        // Example: WODTodaysWorkoutTask with execute("12") expands location_id={location_id} to
        // location_id=12.
        return call(method, path, null, responseType, (Object[]) params);
    }

    /**
     * The HTTP status of the last call: null when no reply came at all.
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    /**
     * Returns the reply read as responseType, or null when the call failed.
     */
    protected <T> T call(HttpMethod method, String path, Object body, Class<T> responseType, Object... uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", pref.getString("TOKEN", ""));
        RestTemplate restTemplate = new RestTemplate();
        // These converters are added to the template's defaults: the byte one for the image upload
        // body, and Gson for JSON objects.
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        String url = WODApplication.getContext().getString(R.string.base_url) + path;
        try {
            // The parameter array becomes the varargs of exchange, so its values match the {names}
            // in the path by position.
            ResponseEntity<T> response = restTemplate.exchange(url, method, new HttpEntity<Object>(body, headers), responseType, uriVariables);
            httpStatus = response.getStatusCode();
            return response.getBody();
        } catch (HttpStatusCodeException e) {
            // HTTP error statuses keep their code so callers can react to it, as MainActivity does
            // for UNAUTHORIZED.
            httpStatus = e.getStatusCode();
        } catch (RestClientException e) {
            // Any other client failure, such as no connection or an unreadable body, clears the
            // status so it reads as no reply.
            httpStatus = null;
        }
        return null;
    }

    protected static boolean isSuccess(WODResponse<?> response) {
        // Success is the code in the JSON header, not the HTTP status, so an HTTP 200 reply with
        // another header code counts as a failure.
        return response != null && "200".equals(response.getHeader().getCode());
    }
}
