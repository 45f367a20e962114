/*
 * Mutable holder for one key event's values. The two KeyPressClientMessage senders copy some of
 * these fields into an outgoing message. The class has only accessors and no behaviour of its own.
 */
package gsm.android.apps.messageandroidclient;

class KeyMessage {

	/**
	 * Defaults to 1 in the short constructor; it is copied as is into the outgoing message type.
	 */
	private int ivMsgType;
	/**
	 * Not copied by either sendClientKeyMessage, so it stays on the client side.
	 */
	private int ivBtnID;
	private int ivKeyCode;
	private int ivScanCode;
	private int ivUnicodeChar;
	private int ivAction;
	/**
	 * Also not copied into KeyPressClientMessage when sending.
	 */
	private boolean ivIsDirectKey;
	private boolean ivIsContMode;
	/**
	 * Public and with no accessor; the constructor clears it to false.
	 */
	public boolean ivIsAfterUP;

	/**
	 * Convenience form: message type 1, button ID -1, and key code, scan code and action all 0.
	 */
	public KeyMessage(boolean pIsDirectKey) {
		this(1, -1, 0, 0, 0, pIsDirectKey);
	}

	public KeyMessage(int pMsgType, int pBtnID, int pKeyCode, int pScanCode,
			int pAction, boolean pIsDirectKey) {
		this.ivMsgType = pMsgType;
		this.ivBtnID = pBtnID;
		this.ivKeyCode = pKeyCode;
		this.ivScanCode = pScanCode;
		// No constructor takes this value; it starts at 0 and changes only through setUnicodeChar.
		this.ivUnicodeChar = 0;
		this.ivAction = pAction;
		this.ivIsDirectKey = pIsDirectKey;
		// Continuous mode always starts off and changes only through setContMode.
		this.ivIsContMode = false;
		this.ivIsAfterUP = false;
	}

	public int getMsgType() {
		return this.ivMsgType;
	}

	public void setMsgType(int pMsgType) {
		this.ivMsgType = pMsgType;
	}

	public int getBtnID() {
		return this.ivBtnID;
	}

	public void setBtnID(int pBtnID) {
		this.ivBtnID = pBtnID;
	}

	public int getKeyCode() {
		return this.ivKeyCode;
	}

	public void setKeyCode(int pKeyCode) {
		this.ivKeyCode = pKeyCode;
	}

	public int getScanCode() {
		return this.ivScanCode;
	}

	public void setScanCode(int pScanCode) {
		this.ivScanCode = pScanCode;
	}

	public int getUnicodeChar() {
		return this.ivUnicodeChar;
	}

	public void setUnicodeChar(int pUnicodeChar) {
		this.ivUnicodeChar = pUnicodeChar;
	}

	public int getAction() {
		return this.ivAction;
	}

	public void setAction(int pAction) {
		this.ivAction = pAction;
	}

	public boolean isDirectKey() {
		return this.ivIsDirectKey;
	}

	public void setDirectKey(boolean pIsDirectKey) {
		this.ivIsDirectKey = pIsDirectKey;
	}

	public boolean isContMode() {
		return this.ivIsContMode;
	}

	public void setContMode(boolean pIsContMode) {
		this.ivIsContMode = pIsContMode;
	}

}
