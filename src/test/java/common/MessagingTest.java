/*
 * Tests the messaging code end to end. A ServerConnector is connected over loopback TCP to a
 * ServerSocket in the test, or to PcServer. Server messages are written raw onto the socket, and
 * the handler's record of each decoded message is checked in order. Other tests write messages
 * into byte arrays and read them back, or use the pool directly. Handled messages go to a blocking
 * queue, and terminations are counted and signalled through a latch, so the socket thread and the
 * test thread meet with timeouts rather than fixed waits.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.client.ServerConnector;
import common.client.interfaces.IServerMessageHandler;
import common.client.messages.KeyPressClientMessage;
import common.client.messages.MessageClientMessage;
import common.interfaces.IMessage;
import common.server.interfaces.IServerMessage;
import common.server.interfaces.ServerMessageFlags;
import common.server.messages.ConnectionCloseServerMessage;
import common.server.messages.ConnectionEstablishedServerMessage;
import common.server.messages.ConnectionPingServerMessage;
import common.server.messages.ConnectionRejectedProtocolMissmatchServerMessage;
import common.server.messages.SetPaddleIDServerMessage;
import common.server.messages.UpdateScoreServerMessage;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pcserver.PcServer;

/**
 * Jobs 16 to 18: the messaging library over real loopback sockets and byte streams.
 */
public class MessagingTest implements ServerMessageFlags {

	/**
	 * Filled by the reading thread and drained by next() on the test thread. Each entry is the
	 * message's class name, plus its value if it has one.
	 */
	private final BlockingQueue<String> mHandled = new LinkedBlockingQueue<String>();
	/**
	 * Opened by the first onTerminated(). JUnit makes a new instance for each test method, so
	 * every test starts with a closed latch.
	 */
	private final CountDownLatch mTerminated = new CountDownLatch(1);
	/**
	 * Counts every onTerminated(), so a second call would show even after the latch has opened.
	 */
	private final AtomicInteger mTerminations = new AtomicInteger();

	@After
	public void textFormAgain() {
		// Message.cvToUseMsg is static and one test turns it on; this puts it back so that later
		// tests write the text form.
		Message.cvToUseMsg = false;
	}

