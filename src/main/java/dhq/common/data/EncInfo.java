/*
 * Holds a public and private key pair as strings, both null until assigned.
 */
package dhq.common.data;

public class EncInfo {
	
	public String PublicKey;
	public String PrivateKey;
	
}
