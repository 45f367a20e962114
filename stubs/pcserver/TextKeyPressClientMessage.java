package pcserver;

import common.client.interfaces.ClientMessageFlags;
import common.client.messages.ClientMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the PC-server STAND-IN: reads a key press in the text form the app sends by default,
 * "MessageType: .. Action: .. KeyCode: .. ScanCode: .. UniCode: .. ContMode: 0|1". The form has no
 * length, so the body ends with the one digit after "ContMode: ".
 */
public class TextKeyPressClientMessage extends ClientMessage implements ClientMessageFlags {

	private static final String LAST_FIELD = "ContMode: ";

	private String ivText;

	public String getText() {
		return ivText;
	}

	@Override
	public short getFlag() {
		return FLAG_MESSAGE_CLIENT_KEY_PRESS;
	}

	@Override
	protected void onReadTransmissionData(DataInputStream pDataInputStream) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		while (!text.toString("UTF-8").endsWith(LAST_FIELD)) {
			text.write(pDataInputStream.readUnsignedByte());
		}
		text.write(pDataInputStream.readUnsignedByte());
		ivText = text.toString("UTF-8");
	}

	@Override
	protected void onWriteTransmissionData(DataOutputStream pDataOutputStream) throws IOException {
		pDataOutputStream.write(ivText.getBytes("UTF-8"));
	}
}
