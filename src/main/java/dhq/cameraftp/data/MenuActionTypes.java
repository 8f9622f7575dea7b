package dhq.cameraftp.data;

/**
 * Actions passed to DialogFragmentDataCallbackWithActions.doAction.
 */
public enum MenuActionTypes
{
	//set property
	property,
	//publish 
	publish,
	//editPublish
	editPublish,
	
	getPublishedUrl,
	
	//back to main tab
	back,
	
	//do nothing
	empty,
	
	refreshbindswich_secpwd,
	
	showtoast,
	deleteCam,
	
	confirmCreate,
	
	remoteControl,
	
	refreshStatusAtPos
}
