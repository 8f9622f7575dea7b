/*
 * Lists the two password kinds: account password and secure password.
 */
package dhq.common.data;

public enum PassWordType
{
	AccountPwd, 
	SecurePwd
}
