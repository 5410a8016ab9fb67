/*
 * Non-blocking TCP connection that exchanges messages framed by a 4-byte big-endian length.
 * connect blocks the caller until the channel connects or the wait ends, then starts run on a new
 * thread, and only that loop reads or writes the channel. Callers queue serialized messages with
 * send and take complete payloads with recv, through synchronized lists shared with the loop. When
 * the loop ends, it closes the channel and sets state 0.
 */
package com.jalvedex.chat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SocketConnection extends Connection implements Runnable {
	private SocketChannel channel;
	private String host;
	private int port;

	// Both lists are shared by the caller's thread and the loop thread.
	private List<byte[]> receivedBuffers = Collections.synchronizedList(new ArrayList<byte[]>());
	private List<ByteBuffer> pendingWrites = Collections.synchronizedList(new ArrayList<ByteBuffer>());

	private Selector selector = null;

	public SocketConnection(Connection.ConnectionListener listener) {
		super(listener);
	}

	protected final void _close() {
		try {
			channel.close();
			channel = null;
		} catch (Exception e) {
			FileUtils.Logger.e(e, "failed to close connection");
		}
	}

	/**
	 * True only with a connected channel; after a timeout or any exception the channel is closed
	 * and false is returned.
	 */
	protected final boolean _connect() {
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false); // Set NON-BLOCK mode;
			channel.connect(new InetSocketAddress(host, port));
			int i = 0;
			// Wait up to 150 * 100 ms for the connection to complete
			while (!channel.finishConnect() && i < 150) {
				Thread.sleep(100);
				i++;
			}
			// After 150 failed polls (about 15 s) an unconnected channel is closed.
			if (!channel.isConnected())
				FileUtils.close(channel);
			return channel.isConnected();
		} catch (Exception e) {
			FileUtils.close(channel);
			return false;
		}
	}

	@Override
	public final void close() {
		if (state == 0)
			return;

		try {
			setState(3);
			_close();
			receivedBuffers.clear(); // Clear received data
			pendingWrites.clear();
			host = null;
		} catch (Exception e) {
		}
	}

	@Override
	public final void connect(String host, int port) {
		// The lists are cleared again here because close returns early, skipping its own clearing,
		// when the state is already 0.
		close();
		receivedBuffers.clear();
		pendingWrites.clear();

		// Prepare host and port for connect
		this.host = host;
		this.port = port;
		setState(1);

		if (_connect()) {
			setState(2);
			new Thread(this).start();
		} else {
			setState(0);
		}
	}

	@Override
	public final byte[] recv() {
		// Yields the oldest complete payload, or null when none is queued or the state is not 2.
		if (state != 2)
			return null;

		byte[] d = null;

		try {
			if (!receivedBuffers.isEmpty())
				d = receivedBuffers.remove(0);
		} catch (Exception e) {
		}

		return d;
	}

	@Override
	public final void run() {
		int readPendingCount = 0;

		startTime = System.currentTimeMillis();
		setState(2);
		ByteBuffer lenBuffer = ByteBuffer.allocate(4);
		ByteBuffer buffer = null;
		int bufferLen = 0;
		lenBuffer.order(ByteOrder.BIG_ENDIAN);

		if (DeviceUtils.isEmulator(AppContext.getInstance().getApplicationContext()))
			System.setProperty("java.net.preferIPv6Addresses", "false");

		try {
			selector = Selector.open();
			SelectionKey key = channel.register(selector, SelectionKey.OP_READ);

			while (true) {
				try {
					if (state != 2)
						break;

					if (!channel.isConnected()) {
						setState(3);
						break;
					}

					// Write interest is requested only while data is queued, so an idle channel
					// does not keep select returning.
					key.interestOps((pendingWrites.isEmpty() ? 0 : SelectionKey.OP_WRITE)
							| SelectionKey.OP_READ);

					selector.select(1000);
					if (!key.isValid()) {
						try {
							key.cancel();
						} catch (Exception e) {
						}
						setState(3);
						continue;
					}
					int keyOps = key.readyOps();

					// Read partial
					readPendingCount++;
					if ((keyOps & SelectionKey.OP_READ) > 0) {
						int readCount;
						if (buffer != null) {
							// Payload buffers start at no more than 4096 bytes and double when
							// full until they reach bufferLen; a 10000-byte message fills 4096,
							// then 8192, then 10000.
							if (!buffer.hasRemaining() && buffer.capacity() < bufferLen) {
								// Grow the message buffer as data arrives
								ByteBuffer grown = ByteBuffer.allocate((int) Math.min(bufferLen,
										buffer.capacity() * 2L));
								buffer.flip();
								grown.put(buffer);
								buffer = grown;
							}
							try {
								readCount = channel.read(buffer);
							} catch (Exception e) {
								readCount = -1;
							}
						} else {
							try {
								readCount = channel.read(lenBuffer);
							} catch (Exception e) {
								readCount = -1;
							}
						}

						if (readCount < 0) {
							setState(3);
							break;
						}
						if (readCount > 0) {
							// A 4-byte big-endian length prefix precedes each message
							if (!lenBuffer.hasRemaining()) {
								lenBuffer.rewind();
								int len = lenBuffer.getInt();
								lenBuffer.rewind();
								if (len < 0) {
									setState(3);
									break;
								}
								bufferLen = len;
								buffer = ByteBuffer.allocate(Math.min(len, 4096));
							}
							// A message is complete only when the buffer holds exactly bufferLen
							// bytes, so the queued array is the whole payload; a length of 0
							// completes at once as an empty array.
							if (buffer != null && !buffer.hasRemaining() && buffer.capacity() == bufferLen) {
								receivedBuffers.add(buffer.array());
								buffer = null;
							}
							readPendingCount = 0;
						}
					}

					// Write partial
					if ((keyOps & SelectionKey.OP_WRITE) > 0) {
						// Only the head buffer is written per pass, and it is removed once fully
						// sent, so a partial write resumes on the next pass and order is kept.
						if (!pendingWrites.isEmpty()) {
							ByteBuffer pending = pendingWrites.get(0);
							try {
								channel.write(pending);
							} catch (Exception e) {
								// The loop stops on its next pass, since the state is then no
								// longer 2.
								setState(3);
							}
							if (!pending.hasRemaining())
								pendingWrites.remove(0);
							readPendingCount = 0;
						}
					}

					// Send msg
					if (readPendingCount >= 60) {
						// After 60 passes in a row with no read or write, this message is queued
						// through send; each pass waits at most a second, so that takes up to
						// about a minute.
						ArrayList<Integer> pingMsg = new ArrayList<Integer>(1);
						pingMsg.add(9999);
						send(pingMsg);
						readPendingCount = 0;
					}
				} catch (Exception e) {
					FileUtils.Logger.e(e, "other error in run of PPYSocketConnection");
					setState(3);
					break;
				}
			}
			key.cancel(); // cancel key before close
			selector.close();
		} catch (Exception e) {
			FileUtils.Logger.e(e, "error in run of PPYSocketConnection");
		}
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
			}
		}
		setState(0);
	}

	@Override
	public final boolean send(Object msg) {
		try {
			if (msg == null) {
				return !pendingWrites.isEmpty();
			}

			byte[] b = FileUtils.dumps(msg);
			ByteBuffer lenBuffer = ByteBuffer.allocate(4);
			lenBuffer.order(ByteOrder.BIG_ENDIAN);
			lenBuffer.putInt(b.length);
			lenBuffer.rewind();
			// The prefix must be queued just before its payload; the loop writes buffers strictly in
			// list order.
			synchronized (pendingWrites) {
				// Locking the list itself works because Collections.synchronizedList guards its
				// methods with that same object, so another sender cannot slip a buffer between a
				// prefix and its payload.
				pendingWrites.add(lenBuffer);
				pendingWrites.add(ByteBuffer.wrap(b));
			}
			// wakeup makes the loop leave select at once and request write interest, instead of
			// waiting out the one-second timeout.
			if (selector != null)
				selector.wakeup();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public final int state() {
		return state;
	}
}
