package nlk.synCollab.utils;

import java.io.IOException;
import java.util.Vector;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushSourceStream;
import javax.media.protocol.SourceTransferHandler;
import javax.media.rtp.OutputDataStream;

import nlk.synCollab.messages.ControlRTPMessage;
import nlk.synCollab.messages.DataRTPMessage;
import nlk.synCollab.messages.RTPMessage;

public class RTPSocket extends Thread implements PushSourceStream, OutputDataStream {
	private int _socketType;
	private RTPSocketHelper _helper;
	private SourceTransferHandler _transferHandler;
		
	public RTPSocket(int socketType, RTPSocketHelper helper) {
		_socketType = socketType;
		_helper = helper;
	}
	
	public synchronized void start() {
		// The thread starts at most once, and only after a transfer handler is set.
		// setTransferHandler calls this, so the first handler starts it.
		if (!isAlive() && _transferHandler != null) {
			super.start();
		}
	}
	
	/**
	 * Hands queued data to the transfer handler as it becomes available.
	 */
	public void run() {
		// wait for data to become available
		while (_runThread) {
			synchronized (this) {
				// _dataAvailable counts queued packets. Waiting ends when a packet arrives or
				// stopThread clears _runThread.
				while (_dataAvailable == 0 && _runThread) {
					try {
						wait();
					} catch (InterruptedException e) {}
				}
			}
			// we now have data
			if (_runThread) {
				// Called outside the monitor, so handlePacket can keep queueing while the handler
				// reads.
				_transferHandler.transferData(this);
			}
		}
	}
	
	/**
	 * Handles the push information. Pushes data onto the queue for processing.
	 */
	public synchronized void handlePacket(RTPMessage rd) {
		_bufferQueue.addElement(rd.getData());

		_dataAvailable++;
		// notify the task that it has data ready
		notify();
	}
	
	/**
	 * Implementation of JMF's PushSourceStream.
	 */
	public int read(byte[] b, int off, int len) {
		byte[] data;
		
		// get data to be read
		synchronized (this) {
			// Each read takes the oldest queued packet and consumes it whole. A packet must be
			// queued when read is called.
			data = ((byte[]) _bufferQueue.remove(0));
			
			--_dataAvailable;
		}
		
		// Copies the packet into b starting at off, up to len bytes. The rest of the packet is
		// discarded: a 3000-byte packet read with len 2048 returns 2048.
		int length = 0;
		while (length < len && length < data.length) {
			 b[off + length] = data[length];
			 ++length;
		}
		
		return length;
	}
	
	/**
	 * Implementation of JMF's OutputDataStream interface.
	 */
	public int write(byte[] b, int off, int len) {
		try {
			RTPMessage rd;
			
			byte[] data = new byte[len];
			System.arraycopy(b, off, data, 0, len);
			if (_socketType == DATA_SOCKET) {
				rd = new DataRTPMessage(_helper.getCmapResId(), data);
			} else {
				rd = new ControlRTPMessage(_helper.getCmapResId(), data);
			}
			_helper.sendMultimediaMessage(rd);
		} catch (Exception e) {
			// no one to catch it.
		}
		// Always reports all len bytes as written, even when sending failed.
		return len;
	}
	
	public void close() {
		stopThread();
	}
	
	public synchronized void stopThread() {
		_runThread = false;
		// interrupt the task
		notify();
	}
	
	public synchronized void setTransferHandler(SourceTransferHandler th) {
		_transferHandler = th;
		this.start();
	}

	/**
	 * Implementation of JMF's PushSourceStream.
	 */
	public boolean endOfStream() {
		// The stream never reports an end.
		return false;
	}

	public void setReceiveBufferSize(int receiveBufferSize) throws IOException {
		System.out.println("setting receive buffer size RTPSocket=" + receiveBufferSize);
	}

	public void setSendBufferSize(int sendBufferSize) throws IOException {
		System.out.println("setting send buffer size RTPSocket=" + sendBufferSize);
	}

	public int getReceiveBufferSize() {
		try {
			System.out.println("getting receive buffer size");
			return _helper.getReceiveBufferSize();
		} catch(Exception e) {
			// -1 stands for a size the helper could not supply.
			return -1;
		}
	}

	public int getSendBufferSize() {
		try {
			System.out.println("getting send buffer size");
			return _helper.getSendBufferSize();
		} catch(Exception e) {
			return -1;
		}
	}

	public int getMinimumTransferSize() {
		return 2048;
	}

	public ContentDescriptor getContentDescriptor() {
		return null;
	}

	public long getContentLength() {
		return javax.media.protocol.SourceStream.LENGTH_UNKNOWN;
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Object getControl(String s) {
		return null;
	}
	
	private Vector _bufferQueue = new Vector();
	private boolean _runThread = true;
	private int _dataAvailable = 0;

	public static final int DATA_SOCKET = 1;
	public static final int CONTROL_SOCKET = 2;
}
