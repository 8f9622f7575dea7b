/*
 * Derives 128-bit AES keys from a password string or a byte array and uses them to encrypt or
 * decrypt whole files and streams. Both initAESCipher overloads seed a SHA1PRNG SecureRandom with
 * the key material, let a KeyGenerator draw the key from it, and return a Cipher in the requested
 * mode. Every file and stream method calls one of them first. The file methods write their result
 * to a new temporary file and return it, while the stream methods copy into the caller's stream
 * and report 0 or -1.
 */
package dhq.common.util.fileencryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES1 {

	// Generating Key
	public Cipher initAESCipher(String key, int EncMode) {
		// Stays null, and null is returned, if the algorithm, padding or key is rejected; the
		// exception is only printed.
		Cipher _cipher = null;
		KeyGenerator kgen;
		try {
			kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			// The string becomes seed bytes through the platform default charset.
			sr.setSeed(key.getBytes());
			kgen.init(128, sr);
			SecretKey secretKey = kgen.generateKey();
			byte[] enKey = secretKey.getEncoded();
			SecretKeySpec skeySpec = new SecretKeySpec(enKey, "AES");
			// With the standard JDK providers, plain "AES" means ECB mode with PKCS5 padding, so
			// ciphertext length is a multiple of 16 bytes.
			_cipher = Cipher.getInstance("AES");
			_cipher.init(EncMode, skeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return _cipher;
	}

	/**
	 * Same derivation as the string overload, but the seed is the byte array as given.
	 */
	public Cipher initAESCipher(byte[] key, int EncMode) {
		Cipher _cipher = null;
		KeyGenerator kgen;
		try {
			kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(key);
			kgen.init(128, sr);
			SecretKey secretKey = kgen.generateKey();
			byte[] enKey = secretKey.getEncoded();
			SecretKeySpec skeySpec = new SecretKeySpec(enKey, "AES");
			_cipher = Cipher.getInstance("AES");
			_cipher.init(EncMode, skeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return _cipher;
	}

	public File decryptFile(File encFile, String extFilename, String pass) {
		File decFile = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// The temporary file's name starts with the encrypted file's name and ends with
			// extFilename as its suffix.
			decFile = File.createTempFile(encFile.getName(), extFilename);
			Cipher cipher = initAESCipher(pass, Cipher.DECRYPT_MODE);
			in = new FileInputStream(encFile);
			out = new FileOutputStream(decFile);
			CipherOutputStream cipherOut = new CipherOutputStream(out, cipher);

			// File-decryption starts :: Read data from localfile and write
			// decrypted data to outputfile

			byte[] input = new byte[1024];
			int bytesRead;
			while ((bytesRead = in.read(input)) >= 0) {
				// Bytes are pushed through the cipher in chunks of up to 1024, and the last block
				// is only finished and unpadded when the cipher stream is closed after the loop.
				cipherOut.write(input, 0, bytesRead);
			}
			// cipher stream closed
			cipherOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After an IOException this is null if the temporary file was never created, otherwise a
		// possibly partial file.
		return decFile;
	}

	/**
	 * This function takes input stream, process it till end of stream and write
	 * to output stream
	 */
	public int decryptInputStream(InputStream inputStream, OutputStream out,
			String extFilename, byte[] iv, byte[] key) {

		try {
			Cipher cipher = initAESCipher(key, Cipher.DECRYPT_MODE);
			CipherOutputStream cipherOut = new CipherOutputStream(out, cipher);

			byte[] input = new byte[1024];
			int bytesRead;
			AES2 aes = new AES2();
			aes.initialDecrypt(key, iv);
			while ((bytesRead = inputStream.read(input)) >= 0) {
				// Each chunk is decrypted by AES2, set up with key and iv, and the first bytesRead
				// bytes of its result are written straight to out.
				byte[] temp = aes.decrypt(input);
				out.write(temp, 0, bytesRead);
			}
			// Closing the cipher stream also closes out; the finally block closes both streams on
			// every path.
			cipherOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns 0 on success and -1 when reading or writing throws.
		return 0;
	}

	public int decryptInputStream(InputStream inputStream, OutputStream out,
			String extFilename, byte[] key) {

		try {
			Cipher cipher = initAESCipher(key, Cipher.DECRYPT_MODE);
			CipherOutputStream cipherOut = new CipherOutputStream(out, cipher);
			byte[] input = new byte[1024];
			int bytesRead;
			while ((bytesRead = inputStream.read(input)) >= 0) {
				// The cipher stream holds back partial blocks, so output lags input until close
				// processes the final block.
				cipherOut.write(input, 0, bytesRead);
			}
			cipherOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public File encryptFile(File inFile, String extFilename, String pwd) {
		File tmpFile = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(inFile);
			tmpFile = File.createTempFile(inFile.getName(), extFilename);
			out = new FileOutputStream(tmpFile);

			// File-encryption starts :: Read data from localfile and write
			// encrypted data to outputfile
			Cipher cipher = initAESCipher(pwd, Cipher.ENCRYPT_MODE);
			// Encryption happens on the read side: each read returns ciphertext produced from
			// plaintext pulled from in.
			CipherInputStream cin = new CipherInputStream(in, cipher);
			byte[] input = new byte[1024];
			int bytesRead;

			while ((bytesRead = cin.read(input)) != -1) {
				out.write(input, 0, bytesRead);
				// Flushing after every chunk pushes each piece of ciphertext to the temporary file
				// as soon as it is produced.
				out.flush();
			}

			cin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null if the input file could not be opened or the temporary file could not be created.
		return tmpFile;
	}
}
