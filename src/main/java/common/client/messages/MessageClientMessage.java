/*
 * Carries a text message under FLAG_MESSAGE_CLIENT_MESSAGE, sent as a 4-byte length followed by
 * that many UTF-8 bytes. After reading, both the decoded string and its raw bytes are kept, so
 * getMessage and getMsgBytes describe the same data.
 */
package common.client.messages;

import common.client.interfaces.ClientMessageFlags;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a client message object.
 * 
 */
public class MessageClientMessage extends ClientMessage implements ClientMessageFlags
{
    private String ivMessage;
    private byte[] ivMsgBytes;

    public MessageClientMessage(){
    }
    
    public String getMessage()
    {
        return ivMessage;
    }

    public void setMessage(String pMessage)
    {
        ivMessage = pMessage;
        if (ivMessage != null) {
            // Encoded with the platform default charset, while onWriteTransmissionData re-encodes
            // ivMessage as UTF-8. A null message has no bytes.
            ivMsgBytes = ivMessage.getBytes();
        } else {
            ivMsgBytes = null;
        }
    }

    
    public byte[] getMsgBytes()
    {
        return ivMsgBytes;
    }

    @Override
    public short getFlag()
    {
        return ClientMessageFlags.FLAG_MESSAGE_CLIENT_MESSAGE;
    }

    @Override
    protected void onReadTransmissionData(DataInputStream pDataInputStream) throws IOException
    {
        // A zero or negative length is treated as an empty message, and nothing further is read
        // from the stream.
        int len = pDataInputStream.readInt();
        if (len <= 0) {
            ivMessage = "";
            ivMsgBytes = ivMessage.getBytes();
        } else {
            // May return fewer than len bytes if the stream ends early; a result of zero bytes
            // falls back to an empty message below.
            ivMsgBytes = readBytes(pDataInputStream, len);
            if (ivMsgBytes.length > 0) {
                ivMessage = new String(ivMsgBytes, "UTF-8");
            } else {
                ivMessage = "";
                ivMsgBytes = new byte[0];
            }
        }
    }


    private static byte[] readBytes(DataInputStream pDataInputStream, int pLength) throws IOException
    {
        // Buffers at most 8192 bytes at a time instead of allocating len bytes up front. For
        // example, len 20000 is read as chunks of up to 8192, 8192 and 3616 bytes. Each read may
        // return less than asked, so the loop repeats until remaining reaches 0.
        int chunkSize = Math.min(pLength, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = pLength;
        while (remaining > 0) {
            int n = pDataInputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            // End of stream stops the loop, and the bytes collected so far are returned.
            if (n == -1) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }


    @Override
    protected void onWriteTransmissionData(DataOutputStream pDataOutputStream) throws IOException
    {
        // Length prefix is the UTF-8 byte count, matching the reading side
        byte[] bytes = ivMessage.getBytes("UTF-8");
        pDataOutputStream.writeInt(bytes.length);
        pDataOutputStream.write(bytes);
    }
}
