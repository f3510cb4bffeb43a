package com.i.a.e;

import android.content.Context;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.NameValuePair;

/**
 * A transport client for API requests.
 */
public interface HttpTransport {

  /**
   * An exception thrown by a transport client.
   */
  static class ApiException extends Exception {

    private final int code;

    public ApiException(String msg, String apiCode) {
      super(msg);
      int code = 0;
      try {
        code = Integer.parseInt(apiCode);
      } catch (NumberFormatException nfe) {
        // Do nothing.
      }
      this.code = code;
    }

    /**
     * The error code
     */
    public int getCode() {
      return code;
    }
  }
  
  public boolean isNetworkAvailable(Context context);

  /**
   * Perform an API request.
   *
   * @param url The endpoint URL to send the request to.
   * @param params The data to pass, will be encoded as keys and values.
   * @param sslSocketFactory An SSL socket factory to configure TLS connections.
   * @return The raw response bytes.
   */
  byte[] post(String url, List<NameValuePair> params, final SSLSocketFactory sslSocketFactory);

}
