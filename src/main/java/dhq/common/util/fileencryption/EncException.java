/*
 * Checked exception that pairs its message with an EncErrorCode for callers to inspect.
 */
package dhq.common.util.fileencryption;

@SuppressWarnings("serial")
public class EncException extends Exception {
	public EncErrorCode ErrorCode;
	public EncException(EncErrorCode error, String message){
		super(message);
		ErrorCode = error;
	}
}
