/*
 * Wraps a javax.crypto AES/CBC cipher whose key and IV are derived from a password through the MD5
 * helper. An instance is fixed to either encrypting or decrypting. Callers feed data through the
 * update-style methods (decrypt, Encrypt, decryptStream) and finish with one doFinal-style method
 * (decryptFina1, decryptFinal), which flushes buffered bytes and applies padding. Static helpers
 * separately build keys from a seeded SHA1PRNG, decrypt whole arrays in ECB mode and format bytes
 * as hex. Errors are printed and turned into null, except in the setSecretKey overloads, which
 * declare them.
 */
package dhq.common.util.fileencryption;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CustomAES {

	Cipher cipher;
	IvParameterSpec ivps;
	SecretKeySpec secretKeySpec;
	String mPwd;
	/**
	 * Key and IV both start from the same password digest, and the flag picks the direction until
	 * initialDecrypt is called again.
	 */
	public CustomAES(String pwd,boolean encrypt){
		this.mPwd=pwd;
		this.initialDecrypt(get_key(pwd), get_ivs(this.mPwd),encrypt);
	}

	/**
	 * If getInstance or init throws, the trace is printed and the fields are left as far as they
	 * got, so later update calls fail inside their own catch and return null.
	 */
	public void initialDecrypt(byte[] key,byte[] ivs,boolean encrypt){
		
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			secretKeySpec = new SecretKeySpec(key, "AES");
			byte[] buffer=new byte[16];
		
			// Copies at most 16 bytes: a shorter ivs leaves the remaining bytes zero and a longer
			// one is cut, because CBC takes exactly one 16-byte block as IV.
			System.arraycopy(ivs, 0, buffer, 0, ivs.length<=16?ivs.length:16);
			this.ivps=new IvParameterSpec(buffer);
			if (encrypt)
				cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec,ivps);
			else
				cipher.init(Cipher.DECRYPT_MODE,secretKeySpec,ivps);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public byte[] get_ivs(String s){

		return MD5.getMD5_(s.getBytes());
	}
	/**
	 * The key bytes come from MD5.byteMerger of the password digest and the digest of that digest,
	 * so the same password always yields the same key.
	 */
	public byte[] get_key(String s){
		
		byte[] s1=MD5.getMD5_(s.getBytes());
		return MD5.byteMerger(s1, MD5.getMD5_(s1));
	}
	/**
	 * Uses update only, so bytes that do not fill a block wait for a later update or a final call;
	 * in either mode this returns whatever the cipher has produced so far.
	 */
	public byte[] decrypt(byte[] encrypteddata){
		byte[] decrypteddata=null;
		try {
			decrypteddata = cipher.update(encrypteddata);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return decrypteddata;		
	}
	/**
	 * Processes this input plus any buffered bytes with doFinal, adding or checking padding.
	 * Afterwards the cipher returns to its initialised key and IV, so the instance can start a new
	 * stream.
	 */
	public byte[] decryptFina1(byte[] encrypteddata){
		byte[] decrypteddata=null;
		try {
			decrypteddata = cipher.doFinal(encrypteddata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypteddata;		
	}
	
	public byte[] Encrypt(byte[] decrypteddata){
		byte[] encrypteddata = null;
		try {
			encrypteddata = cipher.update(decrypteddata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypteddata;
	}
	public byte[] Encrypt(byte[] decrypteddata,int start,int len){
		byte[] encrypteddata = null;
		try {
			encrypteddata = cipher.update(decrypteddata,start,len);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypteddata;
	}
	
	public byte[] decrypt(byte[] decrypteddata,int inputOffset,int inputLen){
		byte[] encrypteddata = null;
		try {
			encrypteddata = cipher.update(decrypteddata,inputOffset,inputLen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypteddata;
	}
	/**
	 * Reads up to 64 KiB per pass until read returns 0 or less and writes each update result to
	 * out; doFinal is not called here.
	 */
	public byte[] decryptStream(InputStream encrypteddata,OutputStream out){
		byte[] decrypteddata = null;
		try {
			
			byte[] buffer =new byte[65536];
			int len;			
			while ((len=encrypteddata.read(buffer,0,65536))>0){
				byte[] buffcontent=cipher.update(buffer,0,len);
				out.write(buffcontent,0,buffcontent.length);
			}
			decrypteddata = cipher.update(buffer);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return decrypteddata;
	}
	public byte[] decryptFinal(byte[] inputBytes){
		try {
			return cipher.doFinal(inputBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public byte[] decryptFinal(){
		try {
			return cipher.doFinal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Seeding the Crypto provider's SHA1PRNG before it produces output makes the 128-bit key
	 * depend only on seed, so equal seeds give equal keys.
	 */
	public static SecretKeySpec setSecretKey(byte[] seed) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		secureRandom.setSeed(seed);
		kgen.init(128,secureRandom);
		 
		byte[] bKey = kgen.generateKey().getEncoded();
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		return key;

	}
	public static SecretKeySpec setSecretKey(String password) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		secureRandom.setSeed(password.getBytes());
		kgen.init(128,secureRandom);
		 
		byte[] bKey = kgen.generateKey().getEncoded();
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		return key;

	}
	  /**
	   * Builds the key the same way from the default SHA1PRNG, decrypts the whole array with
	   * AES/ECB/PKCS5Padding and prints its hex form; a wrong password usually ends in
	   * BadPaddingException and null.
	   */
	  public static byte[] decrypt1(byte[] data,String password) { 
	        try {
	    		KeyGenerator kgen = KeyGenerator.getInstance("AES");
	    		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
	    			secureRandom.setSeed(password.getBytes());
	    			kgen.init(128,secureRandom);
	    			byte[] bKey = kgen.generateKey().getEncoded();
	    			SecretKeySpec key = new SecretKeySpec(bKey, "AES");
	            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器  
	            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化  
	            byte[] result = cipher.doFinal(data);  
	            new String(result);
	            System.out.println(bytesToHexString(result));
	            return result;
	        } catch (NoSuchAlgorithmException e) {  
	            e.printStackTrace();  
	        } catch (NoSuchPaddingException e) {  
	            e.printStackTrace();  
	        } catch (InvalidKeyException e) {  
	            e.printStackTrace();  
	        } catch (IllegalBlockSizeException e) {  
	            e.printStackTrace();  
	        } catch (BadPaddingException e) {  
	            e.printStackTrace();  
	        }  
	        return null;  
	    }  
	  /**
	   * Null or empty input gives null. Masking with 0xFF stops sign extension, and single digits
	   * get a leading 0: -1 becomes FF and 10 becomes 0A.
	   */
	  public static String bytesToHexString(byte[] src){   
	        StringBuilder stringBuilder = new StringBuilder("");   
	        if (src == null || src.length <= 0) {   
	            return null;   
	        }   
	        for (int i = 0; i < src.length; i++) {   
	            int v = src[i] & 0xFF;   
	            String hv = Integer.toHexString(v);   
	            if (hv.length() < 2) {   
	                stringBuilder.append(0);   
	            }   
	            stringBuilder.append(hv);   
	        }   
	        return stringBuilder.toString().toUpperCase();   
	    }   
}
