/*
 * Carries one long timestamp as the payload of a ping message under
 * FLAG_MESSAGE_CLIENT_CONNECTION_PING, sent and read back as eight bytes.
 */
package common.client.messages;

import common.client.interfaces.ClientMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class for ping check message.
 * 
 */
public class ConnectionPingClientMessage extends ClientMessage implements
        ClientMessageFlags
{
    /**
     * The class never fills this in itself, so a message whose setter was not called sends 0.
     */
    private long mTimestamp;


    public long getTimestamp()
    {
        return mTimestamp;
    }


    public void setTimestamp(long pTimestamp)
    {
        mTimestamp = pTimestamp;
    }
    

    @Override
    public short getFlag()
    {
        return FLAG_MESSAGE_CLIENT_CONNECTION_PING;
    }


    @Override
    protected void onReadTransmissionData(DataInputStream pDataInputStream)
            throws IOException
    {
        // Must mirror onWriteTransmissionData exactly, since the payload is just these eight
        // bytes.
        mTimestamp = pDataInputStream.readLong();
    }


    @Override
    protected void onWriteTransmissionData(DataOutputStream pDataOutputStream)
            throws IOException
    {
        pDataOutputStream.writeLong(mTimestamp);
    }
}