	private ServerConnector<SocketConnection> connect(int pPort) throws IOException {
		ServerConnector<SocketConnection> connector = new ServerConnector<SocketConnection>(SocketConnection.create("127.0.0.1", pPort, 3000),
				new ServerConnector.IServerConnectorListener<SocketConnection>() {
					public void onStarted(ServerConnector<SocketConnection> pConnector) {
					}

					public void onTerminated(ServerConnector<SocketConnection> pConnector) {
						mTerminations.incrementAndGet();
						mTerminated.countDown();
					}
				});
		IServerMessageHandler<SocketConnection> handler = new IServerMessageHandler<SocketConnection>() {
			public void onHandleMessage(ServerConnector<SocketConnection> pConnector, IServerMessage pMessage) {
				// Messages without a value, such as close and established, are recorded by class
				// name alone.
				String value = "";
				if (pMessage instanceof ConnectionRejectedProtocolMissmatchServerMessage) {
					value = " " + ((ConnectionRejectedProtocolMissmatchServerMessage) pMessage).getProtocolVersion();
				} else if (pMessage instanceof ConnectionPingServerMessage) {
					value = " " + ((ConnectionPingServerMessage) pMessage).getTimestamp();
				} else if (pMessage instanceof SetPaddleIDServerMessage) {
					value = " " + ((SetPaddleIDServerMessage) pMessage).getPaddleID();
				} else if (pMessage instanceof UpdateScoreServerMessage) {
					value = " " + ((UpdateScoreServerMessage) pMessage).getScore();
				}
				mHandled.add(pMessage.getClass().getSimpleName() + value);
			}
		};
		// FLAG_MESSAGE_SERVER_UPDATE_BALL is not among these, which
		// anUnregisteredFlagEndsTheConnection relies on.
		connector.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_CLOSE, ConnectionCloseServerMessage.class, handler);
		connector.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_ESTABLISHED, ConnectionEstablishedServerMessage.class, handler);
		connector.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_REJECTED_PROTOCOL_MISSMATCH, ConnectionRejectedProtocolMissmatchServerMessage.class, handler);
		connector.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_PING, ConnectionPingServerMessage.class, handler);
		connector.registerServerMessage(FLAG_MESSAGE_SERVER_SET_PADDLEID, SetPaddleIDServerMessage.class, handler);
		connector.registerServerMessage(FLAG_MESSAGE_SERVER_UPDATE_SCORE, UpdateScoreServerMessage.class, handler);
		// Started only after the handlers are registered, so no flag arrives before its class is
		// known.
		connector.getConnection().start();
		return connector;
	}

	private String next() throws InterruptedException {
		// Null after five seconds without a message, which then fails the calling assertEquals.
		return mHandled.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void eachServerMessageReachesItsHandlerInStep() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 takes the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Connects before accept(); the backlog holds the connection until it is accepted.
			connect(server.getLocalPort());
			try (Socket client = server.accept()) {
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				IMessage[] messages = { new ConnectionEstablishedServerMessage(), new ConnectionRejectedProtocolMissmatchServerMessage((short) 3),
						new ConnectionPingServerMessage(1234L), new SetPaddleIDServerMessage(7), new UpdateScoreServerMessage(42),
						new ConnectionPingServerMessage(99L), new ConnectionCloseServerMessage() };
				for (IMessage message : messages) {
					// Written with the messages' own write(), so each goes out as flag then body,
					// as a server would send it.
					message.write(out);
				}
				out.flush();
				// The handler sees messages in the order written, since one thread reads them one
				// after another.
				assertEquals("ConnectionEstablishedServerMessage", next());
				assertEquals("ConnectionRejectedProtocolMissmatchServerMessage 3", next());
				assertEquals("ConnectionPingServerMessage 1234", next());
				assertEquals("SetPaddleIDServerMessage 7", next());
				assertEquals("UpdateScoreServerMessage 42", next());
				// A recycled ping reads its own body again.
				assertEquals("ConnectionPingServerMessage 99", next());
				assertEquals("ConnectionCloseServerMessage", next());
			}
			// The server hung up: the connection ends once.
			assertTrue(mTerminated.await(5, TimeUnit.SECONDS));
			// Gives a second onTerminated() time to arrive before the count is checked, since
			// terminate() lets only the first call through.
			Thread.sleep(100);
			assertEquals(1, mTerminations.get());
		}
	}

	@Test
	public void anUnregisteredFlagEndsTheConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ServerConnector<SocketConnection> connector = connect(server.getLocalPort());
			try (Socket client = server.accept()) {
				// Only the flag is written, because readMessage() throws before any body is
				// needed; run() then closes the socket.
				new DataOutputStream(client.getOutputStream()).writeShort(FLAG_MESSAGE_SERVER_UPDATE_BALL);
				assertTrue(mTerminated.await(5, TimeUnit.SECONDS));
				// isClosed() reports a close made on this side, here through onClose().
				assertTrue(connector.getConnection().getSocket().isClosed());
			}
		}
	}

	@Test
	public void keyPressGoesOutAsTextByDefaultAndAsBinaryWhenAsked() throws Exception {
		// The short passed to the constructor is read back as the protocol version below.
		KeyPressClientMessage key = new KeyPressClientMessage((short) 1);
		key.setMsgType(1);
		key.setAction(1);
		key.setKeyCode(19);
		key.setScanCode(200);
		key.setUniCode(0);
		key.setContMode(true);

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		key.write(new DataOutputStream(text));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(text.toByteArray()));
		assertEquals(KeyPressClientMessage.FLAG_MESSAGE_CLIENT_KEY_PRESS, in.readShort());
		// In the default text form the fields follow the flag as one line of text, with no length
		// field before it, and ContMode true appears as 1.
		assertEquals("MessageType: 1 Action: 1 KeyCode: 19 ScanCode: 200 UniCode: 0 ContMode: 1", new String(in.readAllBytes(), "UTF-8"));

		// Set through the instance but static, so it switches every message until textFormAgain()
		// resets it.
		key.cvToUseMsg = true;
		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		key.write(new DataOutputStream(binary));
		// Two bytes of flag and a body of 23 bytes.
		assertEquals(2 + 23, binary.size());
		in = new DataInputStream(new ByteArrayInputStream(binary.toByteArray()));
		assertEquals(KeyPressClientMessage.FLAG_MESSAGE_CLIENT_KEY_PRESS, in.readShort());
		KeyPressClientMessage back = new KeyPressClientMessage();
		back.read(in);
		assertEquals(1, back.getProtocolVersion());
		assertEquals(1, back.getAction());
		assertEquals(19, back.getKeyCode());
		assertEquals(200, back.getScanCode());
		assertTrue(back.isContMode());
	}

	@Test
	public void textMessageRoundTripsInUtf8() throws Exception {
		MessageClientMessage message = new MessageClientMessage();
		message.setMessage("Grüße ✓");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.write(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(MessageClientMessage.FLAG_MESSAGE_CLIENT_MESSAGE, in.readShort());
		// The body starts with its UTF-8 byte length as an int. "Grüße ✓" has 7 characters but 11
		// bytes, because ü and ß take two each and ✓ takes three.
		assertEquals("Grüße ✓".getBytes("UTF-8").length, in.readInt());
		// ByteArrayInputStream's mark starts at 0, so reset() rewinds to the flag and the message
		// is read again from the beginning.
		in.reset();
		// Skips the flag, as MessageReader does before a message reads its body.
		in.readShort();
		MessageClientMessage back = new MessageClientMessage();
		back.read(in);
		assertEquals("Grüße ✓", back.getMessage());
		assertArrayEquals("Grüße ✓".getBytes("UTF-8"), back.getMsgBytes());
	}

	@Test
	public void clientConnectorOfTheServerStandInReadsClientMessagesAndSendsServerMessages() throws Exception {
		PcServer server = new PcServer(0);
		new Thread(server::run).start();
		try {
			ServerConnector<SocketConnection> connector = connect(server.getPort());
			assertEquals("client connected 127.0.0.1", server.takeLine(5000));
			// On connecting, the server is expected to send ConnectionEstablished and then a ping.
			// The ping's timestamp is not fixed, so it is matched by prefix only.
			assertEquals("ConnectionEstablishedServerMessage", next());
			assertTrue(next().startsWith("ConnectionPingServerMessage "));

			MessageClientMessage text = new MessageClientMessage();
			text.setMessage("hello PC");
			connector.sendClientMessage(text);
			KeyPressClientMessage key = new KeyPressClientMessage((short) 1);
			key.setAction(1);
			key.setKeyCode(29);
			key.setScanCode(30);
			connector.sendClientMessage(key);
			assertEquals("message hello PC", server.takeLine(5000));
			// The key press travels in text form because cvToUseMsg is false here, and fields
			// never set read as 0.
			assertEquals("key MessageType: 0 Action: 1 KeyCode: 29 ScanCode: 30 UniCode: 0 ContMode: 0", server.takeLine(5000));

			// When this is the first call, terminate() closes the socket and calls onTerminated()
			// before it returns. The count checked below is therefore 1.
			connector.terminate();
			assertEquals("client left 127.0.0.1", server.takeLine(5000));
			assertEquals(1, mTerminations.get());
		} finally {
			server.close();
		}
	}

	@Test
	public void poolHandsBackRecycledMessagesByFlag() {
		MessagePool<IMessage> pool = new MessagePool<IMessage>();
		pool.registerMessage((short) 1, KeyPressClientMessage.class);
		// A new instance, made through the no-argument constructor because the deque is empty.
		IMessage first = pool.obtainMessage((short) 1);
		pool.recycleMessage(first);
		// The recycled instance comes back.
		assertSame(first, pool.obtainMessage((short) 1));
		// The deque is empty again, so a fresh instance is made.
		assertTrue(pool.obtainMessage((short) 1) != first);
		// Flag 2 was never registered, so the pool returns null rather than throwing.
		assertEquals(null, pool.obtainMessage((short) 2));
	}
}
