/*
 * Pairs an input stream with a length and a file name, so callers can ask for size and name
 * separately from reading.
 */
package dhq.common.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CustomFileStream {
	private final String _filename ;
	private final long _len ;
	private  InputStream _fileIS;
	
	
	/**
	 * Stays -1000 unless the four-argument constructor sets it. No method here reads it.
	 */
	long totalFileSize =-1000l;
	
	public CustomFileStream(File file){
		
		// If the file is missing, the stack trace is printed and the stream stays null. The length
		// is then 0 and the name is still set.
		try {
			_fileIS=new FileInputStream(file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		_len=file.length();
		_filename=file.getName();
	}
	
	CustomFileStream(InputStream IS, long len,String filename){
		_fileIS=IS;
		_len=len;
		_filename=filename;		
	}
	
	CustomFileStream(InputStream IS, long len, long totalFileSize,String filename){
		_fileIS=IS;
		_len=len;
		_filename=filename;
		this.totalFileSize=totalFileSize;
	}
	
	

	public long length() {
		return _len;
	}

	public String getName() {
		return _filename;
	}

	InputStream GetInputStream() {
		return _fileIS;
	}
}
