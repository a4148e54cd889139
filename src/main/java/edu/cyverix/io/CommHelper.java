package edu.cyverix.io;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * One end of a conversation over a socket: lines (UTF strings) and serialized objects travel on
 * one pair of object streams. Both ends create their output stream first, so that setting up the
 * two streams can't wait on each other.
 * <P>
 * Nothing is read ahead of what a call asks for, so after a line or an object has been received
 * the socket's own streams may carry raw bytes, and a new CommHelper may be set up on the same
 * socket once the other end does the same.
 */
public class CommHelper
{
	public CommHelper()
	{
	}

	/**
	 * Sets up the object streams on an open socket.
	 */
	public void initSocket(Socket socket) throws CommException
	{
		if (socket == null)
			throw new NullPointerException("socket");

		_socket = socket;

		try
		{
			_objectOutputStream = new ObjectOutputStream(socket.getOutputStream());
			_objectOutputStream.flush();
			_objectInputStream = new ObjectInputStream(socket.getInputStream());
		}
		catch (Exception e)
		{
			throw new CommException("Could not set up the streams of the socket", e);
		}
	}

	/**
	 * Same as initSocket.
	 */
	public void init(Socket socket) throws CommException
	{
		initSocket(socket);
	}

	public void sendLine(String line) throws CommException
	{
		try
		{
			_objectOutputStream.writeUTF(line);
			_objectOutputStream.flush();
		}
		catch (Exception e)
		{
			throw new CommException("Could not send line", e);
		}
	}

	public String receiveLine() throws CommException
	{
		try
		{
			return _objectInputStream.readUTF();
		}
		catch (Exception e)
		{
			throw new CommException("Could not receive line", e);
		}
	}

	/**
	 * Sends an object. The stream is reset before each object, so a changed object that is sent
	 * again travels with its new state, and nothing trails the object on the socket. Threads that
	 * send on one connection take turns.
	 */
	public synchronized void sendObject(Object object) throws CommException
	{
		try
		{
			_objectOutputStream.reset();
			_objectOutputStream.writeObject(object);
			_objectOutputStream.flush();
		}
		catch (Exception e)
		{
			throw new CommException("Could not send object", e);
		}
	}

	public Object receiveObject() throws CommException
	{
		try
		{
			return _objectInputStream.readObject();
		}
		catch (Exception e)
		{
			throw new CommException("Could not receive object", e);
		}
	}

	/**
	 * Closes the socket, and with it both streams. Errors are ignored.
	 */
	public void closeConnection()
	{
		try
		{
			if (_socket != null)
				_socket.close();
		}
		catch (Exception e)
		{
		}
	}

	public Socket getSocket()
	{
		return _socket;
	}


	public ObjectOutputStream _objectOutputStream;
	private ObjectInputStream _objectInputStream;
	private Socket _socket;
}
