/*
 * Callback contract to read, replace and send a comment's text.
 */
package dhq.cameraftp.intface;

public interface DialogFragmentDataCallback
{
	public void sendComment(String text);
	
	public String getCommentText();
	
	public void setCommentText(String text);
}
