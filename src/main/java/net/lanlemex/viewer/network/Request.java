/*
 * Builds request bodies for login, feedback, subscription and banner-event calls, sends them over
 * HttpURLConnection, and returns the raw response text. Each public action method builds its
 * parameters with a create method and then calls executePost or executeGet. Form-style parameters
 * are encoded by formatPostParams, while banner events are sent as a JSON array. Both execute
 * methods store the body they read in the response field before returning it, and return null on
 * any failure. login also reads the status code on the first line of the response and, on success,
 * pulls out the link line.
 */
package net.lanlemex.viewer.network;

import android.util.DisplayMetrics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.banners.BannerEvent;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.AppUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
  private static final String ATTR_APP_NAME = "app_name";
  private static final String ATTR_APP_VERSION = "app_version";
  private static final String ATTR_BANNER_ID = "banner_id";
  private static final String ATTR_BODY = "body";
  private static final String ATTR_CHANNEL_ID = "channel_id";
  private static final String ATTR_DEVICE = "device";
  private static final String ATTR_DEVICE_ID = "device_id";
  private static final String ATTR_ELEMENT_DATA = "element_data";
  private static final String ATTR_ELEMENT_GUID = "element_guid";
  private static final String ATTR_ELEMENT_TYPE = "element_type";
  private static final String ATTR_EMAIL = "email";
  private static final String ATTR_END_DATE = "end_date";
  private static final String ATTR_EVENT_TIME = "event_time";
  private static final String ATTR_EVENT_TYPE = "event_type";
  private static final String ATTR_LOC = "loc";
  private static final String ATTR_OS = "os";
  private static final String ATTR_OS_ANDROID = "android";
  private static final String ATTR_OS_VERSION = "os_version";
  private static final String ATTR_PIP = "pip";
  private static final String ATTR_PLATFORM = "platform";
  private static final String ATTR_PURCHASE_ID = "purchase_id";
  private static final String ATTR_SCREEN_SIZE = "screen_size";
  private static final String ATTR_START_DATE = "start_date";
  private static final String ATTR_TITLE = "title";
  private static final String ATTR_UDID = "udid";
  private static final String ATTR_UUID = "uuid";
  /**
   * Used both to URL-encode form pairs and as the charset every caller here passes for writing
   * POST bodies.
   */
  public static final String DEFAULT_CHARSET = "UTF-8";
  private static final String PASSWORD_ATTR = "password";
  /**
   * Sent with login and feedback requests but not with subscription requests.
   */
  private static final String PROTOCOL_VERSION = "5";
  private static final String PROTOCOL_VERSION_ATTR = "protocol_version";
  /**
   * login returns the first response line unchanged unless it equals REQUEST_CODE_SUCCESS, so
   * callers can compare its result against these strings.
   */
  public static final String REQUEST_CODE_INVALID_EMAIL = "-34";
  public static final String REQUEST_CODE_LOCAL_ERROR = "1001";
  public static final String REQUEST_CODE_LOGIN_SUCCESS_LOCAL = "1000";
  public static final String REQUEST_CODE_NO_EMAIL = "-32";
  public static final String REQUEST_CODE_NO_LOGIN = "-1";
  public static final String REQUEST_CODE_NO_PASSWORD = "-2";
  public static final String REQUEST_CODE_NO_USER_DATA = "-4";
  public static final String REQUEST_CODE_SUCCESS = "1";
  /**
   * Prefix that parseAnswer looks for in a successful login response.
   */
  public static final String REQUEST_SUCCESS_START_WITH = "http";
  private static final String USERNAME_ATTR = "username";
  /**
   * Last body read by executePost or executeGet; each writes it just before returning it.
   */
  private String response;

  /**
   * A null password leaves out the password pair entirely, so only the protocol version and
   * username are sent.
   */
  public String createParametersString(String username, String password) {
    Map<String, String> pairs = new HashMap<>();
    pairs.put(PROTOCOL_VERSION_ATTR, PROTOCOL_VERSION);
    pairs.put(USERNAME_ATTR, username);
    if (password != null) {
      pairs.put(PASSWORD_ATTR, password);
    }
    return formatPostParams(pairs);
  }

  public String createParametersFeedback(String charset, String email, String title, String body) {
    Map<String, String> pairs = new HashMap<>();
    pairs.put(PROTOCOL_VERSION_ATTR, PROTOCOL_VERSION);
    pairs.put(ATTR_EMAIL, email);
    pairs.put(ATTR_TITLE, title);
    pairs.put(ATTR_BODY, body);

    // Device and app details are added to every feedback message, alongside the user's email,
    // title and body.
    pairs.put(ATTR_UDID, DeviceUtils.getId());
    pairs.put(ATTR_DEVICE, DeviceUtils.getDeviceName());
    pairs.put(ATTR_LOC, MagazineApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
    pairs.put(ATTR_OS, ATTR_OS_ANDROID);
    pairs.put(ATTR_OS_VERSION, AppUtils.getAndroidVersionString());
    // Portrait width and height joined with "x", for example "1080x1920".
    pairs.put(ATTR_SCREEN_SIZE, Settings.getDeviceWidthPortrait() + "x" + Settings.getDeviceHeightPortrait());
    // Converts the density scale to dots per inch by multiplying by 160 and truncating, for
    // example 2.0 gives 320 and 1.33125 gives 213.
    pairs.put(ATTR_PIP, String.valueOf((int)(MagazineApplication.getInstance().getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT)));
    pairs.put(ATTR_APP_NAME, MagazineApplication.getInstance().getResources().getString(R.string.app_name));
    pairs.put(ATTR_CHANNEL_ID, String.valueOf(MagazineApplication.getInstance().getChannelId()));
    pairs.put(ATTR_APP_VERSION, AppUtils.getApplicationVersion(MagazineApplication.getInstance()));

    return formatPostParams(pairs);
  }

  /**
   * Keys are written as literals matching the ATTR_ constants, and no protocol version is added.
   */
  public String createParametersSubscription(String uuid, String purchaseId, String startDate, String endDate) {
    Map<String, String> pairs = new HashMap<>();
    pairs.put("uuid", uuid);
    pairs.put("purchase_id", purchaseId);
    pairs.put("start_date", startDate);
    pairs.put("end_date", endDate);
    return formatPostParams(pairs);
  }

  /**
   * Joins URL-encoded key=value pairs with "&", so {"username": "a b"} becomes "username=a+b". The
   * order follows HashMap iteration and is not fixed.
   */
  private String formatPostParams(Map<String, String> pairs) {
    StringBuilder result = new StringBuilder();
    for (Map.Entry<String, String> pair : pairs.entrySet()) {
      if (result.length() != 0) {
        result.append("&");
      }
      try {
        result.append(URLEncoder.encode(pair.getKey(), DEFAULT_CHARSET));
        result.append("=");
        // UTF-8 is required on every Java platform, so the catch below is not expected to run.
        result.append(URLEncoder.encode(pair.getValue(), DEFAULT_CHARSET));
      } catch (UnsupportedEncodingException e) {
        Log.e(e);
      }
    }
    return result.toString();
  }

  /**
   * Each event becomes one JSON object with the app's channel id and the platform "android" added.
   * The result is the text of a JSON array sent as the POST body.
   */
  public String createParametersBannerEvent(List<BannerEvent> bannerEvents) {
    JSONArray jsonArray = new JSONArray();
    for (BannerEvent bannerEvent: bannerEvents) {
      JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ATTR_BANNER_ID, bannerEvent.getBannerId());
            jsonObject.put(ATTR_CHANNEL_ID, String.valueOf(MagazineApplication.getInstance().getChannelId()));
            jsonObject.put(ATTR_EVENT_TYPE, bannerEvent.getEventType());
            jsonObject.put(ATTR_ELEMENT_TYPE, bannerEvent.getElementType());
            jsonObject.put(ATTR_ELEMENT_GUID, bannerEvent.getElementGuid());
            jsonObject.put(ATTR_EVENT_TIME, bannerEvent.getEventTime());
            jsonObject.put(ATTR_PLATFORM, "android");
            jsonObject.put(ATTR_DEVICE_ID, bannerEvent.getDeviceId());
            // The element data string is parsed as a JSON object. If parsing throws, this key is
            // left out, but the other keys are already set and the object is still added below.
            jsonObject.put(ATTR_ELEMENT_DATA, new JSONObject(bannerEvent.getElementData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
      jsonArray.put(jsonObject);
    }
    return jsonArray.toString();
  }

  /**
   * Returns the response body, or null if anything from URL parsing to reading the reply throws.
   * When contentType is null, the request is sent as a form-encoded body.
   */
  public String executePost(String url, String params, String charset, String contentType) {
    HttpURLConnection urlConnection = null;
    DataOutputStream wr = null;

    try {
      URL server = new URL(url);
      urlConnection = (HttpURLConnection) server.openConnection();
      urlConnection.setRequestMethod("POST");
      if (contentType == null) {
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      } else {
        urlConnection.setRequestProperty("Content-Type", contentType);
      }
      // Content-Length is set only when there is a body. An empty or null params value sends an
      // empty POST.
      if (params != null && params.length() > 0) {
        urlConnection.setRequestProperty("Content-Length", Integer.toString(params.getBytes().length));
      }
      urlConnection.setUseCaches(false);
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      wr = new DataOutputStream(urlConnection.getOutputStream());
      if (params != null && params.length() > 0) {
        wr.write(params.getBytes(charset));
      }
      wr.flush();
      // HttpURLConnection throws an IOException here for error status codes, which ends in the
      // null return below.
      InputStream is = urlConnection.getInputStream();
      response = NetworkUtils.streamToString(is);
    } catch (Exception e) {
      // Every exception becomes a null result, so callers cannot tell a network failure from a
      // server error.
      Log.w(e);
      return null;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
      if (wr != null) {
        try {
          wr.close();
        } catch (IOException ex) {
          Log.w(ex);
        }
      }
    }
    return response;
  }

  public String executeGet(String url, String params) {
    // params is appended after "?" without further encoding, so it must already be a query string.
    String fullUrl = url + "?" + params;
    URL server = null;
    HttpURLConnection urlConnection = null;

    try {
      server = new URL(fullUrl);
      urlConnection = (HttpURLConnection) server.openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      urlConnection.setUseCaches(false);
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(false);
      // Reading the input stream is what sends the GET. An IOException is logged as a warning,
      // other exceptions as errors, and both return null.
      InputStream is = urlConnection.getInputStream();
      response = NetworkUtils.streamToString(is);
    } catch (IOException e) {
      Log.w(e);
      return null;
    } catch (Exception e) {
      Log.e(e);
      return null;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return response;
  }

  public String login(String username, String password) {
    String loginParams = createParametersString(username, password);
    String url = "https://api.viewer-service.example/editorscripts/magazinelistiosbyuser.php";
    String response = executePost(url, loginParams, DEFAULT_CHARSET, null);
    if (response != null) {
      int lineEnd = response.indexOf("\n");
      // A response with no newline is treated as a bare status code.
      String code = lineEnd >= 0 ? response.substring(0, lineEnd) : response;
      if (code.equals(REQUEST_CODE_SUCCESS)) {
        code = parseAnswer(response);
      }
      return code;
    } else {
      return null;
    }
  }

  /**
   * The server's reply is discarded, so callers get no result or error from this call.
   */
  public void sendSubriptionToServer(String uuid, String purchaseId, String startDate, String endDate) {
    String params = createParametersSubscription(uuid, purchaseId, startDate, endDate);
    executePost("http://api.viewer-service.example/editorscripts/subscription.php", params, DEFAULT_CHARSET, null);
  }

  /**
   * All events are posted to the event URL of the first one. The list must be non-empty, or get(0)
   * throws IndexOutOfBoundsException.
   */
  public void sendBannerEvent(List<BannerEvent> bannerEvents) {
    String params = createParametersBannerEvent(bannerEvents);
    executePost(bannerEvents.get(0).getEventUrl(), params, DEFAULT_CHARSET, "application/json");
  }

  /**
   * Returns the raw response body, or null on failure.
   */
  public String feedback(String email, String title, String body) {
    String params = createParametersFeedback(DEFAULT_CHARSET, email, title, body);
    return executePost("https://api.viewer-service.example/api/v2/client/feedback", params, DEFAULT_CHARSET, null);
  }

  /**
   * Returns the line that starts with "http" from a response like:
   * <br>
   * 1
   * <br>
   * http://...
   * <br>
   * or null when the response has no such line.
   */
  private String parseAnswer(String response) {
    int posStart = response.indexOf(REQUEST_SUCCESS_START_WITH);
    if (posStart < 0) {
      return null;
    }
    String tmp = response.substring(posStart);
    int posEnd = tmp.indexOf("\n");
    return posEnd >= 0 ? tmp.substring(0, posEnd) : tmp;
  }

  public String getMagazinesList(String url) {
    // With empty params, the request URL ends in a bare "?".
    String result = executeGet(url, "");
    Log.v("Page = " + result);
    return result;
  }

  public String getBanners(String url) {
    String result = executeGet(url, "");
    Log.v("Banner = " + result);
    return result;
  }

}
