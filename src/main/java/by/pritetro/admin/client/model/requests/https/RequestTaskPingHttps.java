package by.pritetro.admin.client.model.requests.https;

/**
 * Sends the GPS ping built by App.sendPingJson. The reply has the token request's shape (status 1,
 * else the server's error number), so this is the token task under its own name: 101 when it
 * starts, 200 on status 1, the server's error code, or 103 / 290 on failure.
 */
public class RequestTaskPingHttps extends RequestTaskTokenHttps {
}
