package edu.cyverix.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/***** Holds an InputStream (and optionally the name of a tempfile) whose
 * 		 bytes get sent to the client.
 * 		 If the instance never gets sent, finalize closes the stream
 * 		 and deletes the tempfile when it is removable.
 * 
 * 	NOTE:  it's really hard to force the finalizer of an object to 
 * 		   run; this is not something you should count on working when
 * 		   there are no more references to a SerializableObject;
 * 		   calls to Runtime.gc, Runtime.runFinalization, and 
 * 		   Runtime.runFinalizersOnExit are not guaranteed to work. 
 */
public class SerializableObject
{
	public SerializableObject(int offset, boolean removable)
	{
		_offset = offset;
		_removable = removable;
	}

	public SerializableObject(int offset, String fileName, boolean removable)
	{
		_offset = offset;
        _filename = fileName;
		_removable = removable;
	}

	public String getFilename()
	{
		return _filename;
	}

	public int getOffset()
	{
		return _offset;
	}

	public InputStream getInputStream() throws IOException
	{
		if ((!_offsetHandled) && (_offset != 0) && (_inputStream != null))
		{
			_inputStream.skip(_offset);
            _offsetHandled = true;
		}

		return _inputStream;
	}


	public void finalize()
	{
		System.out.println("SerializableObject::finalize: ");
		if (_inputStream != null)
		{
            try
            {
                _inputStream.close();
            }
            catch (Exception e)
            {
            }
		}

		if (_removable && _filename != null)
		{
			try
			{
				//*** take care of tempfiles that have not gotten sent to the client
				File temp = new File(_filename);

				if (temp.exists())
				{
					if (!temp.delete())
					{
						System.out.println("SerializableObject::finalize: "
								+ "Unexpected error: failed to delete tempfile "
								+ _filename);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}



	private boolean _offsetHandled = false;
	private boolean _removable = true; 
	public String _filename;
	public int _offset = 0;
	public InputStream _inputStream;

}
