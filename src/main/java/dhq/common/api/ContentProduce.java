/*
 * Implements ContentProducer with a writeTo that writes nothing, and exposes a package-level
 * readBlockFinish flag that starts false.
 */
package dhq.common.api;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

public class ContentProduce implements ContentProducer {
	 boolean readBlockFinish=false;
	 
	 boolean  getReadBlockFinish(){
		 return readBlockFinish;
	 }
	 
	 
	 


	@Override
	public void writeTo(OutputStream os) throws IOException {
		
	}


}
