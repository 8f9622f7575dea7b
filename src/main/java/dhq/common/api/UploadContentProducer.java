/*
 * Streams an upload request body: the header bytes, then the whole input stream copied in chunks
 * of up to 10240 bytes, then the footer text, flushing after each write. After each chunk it can
 * post a progress Message to a UI Handler and, through the transfer-task handler, fill a
 * ProgressInfo and poll for cancellation. Any failure is logged and surfaced as an IOException, so
 * the footer is written only after the whole stream was copied. All state is set once in the
 * constructor and only read by writeTo.
 */
package dhq.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.common.data.ProgressInfo;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

public class UploadContentProducer implements ContentProducer
{
    private InputStream fileInputStream;
    private byte[] byteheader;
    private String footer;
    private ProgressInfo progressInfo;
    private Handler SendMessageToUI;
    private String ProgressID;
    private ITransferTaskManagerProgressHandler mIProgressHandler;
    /**
     * Only reported as TotalSize and totalSize; the copy loop stops at end of stream, not at this
     * length.
     */
    private long uploadFileLength;

    /**
     * Either callback may be null, which turns off that kind of progress reporting; the stream is
     * closed by writeTo after the footer is sent.
     */
    public UploadContentProducer(byte[] header, InputStream fInputStream, ProgressInfo info, Handler sendMessageToUI, ITransferTaskManagerProgressHandler iProgressHandler, long FileLength, String _ProgressID, String _footer)
    {
        byteheader = header;
        fileInputStream = fInputStream;
        progressInfo = info;
        SendMessageToUI = sendMessageToUI;
        mIProgressHandler = iProgressHandler;
        uploadFileLength = FileLength;
        ProgressID = _ProgressID;
        footer = _footer;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        try
        {
            long uploadedLen = 0;

            // print out header
            out.write(byteheader);
            // Loaded therefore includes the header: with a 200-byte header and a first 10240-byte
            // chunk, the first message reports 10440.
            uploadedLen += byteheader.length ;
            out.flush();

            // print out file content
            byte[] f2fTransBuffer = new byte[10240];
            int bytes_read = 0;
            try
            {
                progressInfo = new ProgressInfo();
                // read returns -1 only at end of stream, so a short read just writes fewer bytes
                // and the loop continues.
                while ((bytes_read = fileInputStream.read(f2fTransBuffer)) != -1)
                {
                    uploadedLen += bytes_read;
                    out.write(f2fTransBuffer, 0, bytes_read);
                    out.flush();

                    // handle file transferring progress(percentage)
                    if (SendMessageToUI != null)
                    {
                        Message percentageMsg = SendMessageToUI.obtainMessage();
                        // Receivers tell progress messages apart by this what code, 100, and match
                        // them to a task through ProgressID.
                        percentageMsg.what = 100;
                        Bundle bd = new Bundle();
                        bd.putLong("TotalSize", uploadFileLength);                                                    
                        bd.putLong("Loaded", uploadedLen);
                        bd.putString("ProgressID", ProgressID);
                        percentageMsg.setData(bd);
                        SendMessageToUI.sendMessage(percentageMsg);
                    }

                    // handle file transferring progress(speed)
                    if (mIProgressHandler != null)
                    {
                        progressInfo.taskID = StringUtil.StrToLong(ProgressID);
                        // This is the size of the current chunk only, not the running total kept
                        // in uploadedLen.
                        progressInfo.doneSize = bytes_read;
                        progressInfo.totalSize = uploadFileLength;

                        UpdateProgress();

                        // Cancellation ends the upload without writing the footer.
                        if (mIProgressHandler.IfCancelled())
                        {
                            throw new IOException("Upload cancelled");
                        }
                    }
                }
            }
            catch (Exception iex)
            {
                // A read or write failure in the loop is logged and rethrown, so the footer is
                // not written.
                Log.e("API_UploadFile", iex.getMessage());
                // Non-IO exceptions are wrapped, because writeTo may only throw IOException.
                throw (iex instanceof IOException) ? (IOException) iex : new IOException(iex);
            }

            // print out footer
            out.write(footer.getBytes());
            out.flush();

            fileInputStream.close();
        }
        catch (Exception ex)
        {
            // Exceptions are logged and rethrown, so the HTTP layer sees the write fail.
            Log.e("API_UploadFile", ex.getMessage());
            ex.printStackTrace();
            // An exception from the inner catch arrives here too, so it is logged a second time
            // before being rethrown.
            throw (ex instanceof IOException) ? (IOException) ex : new IOException(ex);
        }
    }

    private void UpdateProgress()
    {

    }
}
