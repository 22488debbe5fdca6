/*
 * An IOException that carries an HTTP status code, appended to the message. For example, 404 gives
 * "Http request failed, status code: 404".
 */
package app.imageload;

import java.io.IOException;

public final class HttpException extends IOException {
  private final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed", statusCode);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  public HttpException(String message, int statusCode, Throwable cause) {
    super(message + ", status code: " + statusCode, cause);
    this.statusCode = statusCode;
  }
}
