// Plain stand-in for the SMS verification SDK's event handler (cn.smssdk, a third-party SMS
// service that can't be had): told the result of each SMS SDK event.
package cn.smssdk;

public class EventHandler {

	/**
	 * event is the action (2: a code was sent), result -1 for success or 0 for failure, data the
	 * action's data or, on failure, a Throwable.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
