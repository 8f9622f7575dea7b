/*
 * Failure reasons carried by EncException, covering keys, passwords, headers and network errors.
 */
package dhq.common.util.fileencryption;

public enum EncErrorCode {
	InvalidPrivateKey, 
	PasswordIsRequired,
	PrivateKeyIsEmpty,
	InvalidPassword,
	NoEncryptionTag,
	InvalidVersion,
	KnownError,
	NetworkError,
}
