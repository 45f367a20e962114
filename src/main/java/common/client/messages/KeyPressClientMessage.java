/*
 * Carries one key event (message type, action, key code, scan code, Unicode value and a
 * continuous-mode flag) plus a protocol version under FLAG_MESSAGE_CLIENT_KEY_PRESS. Callers fill
 * the fields through setters, then onWriteTransmissionData serializes them and
 * onReadTransmissionData restores them on the other side. The two sides must keep the same field
 * order. The write side has two formats chosen by cvToUseMsg, and the read side parses the binary
 * one.
 */
package common.client.messages;

import common.client.interfaces.ClientMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class represent a keypress event to the server
 * 
 */
public class KeyPressClientMessage extends ClientMessage implements
		ClientMessageFlags
{

	private short 	ivProtocolVersion;
	private int 	ivMsgType;
	private int 	ivAction;
	private int 	ivKeyCode;
	private int 	ivScanCode;
	private int 	ivUniCode;
	private boolean ivIsContMode;
	

	/**
	 * Creates a new key press message object.
	 */
	public KeyPressClientMessage() 
	{
		super();
	}

	/**
	 * Creates a new key press message object with given
	 * protocol version.
	 * @param pProtocolVersion the protocol version for the new key press message object.
	 */
	public KeyPressClientMessage(short pProtocolVersion) 
	{
		super();
		// Only the version is set here; every other field keeps its default of 0 or false until a
		// setter runs.
		this.ivProtocolVersion = pProtocolVersion;
	}
	
	public short getProtocolVersion()
	{
		return ivProtocolVersion;
	}

	public void setProtocolVersion(short pProtocolVersion)
	{
		this.ivProtocolVersion = pProtocolVersion;
	}

	public int getMsgType()
	{
		return ivMsgType;
	}

	public void setMsgType(int pMsgType)
	{
		this.ivMsgType = pMsgType;
	}

	public int getKeyCode() 
	{
		return ivKeyCode;
	}

	public void setKeyCode(int pKeyCode) 
	{
		this.ivKeyCode = pKeyCode;
	}

	public int getScanCode() 
	{
		return ivScanCode;
	}

	public void setScanCode(int pScanCode) 
	{
		this.ivScanCode = pScanCode;
	}

	public int getUniCode()
	{
		return ivUniCode;
	}

	public void setUniCode(int pUniCode)
	{
		this.ivUniCode = pUniCode;
	}

	public int getAction()
	{
		return ivAction;
	}

	public void setAction(int pAction)
	{
		this.ivAction = pAction;
	}

	public boolean isContMode()
	{
		return ivIsContMode;
	}

	public void setContMode(boolean pIsContMode)
	{
		this.ivIsContMode = pIsContMode;
	}

	@Override
	public short getFlag()
	{
		return FLAG_MESSAGE_CLIENT_KEY_PRESS;
	}

	@Override
	protected void onReadTransmissionData(DataInputStream pDataInputStream)
	        throws IOException
	{
		// Reads 23 bytes in a fixed order: a 2-byte short, five 4-byte ints and a 1-byte boolean,
		// matching the binary branch of onWriteTransmissionData field for field.
		ivProtocolVersion 	= pDataInputStream.readShort();
		ivMsgType 			= pDataInputStream.readInt();
		ivAction 			= pDataInputStream.readInt();
		ivKeyCode 			= pDataInputStream.readInt();
		ivScanCode 			= pDataInputStream.readInt();
		ivUniCode 			= pDataInputStream.readInt();
		ivIsContMode 		= pDataInputStream.readBoolean();
	}

	@Override
	protected void onWriteTransmissionData(DataOutputStream pDataOutputStream)
	        throws IOException
	{
	    // When cvToUseMsg is true, the fields go out in the binary layout read above; otherwise a
	    // text form is written.
	    if (cvToUseMsg) {
    		pDataOutputStream.writeShort(ivProtocolVersion);
    		pDataOutputStream.writeInt(ivMsgType);
    		pDataOutputStream.writeInt(ivAction);
    		pDataOutputStream.writeInt(ivKeyCode);
    		pDataOutputStream.writeInt(ivScanCode);
    		pDataOutputStream.writeInt(ivUniCode);
    		pDataOutputStream.writeBoolean(ivIsContMode);
	    } else {
            // Text form, e.g. "MessageType: 1 Action: 0 KeyCode: 65 ScanCode: 30 UniCode: 97
            // ContMode: 1"; the protocol version is left out and ContMode is written as 1 or 0.
            StringBuilder sb = new StringBuilder("MessageType: ").append(ivMsgType).append(" Action: ")
                    .append(ivAction).append(" KeyCode: ").append(ivKeyCode).append(" ScanCode: ")
                    .append(ivScanCode).append(" UniCode: ").append(ivUniCode)
                    .append(" ContMode: ").append(ivIsContMode ? "1" : "0");
            // getBytes uses the platform default charset, and no length is written before these
            // bytes.
            byte[] bytes = sb.toString().getBytes();
            pDataOutputStream.write(bytes);
	    }
	}
}
