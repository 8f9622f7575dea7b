/*
 * Encrypts and decrypts files and byte arrays with Rijndael in a custom layout. The layout is a
 * header from HeaderInfo holding a fixed version value and the CRC32Util checksum of the password,
 * followed by the content. Each whole 16-byte block goes through Rijndael.blockEncrypt separately,
 * and a tail shorter than a block is stored as 255 minus each byte. EncryptFile writes the header
 * and then streams the blocks. DecryptFile reads the header, picks the stored decryption password
 * whose checksum matches, and streams the blocks back. The in-place buffer methods use the same
 * block and tail layout without a header.
 */
package dhq.common.util.fileencryption;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.common.util.ApplicationBase;
import dhq.common.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

public class EncryManager {
	/**
	 * DecryBuffer calls this after each chunk with the percent of aligned bytes done, from 0 to
	 * 100.
	 */
	public interface DecryptCallback{
		public void showProgress(int progress);		
	}
	/**
	 * 用当前加密口令加密源文件，写入文件头后保存到目标文件。
	 *
	 * @param desfile 加密后的目标文件
	 * @param srcfile 待加密的源文件
	 * @return 成功返回目标文件，失败返回null
	 */
	public static File EncryptFile ( File desfile,File srcfile,Handler handler,DecryptCallback dcb){
		File file = null;
		try {
			if (!desfile.exists() )
				desfile.createNewFile();
			// The size is cast to int, so the file must be shorter than 2 GiB; the size decides
			// how many whole blocks and tail bytes EncryptBuffer reads.
			int  length = (int)srcfile.length();
			InputStream inStream = new FileInputStream(srcfile);
			
			OutputStream outStream = new FileOutputStream(desfile);
			//写头文件
			if (writeHeaders(outStream)) {
				// Content is encrypted only after the header was written. EncryptBuffer closes
				// both streams on success and on write errors, and 0 means success; any exception
				// leaves file null and keeps the partly written desfile.
				int a = EncryptBuffer(inStream,outStream,length,handler,dcb);
				if (a==0)
					file = desfile;
			}
			
		} catch (Exception ex){
			
		}

		return file;
	}
	/**
	 * 用已存档的解密口令解密源文件，保存到目标文件。
	 * @param desfile 解密后的目标文件
	 * @param srcfile 待解密的文件
	 * @return 成功返回目标文件，失败返回null
	 */
	public static File DecryptFile(File desfile,File srcfile,Handler handler,DecryptCallback dcb) {
		File file = null;
		try {
			// The whole file length, header included, is passed on; DecryBuffer subtracts the
			// header size itself.
			int length = (int) srcfile.length();
			InputStream inStream = new FileInputStream(srcfile);
			OutputStream outStream = StorageUtil.getOutputStream(desfile,ApplicationBase.getInstance().getApplicationContext());
			
			int a = DecryBuffer(inStream, outStream, length,handler,dcb);
			
			// Both 2 (no matching stored password) and -1 (a stream error) end as null here.
			if (a == 0) {
				file = desfile;
			}
		} catch (Exception e) {
			
		}

		return file;
	}
	/**
	 * 写文件头到文件。
	 * @param outStream 文件输出流
	 */
	private static boolean writeHeaders (OutputStream outStream){
		// Only the version value and the checksum of the current encryption password are stored,
		// never the password. FileKeys.containKey tests the version, and DecryBuffer and
		// FileKeys.findkey compare the checksum.
		HeaderInfo hInfo = new HeaderInfo();
		hInfo.dwVersion = 20060914L;
		hInfo.dwCRCPSW = (int)CRC32Util.GetCheckSum(FileKeys.getEncryptKey());
		byte[] bheaders = hInfo.ConstructHeader();

		try {
			outStream.write(bheaders, 0, bheaders.length);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 *  按照当前加密口令加密传入的数据，结果写回同一个buffer。
	 * @param buffer  待加密数据
	 * @return 口令无效返回-1，否则返回0。
	 */
	public static int EncryptBuffer (byte[] buffer, int dwBufferSize){
		Object key = getRijnSessionOBJ(FileKeys.getEncryptKey());
		if (key==null) return -1;
		// Example: 37 bytes give 2 blocks (32 bytes) encrypted in place and a 5-byte tail whose
		// bytes become 255 minus their value. Because that map undoes itself, the same step
		// restores the tail on decryption.
		int iblockcount = dwBufferSize/16;
		int ialignsize = iblockcount*16;
		int itailsize = dwBufferSize-ialignsize;
		int ioffset = 0;
		for (int i=0; i<iblockcount; i++){
			byte[] outputblocks = Rijndael.blockEncrypt(buffer, ioffset, key);
			// blockEncrypt returns a new block, which is copied back over its source so the array
			// ends up holding ciphertext.
			System.arraycopy(outputblocks, 0, buffer, ioffset, 16);
			ioffset+=16;
		}

		if (itailsize>0){
			int ipos = ioffset;
			for (int i=0; i<itailsize; i++){
				buffer[ipos]= (byte)(255-buffer[ipos]);
				ipos++;
			}
		}
		
		return 0;
	}
	/**
	 * Same layout, but the key comes from the MD5 form of pwd through getRijnSessionOBJ_MD5256 and
	 * failure is reported as false. DecryptBuffer with the same pwd reverses it.
	 */
	public static boolean EncryptBuffer (byte[] buffer, int dwBufferSize,String pwd){
		
		if (pwd==null||pwd.equals(""))
			return false;
		Object key = getRijnSessionOBJ_MD5256(pwd);
		
		if (key==null) return false;
		int iblockcount = dwBufferSize/16;
		int ialignsize = iblockcount*16;
		int itailsize = dwBufferSize-ialignsize;
		int ioffset = 0;
		
		for (int i=0; i<iblockcount; i++){
			byte[] outputblocks = Rijndael.blockEncrypt(buffer, ioffset, key);
			System.arraycopy(outputblocks, 0, buffer, ioffset, 16);
			ioffset+=16;
		}

		if (itailsize>0){
			int ipos = ioffset;
			for (int i=0; i<itailsize; i++){
				buffer[ipos]= (byte)(255-buffer[ipos]);
				ipos++;
			}
		}
		
		return true;
	}
	/**
	 * Mirror of EncryptBuffer(byte[], int, String): blocks go through blockDecrypt, and the tail
	 * gets the same 255-minus step, which is its own inverse.
	 */
	public static boolean DecryptBuffer (byte[] buffer, int dwBufferSize,String pwd){
		
		if (pwd==null||pwd.equals(""))
			return false;
		Object key = getRijnSessionOBJ_MD5256(pwd);
		
		if (key==null) return false;
		int iblockcount = dwBufferSize/16;
		int ialignsize = iblockcount*16;
		int itailsize = dwBufferSize-ialignsize;
		int ioffset = 0;
		
		for (int i=0; i<iblockcount; i++){
			byte[] outputblocks = Rijndael.blockDecrypt(buffer, ioffset, key);
			System.arraycopy(outputblocks, 0, buffer, ioffset, 16);
			ioffset+=16;
		}

		if (itailsize>0){
			int ipos = ioffset;
			for (int i=0; i<itailsize; i++){
				buffer[ipos]= (byte)(255-buffer[ipos]);
				ipos++;
			}
		}
		
		return true;
	}
	
	/**
	 *  根据口令解密传入的数据，结果写回同一个array。
	 * @param buffer  待解密数据
	 * @param keyStr  解密口令
	 * @return 口令为空或无效返回false，否则返回true。
	 */
	public static boolean DecryptBuffer0 (byte[] buffer, int dwBufferSize, String keyStr){
		if (keyStr==null||keyStr.equals(""))
			return false;
		// Keyed from the raw zero-padded password, like the file format, so this reverses
		// EncryptBuffer(byte[], int) when keyStr matches the encryption password that was current
		// at the time.
		Object key = getRijnSessionOBJ(keyStr);
		if (key==null) return false;
		int iblockcount = dwBufferSize/16;
		int ialignsize = iblockcount*16;
		byte bufferforreadandwrite[] = new byte[16];
		int ioffset = 0;
		for (int i=0; i<iblockcount; i++){
			// Each block is copied to a scratch array first, so blockDecrypt always reads from
			// offset 0.
			System.arraycopy(buffer, ioffset, bufferforreadandwrite, 0, 16);
			byte []outputblocks = Rijndael.blockDecrypt(bufferforreadandwrite, 0, key);
			System.arraycopy(outputblocks, 0, buffer, ioffset, 16);
			ioffset+=16;
		}
		int itailsize = dwBufferSize-ialignsize;
		if (itailsize>0) {
			byte bufferfortail[] = new byte[itailsize];
			System.arraycopy(buffer, ioffset, bufferfortail, 0, itailsize);
			int ipos = ialignsize;
			for (int i=0; i<dwBufferSize-ialignsize; i++){
				buffer[ipos]= (byte)(255-bufferfortail[ipos-ialignsize]);
				ipos++;
			}
		}
		return true;
	}
	/**
	 * Close errors are printed and not rethrown.
	 */
	private static void closeStreams(InputStream inStream, OutputStream outStream) {
		try {
			inStream.close();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads dwBufferSize bytes of plaintext, encrypts and writes whole blocks with the current
	 * encryption password, then writes the inverted tail. Both streams are closed before 0 is
	 * returned and on write errors; a null key returns -1 at once.
	 */
	private static int EncryptBuffer (InputStream inStream, OutputStream outStream, int dwBufferSize,Handler handler,DecryptCallback dcb){
		Object key = getRijnSessionOBJ(FileKeys.getEncryptKey());
		if (key==null) return -1;
		int iblockcount = dwBufferSize/16;
		int ialignsize = iblockcount*16;
		// A chunk is 16 bytes when the aligned size exceeds 1600, otherwise the whole aligned size
		// at once; below 16 bytes it is 0 and the block loop is skipped. Example: 100 bytes give
		// ialignsize 96, one 96-byte chunk of six blocks and a 4-byte tail.
		int ibufflen = 16;
		if (ialignsize>1600) ibufflen=16;
		else ibufflen= ialignsize;
		byte[] buffer= new byte[ibufflen];
		int offset = 0;
		int ioffset = 0;
		for (int k =0; k<ialignsize; k+=ibufflen){
			offset=0;
			boolean readFailed = false;
			// read may return fewer bytes than asked for, so it loops until the chunk is full or
			// the stream ends.
			while( offset<ibufflen) {
				int c;
				try {
					c = inStream.read(buffer, offset, ibufflen-offset);
					if (c<0)
						break;
					 offset+=c;    	
				} catch (IOException e1) {
					e1.printStackTrace();
					readFailed = true;
					break;
				}
		    }
			// 读取出错时不写出本段
			if (readFailed)
				continue;
			
			ioffset =0;
			for (int i=0; i<ibufflen/16; i++){
					try {
						outStream.write(Rijndael.blockEncrypt(buffer, ioffset, key));
					} catch (IOException e) {
						e.printStackTrace();
						closeStreams(inStream, outStream);
						return -1;
					}
				
					ioffset+=16;
				}
		}
		// ilastsize is from 0 to 15: the bytes after the last whole block.
		int ilastsize = dwBufferSize-ialignsize ;
		if (ilastsize>0) {
			byte[] buffer1= new byte[ilastsize];
			offset = 0;
			while( offset<ilastsize) {
				int c;
				try {
					c = inStream.read(buffer1, 0, ilastsize);
					
					if (c>=0)
						offset+=c;
					else
						break;
				 
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}    
		    }
			
			for (int ipos = ialignsize; ipos<dwBufferSize; ipos++){ 
				buffer1[ipos-ialignsize]= (byte) (255-buffer1[ipos-ialignsize]);
			}
			
			try {
				outStream.write(buffer1);
			} catch (IOException e) {
				e.printStackTrace();
				closeStreams(inStream, outStream);
				return -1;
			}
		}
		closeStreams(inStream, outStream);
		Log.e("123321", "DencryBuffer end ");
		return 0;
	}
	/**
	 * 根据口令依次解密输入流数据，并对解密后的数据写入缓冲流
	 * @param inStream 输入流
	 * @param outStream 输出流
	 * @param iBulkLength   输入流待处理的总字节数。
	 * @return 成功返回0，找不到匹配口令返回2，出错返回-1。
	 */
	public static int DecryBuffer (InputStream inStream, OutputStream outStream, int iBulkLength,Handler handler,DecryptCallback dcb){

		Log.e("123321","DencryBuffer begin ");
		HeaderInfo hInfo = new HeaderInfo();
		try {
			Log.e("123321","DencryBuffer  1 ");
			// The header is parsed from the first 128 bytes of the stream.
			byte[] headerbuf = new byte[128];
			inStream.read(headerbuf, 0, 128);
			hInfo.ParseHeader(headerbuf);
			String[] keyStrs = FileKeys.getDecryptKeys();
			long dwcrc2 = 0L;
			boolean bFound = false;
			
			String decrykey="";
			// Passwords are checked in stored order and the first equal checksum wins, so of two
			// passwords with the same checksum only the earlier one is ever used.
			for (String iid: keyStrs){
				dwcrc2 = CRC32Util.GetCheckSum(iid); 
				if (hInfo.dwCRCPSW ==  dwcrc2){
					bFound = true;
					decrykey = iid;
					break;
				}
			}
			Log.e("123321","DencryBuffer  2 ");
			// With no match, both streams are closed and 2 is returned before any output is
			// written.
			if (bFound==false){
				inStream.close();
				outStream.close();
				return 2;
			}
			//正文部分长度
			int contentsize = iBulkLength - (int)hInfo.iSize;
			// contentsize excludes the header. Example: a 1000-byte file with iSize 128 leaves 872
			// content bytes, which is 54 blocks (864 bytes) and an 8-byte tail.
			Object key = getRijnSessionOBJ(decrykey);
			if (key==null) return -1;
			int iblockcount = contentsize/16;
			int ialignsize = iblockcount*16;
			// Same chunking rule as encryption, so both sides split the content into the same
			// chunks.
			int ibufflen = 16;
			if (ialignsize>1600) ibufflen=16;
			else ibufflen= ialignsize;
			byte[] buffer= new byte[ibufflen];
			int offset;
			int ioffset = 0;
			for (int k =0; k<ialignsize; k+=ibufflen){
				offset=0;
				try {
					while( offset<ibufflen) {
						int c = inStream.read(buffer, offset, ibufflen-offset);
						if (c<0)
							break;
						 offset+=c;    	
				    }
					
					ioffset =0;
					for (int i=0; i<ibufflen/16; i++){
						byte outputblocks[] = Rijndael.blockDecrypt(buffer, ioffset, key);
						outStream.write(outputblocks);
						ioffset+=16;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					// Rethrown to the outer catch, which closes both streams and returns -1.
					throw e1;
				}
				// The handler gets what 502 with the bytes done and the aligned total, and the
				// callback gets the percent: 48 of 96 gives 50. The tail is not counted.
				int idone = k + ibufflen;
				if (handler!=null)
				{
					Message msg = handler.obtainMessage();
					msg.what = 502;
					msg.arg1 = idone;
					msg.arg2 = ialignsize;
					handler.sendMessage(msg);
				}
				if (dcb!=null)
					dcb.showProgress((int)(idone*1.0/ialignsize*100));
			}
			//solve last block size (in byte, not aligned)
			int ilastsize = contentsize-ialignsize ;
			if (ilastsize>0) {
				byte[] buffer1= new byte[ilastsize];
				offset = 0;
				while( offset<ilastsize) {
					int c;
					try {
						c = inStream.read(buffer1, 0, ilastsize);
						
						if (c>=0)
							offset+=c;
						else
							break;
					 
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					}    
			    }
				
				// The tail is restored with the same 255-minus step used when it was written.
				for (int ipos = ialignsize; ipos<contentsize; ipos++){
					buffer1[ipos-ialignsize]= (byte) (255-buffer1[ipos-ialignsize]);
				}
				
				try {
					outStream.write(buffer1);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		} catch (IOException e) {
			try {
				inStream.close();
				outStream.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return -1;
		}
		// Close errors on this path are only printed, and 0 is still returned.
		try {
			inStream.close();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("123321","DencryBuffer end ");
		return 0;
	}
	/**
	 * Inverts the first itailsize bytes in place and returns the same array; applying it twice
	 * gives back the input.
	 */
	public static byte[] DecryTail(byte[] buffer, int itailsize){
		
		for (int ipos = 0; ipos<itailsize; ipos++){
			buffer[ipos]= (byte) (255-buffer[ipos]);
		}
		return buffer;
			
	}
	
	/**
	 * Decrypts block by block into a new array, using a key made straight from keyStr's bytes
	 * without getRijnSessionOBJ's zero padding and without tail inversion.
	 */
	public static byte[] DecryByte (byte[] buffer,  int iBulkLength, String keyStr){
		Object key = null;
		try {
			key = Rijndael.makeKey(keyStr.getBytes(), 16, 16);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} 
		
		byte[] DecryResult = new byte[iBulkLength];
		byte[] outBlock;
		for ( int i = 0; i< iBulkLength; i+=outBlock.length) {
			outBlock = Rijndael.blockDecrypt(buffer, i, key);
			System.arraycopy(outBlock, 0, DecryResult, i, outBlock.length);
		}
		
		return DecryResult;
		
	}
	
	/**
	 * Returns a new array of filllen bytes with tempBytes at the start and zeros after; arraycopy
	 * throws if tempBytes is longer than filllen.
	 */
	private static byte[] fillBytesByLengthWithZero(byte[] tempBytes,int filllen){
		byte[] outputbuffer = new byte[filllen];
		for (int i =0; i< filllen; i++){
			outputbuffer[i]=0x0;
		}
		System.arraycopy(tempBytes, 0, outputbuffer, 0, tempBytes.length);
		return outputbuffer;
		
	}
	/**
	 * Zero-pads the password bytes up to the next of 16, 24 or 32: 5 bytes become 16, 20 become 24
	 * and 30 become 32. Exactly 16, 24 or 32 bytes, or more than 32, go to makeKey unchanged, and
	 * any exception gives null.
	 */
	private static  Object getRijnSessionOBJ(String KeyStr){
		try {
			byte[] tempBytes = KeyStr.getBytes();
			if (tempBytes.length<16)
			{
				tempBytes = fillBytesByLengthWithZero(tempBytes, 16);
			}else if (16<tempBytes.length&&tempBytes.length<24){
				tempBytes = fillBytesByLengthWithZero(tempBytes, 24);
			}else if(24<tempBytes.length&&tempBytes.length<32){
				tempBytes = fillBytesByLengthWithZero(tempBytes, 32);
			}
			Object key = Rijndael.makeKey(tempBytes, 16, 16);
			return key;
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Zero-pads to 32 bytes when shorter and builds the key with a length argument of 32.
	 */
	private static  Object getRijnSessionOBJ_256(String KeyStr){
		try {
			byte[] tempBytes = KeyStr.getBytes();
			if (tempBytes.length<32)
			{
				tempBytes = fillBytesByLengthWithZero(tempBytes, 32);
			}
			Object key = Rijndael.makeKey(tempBytes, 32, 16);
			return key;
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Keys from the bytes of the string MD5.getMD5 returns, zero-padded to 32 if shorter, so equal
	 * passwords always give equal keys.
	 */
	private static  Object getRijnSessionOBJ_MD5256(String KeyStr){
		try {
			byte[] tempBytes = MD5.getMD5(KeyStr.getBytes()).getBytes();
			if (tempBytes == null)
				return null;
			if (tempBytes.length<32)
			{
				tempBytes = fillBytesByLengthWithZero(tempBytes, 32);
			}
			Object key = Rijndael.makeKey(tempBytes, 32, 16);
			return key;
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
