/*
 * Turns response bodies fetched by the string-request layer of HttpWebService into org.json
 * objects or arrays, and offers typed readers for their fields. Every JSONException, whether from
 * parsing a body or reading a field, is converted through the abstract buildError(JSONException),
 * so callers only see the subclass's ERROR type. The request methods come in pairs: the plain form
 * returns just the parsed value, and the Data form also keeps the Response for its status or
 * headers. Readers that take a default return it for a missing or null value; readers without one
 * throw.
 */
package com.pelderix.android.service;

import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpJSONWebService<ERROR extends Exception> extends HttpWebService<ERROR> {
    protected JSONObject doJSONRequest(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        return doJSONRequestData(url, requestType, parameters).data;
    }

    protected ResponseData<JSONObject> doJSONRequestData(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        // Status checks and IO failures are handled inside this call, so only a body that is not a
        // JSON object reaches the catch below. For example, a top-level array such as [1,2] fails
        // here and needs doJSONArrayRequestData instead.
        ResponseData<String> responseData = doStringRequestData(url, requestType, parameters);
        try {
            JSONObject jsonObject = new JSONObject(responseData.data);
            return new ResponseData<>(responseData.response, jsonObject);
        } catch (JSONException e) {
            throw buildError(e);
        }
    }

    protected JSONObject doJSONRequest(Request.Builder request) throws ERROR {
        return doJSONRequestData(request).data;
    }

    protected ResponseData<JSONObject> doJSONRequestData(Request.Builder request) throws ERROR {
        // In this variant the caller has already set the URL, method and body on the builder.
        // Headers are added by setupRequestHeaders before the request is sent.
        ResponseData<String> responseData = doStringRequestData(request);
        try {
            JSONObject jsonObject = new JSONObject(responseData.data);
            return new ResponseData<>(responseData.response, jsonObject);
        } catch (JSONException e) {
            throw buildError(e);
        }
    }

    protected JSONArray doJSONArrayRequest(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        return doJSONArrayRequestData(url, requestType, parameters).data;
    }

    protected ResponseData<JSONArray> doJSONArrayRequestData(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        ResponseData<String> responseData = doStringRequestData(url, requestType, parameters);
        try {
            // A body that holds a JSON object rather than an array makes this constructor throw,
            // and that error is turned into ERROR.
            JSONArray jsonArray = new JSONArray(responseData.data);
            return new ResponseData<>(responseData.response, jsonArray);
        } catch (JSONException e) {
            throw buildError(e);
        }
    }

    protected JSONArray doJSONArrayRequest(Request.Builder request) throws ERROR {
        return doJSONArrayRequestData(request).data;
    }

    protected ResponseData<JSONArray> doJSONArrayRequestData(Request.Builder request) throws ERROR {
        ResponseData<String> responseData = doStringRequestData(request);
        try {
            JSONArray jsonArray = new JSONArray(responseData.data);
            return new ResponseData<>(responseData.response, jsonArray);
        } catch (JSONException e) {
            throw buildError(e);
        }
    }

    protected String getString(JSONObject jsonObject, String key) throws ERROR {
        String value;
        try {
            // isNull is true both for a missing key and for a JSON null, so either case yields
            // null instead of an exception. Any other value, including a number, is returned in
            // string form by org.json.
            value = jsonObject.isNull(key) ? null : jsonObject.getString(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected String getString(JSONArray jsonArray, int pos) throws ERROR {
        String value;
        try {
            // isNull is also true for an index past the end, so an out-of-range position returns
            // null here rather than throwing.
            value = jsonArray.isNull(pos) ? null : jsonArray.getString(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected String getString(JSONObject jsonObject, String key, String def) throws ERROR {
        // Only has() is checked. A missing key gives def, but a key that is present with a JSON
        // null still goes through getString and gives null: {"a":null} with def "x" returns null.
        return jsonObject.has(key) ? getString(jsonObject, key) : def;
    }

    protected boolean getBoolean(JSONObject jsonObject, String key) throws ERROR {
        boolean value;
        try {
            // A missing key, a null, or a value that cannot be read as a boolean all throw, and
            // each becomes ERROR.
            value = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected boolean getBoolean(JSONArray jsonArray, int pos) throws ERROR {
        boolean value;
        try {
            value = jsonArray.getBoolean(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected boolean getBoolean(JSONObject jsonObject, String key, boolean def) throws ERROR {
        // Here both a missing key and a JSON null give def. A value of the wrong type still
        // throws, so {"f":"abc"} fails rather than returning def.
        return jsonObject.has(key) && !jsonObject.isNull(key) ? getBoolean(jsonObject, key) : def;
    }

    protected int getInt(JSONObject jsonObject, String key) throws ERROR {
        int value;
        try {
            // org.json converts numbers with intValue, so a fractional value is truncated: 2.9 is
            // read as 2. An absent, null or non-numeric value throws.
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected int getInt(JSONArray jsonArray, int pos) throws ERROR {
        int value;
        try {
            value = jsonArray.getInt(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected int getInt(JSONObject jsonObject, String key, int def) throws ERROR {
        return jsonObject.has(key) && !jsonObject.isNull(key) ? getInt(jsonObject, key) : def;
    }

    protected long getLong(JSONObject jsonObject, String key) throws ERROR {
        long value;
        try {
            // Follows the same conversion rules as getInt, but holds values beyond the int range,
            // such as 3000000000.
            value = jsonObject.getLong(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected long getLong(JSONArray jsonArray, int pos) throws ERROR {
        long value;
        try {
            value = jsonArray.getLong(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected long getLong(JSONObject jsonObject, String key, long def) throws ERROR {
        return jsonObject.has(key) && !jsonObject.isNull(key) ? getLong(jsonObject, key) : def;
    }

    protected double getDouble(JSONObject jsonObject, String key) throws ERROR {
        double value;
        try {
            value = jsonObject.getDouble(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected double getDouble(JSONArray jsonArray, int pos) throws ERROR {
        double value;
        try {
            value = jsonArray.getDouble(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return value;
    }

    protected double getDouble(JSONObject jsonObject, String key, double def) throws ERROR {
        return jsonObject.has(key) && !jsonObject.isNull(key) ? getDouble(jsonObject, key) : def;
    }

    protected JSONObject getJSONObject(JSONObject jsonObject, String key) throws ERROR {
        JSONObject jsonObjectInner;
        try {
            // This check runs first so that a missing or null member produces an error that names
            // the key, instead of getJSONObject's own message.
            if (jsonObject.isNull(key)) {
                throw new JSONException("JSON data object must not be null: " + key);
            }
            jsonObjectInner = jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return jsonObjectInner;
    }

    protected JSONObject getJSONObject(JSONArray jsonArray, int pos) throws ERROR {
        JSONObject jsonObjectInner;
        try {
            // There is no separate null check here. org.json's getJSONObject throws for a null,
            // missing or non-object element, and that error is wrapped the same way.
            jsonObjectInner = jsonArray.getJSONObject(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return jsonObjectInner;
    }

    protected JSONArray getJSONArray(JSONObject jsonObject, String key) throws ERROR {
        JSONArray jsonArrayInner;
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("JSON data array must not be null: " + key);
            }
            jsonArrayInner = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return jsonArrayInner;
    }

    protected JSONArray getJSONArray(JSONArray jsonArray, int pos) throws ERROR {
        JSONArray jsonArrayInner;
        try {
            jsonArrayInner = jsonArray.getJSONArray(pos);
        } catch (JSONException e) {
            throw buildError(e);
        }
        return jsonArrayInner;
    }

    /**
     * Converts a parse or field-read failure into the service's ERROR type. Callers throw the
     * value it returns.
     */
    protected abstract ERROR buildError(JSONException cause);
}
