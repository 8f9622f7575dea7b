/*
 * Contract for components that cancel all pending work on log-off.
 */
package dhq.common.data;

public interface ILogOff
{
	public void cancelAllTask();
}
