package dhq.common.api;

/// Used when user want to cancel a task.
public class APIReqCancellation 
{
	private APIBase<?> _apiBase;
	public APIReqCancellation()
	{
		
	}
	
	public APIReqCancellation(APIBase<?> apiBase)
	{
		_apiBase = apiBase;
	}
	
	public void SetAPIBase(APIBase<?> apiBase)
	{
		_apiBase = apiBase;
	}
		
	/**
	 * An APIBase must be set through the constructor or SetAPIBase first. Forwards to its abort().
	 */
	public void Cancel()
	{
		this._apiBase.abort();
	}
}
