// Stand-in for DSBridge's CompletionHandler (wendu.dsbridge, not served): the handle a bridge
// method is given to send its result, or progress, back to the page that called it.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /** Sends the result and ends the call. */
    void complete(T retValue);

    /** Ends the call with no result. */
    void complete();

    /** Sends an intermediate value; the call stays open. */
    void setProgressData(T value);
}
