package dhq.cameraftp.data;

/**
 * Which admin-creation flow was requested.
 */
public enum CreateAdminTypes 
{
	//for setting bio
	ForBio,
	ForDel,
	ForEmpty
}
