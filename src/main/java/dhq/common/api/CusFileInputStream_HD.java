/*
 * Wraps a file or stream and can encrypt it. With encryption on, the length adds a 128-byte
 * header, a read while nowPos is 0 returns that header, and later reads return encrypted source
 * bytes. read never advances nowPos, so callers must move it with setNowPos, or every read returns
 * the header again. The header is built only when the constructor's pos is 0, and skip subtracts
 * the header size before skipping in the source.
 */
package dhq.common.api;

import dhq.common.util.fileencryption.CRC32Util;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.fileencryption.FileKeys;
import dhq.common.util.fileencryption.HeaderInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CusFileInputStream_HD {
	
	private final InputStream fileStream;
	private final long fileSize;
	private long nowPos=0; 
	private final boolean shouldEnc;
	private byte []mHeadInfo;
	
	CusFileInputStream_HD(long pos ,boolean shouldEnc,File file ) throws FileNotFoundException{		
		
		this.shouldEnc=shouldEnc;		
		 
		
		if(shouldEnc&&pos==0){
			HeaderInfo HeadInfo=new HeaderInfo();
			HeadInfo.dwVersion=20060914;
			HeadInfo.dwCRCPSW=(int)CRC32Util.GetCheckSum(FileKeys.getEncryptKey());
			mHeadInfo=HeadInfo.ConstructHeader();
		}
		
		if(shouldEnc){			
			fileSize=file.length()+128;	
		}else{
			fileSize=file.length();
		}
		
		fileStream=new FileInputStream(file.getAbsolutePath());	
			
		
	}
	
	CusFileInputStream_HD(long pos ,boolean shouldEnc,InputStream IS) throws IOException{
		this.shouldEnc=shouldEnc;		
		 
		
		if(shouldEnc&&pos==0){
			HeaderInfo HeadInfo=new HeaderInfo();
			HeadInfo.dwVersion=20060914;
			HeadInfo.dwCRCPSW=(int)CRC32Util.GetCheckSum(FileKeys.getEncryptKey());
			mHeadInfo=HeadInfo.ConstructHeader();
		}
		
		if(shouldEnc){			
				// available() only estimates the bytes readable without blocking, so the length
				// may be less than the stream's full size.
				fileSize=IS.available()+128;		
		}else{
				fileSize=IS.available();
			
		}
		fileStream=IS;
	}
	
	void setNowPos(long pos){
		this.nowPos=pos;
	}
	
	public long skip(long pos) throws IOException{		
		// For example, a skip of 1128 skips 1000 source bytes, while values below 128 pass through
		// unchanged.
		if(shouldEnc&&pos>=128) 
			pos=pos-128;
		return fileStream.skip(pos);
	}
		
	public long length(){		
		return fileSize;
	}
	
	public int  read(byte[] buff) throws IOException{
		
		if(shouldEnc&&nowPos==0){
			// buff must hold at least 128 bytes, or arraycopy throws.
			System.arraycopy(mHeadInfo,0,buff , 0, 128);
			return 128;
		}
		int len=fileStream.read(buff);

		if(shouldEnc)
			EncryManager.EncryptBuffer(buff, len);
		return len;
	}

	
	public  void close() throws IOException{
		
		if(fileStream!=null){
			fileStream.close();
		}
	}
}
