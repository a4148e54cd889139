/*
 * Combines audio buffers from several named sources into one stream of samples and appends the
 * result to the ByteQueue of a ByteQueueStream. addReadyBuffer queues each buffer per source and
 * records which sources have delivered. Once every registered source has delivered, one buffer
 * from each is taken under a lock and mixed on a new thread. That thread keeps mixing while
 * further full rounds are ready, then lowers the count of running mixers, and that count limits
 * how many threads are started.
 */
package nlk.synCollab.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.Buffer;

import nlk.synCollab.utils.CollaborationUtils;

/**
 * Mixes audio streams from multiple collaborators. This works as self-contained
 * unit.
 */
public class AudioMixer
{
    ////////////////////////////////////////////////////////////////////////////
    // AudioMixer::AudioMixer  - Constructor
    //
	public AudioMixer(String cname, ByteQueueDataSource byteQueueDataSource,
            Vector audioSources)
    {
	    System.out.println("AudioMixer::AudioMixer: creating new mixer " +
	            "for " + cname);
        if (cname == null)
            throw new NullPointerException("cname");
        
        this._cname = cname;
        // Mixed output goes to the queue owned by the data source's ByteQueueStream.
        this._byteQueue = byteQueueDataSource.getByteQueueStream().getByteQueue();

		this._readyBuffers = new Hashtable();

		// Each named source starts with an empty buffer queue.
		for (int i = 0; i < audioSources.size(); i++)
		    this.addSourceStream((String)audioSources.elementAt(i));
    }
	
	////////////////////////////////////////////////////////////////////////////
    // AudioMixer::addSourceStream
    //
    public void addSourceStream (String cName)
    {
        // Re-adding an existing name replaces its queue and drops any buffers waiting in it.
        this._readyBuffers.put(cName, new Vector());
    }

    ////////////////////////////////////////////////////////////////////////////
    // AudioMixer::removeSourceStream
    //
    public void removeSourceStream (String cName)
    {
        // Removing a source lowers the number of sources a round waits for.
        this._readyBuffers.remove(cName);
    }

    ////////////////////////////////////////////////////////////////////////////
    // AudioMixer::addReadyBuffer
    //
    public void addReadyBuffer(String cName, Buffer audioBuffer)
    {
        // cName must be registered, since its queue is looked up and used directly.
        Vector buffersToMix = new Vector();
        boolean shouldMixBuffers = false;
        synchronized(_mixInProgressLock)
        {
            ((Vector)this._readyBuffers.get(cName)).addElement(audioBuffer);
            // Keyed by name, so several buffers from one source count once. With three sources, if
            // A delivers twice and then B and C deliver once each, the round mixes A's first
            // buffer with those of B and C and keeps A's second for the next round.
            this._readyStreams.put (cName, cName);
            if (this.shouldMixBuffers())
            {
                shouldMixBuffers = true;
                this._numMixesInProgress++;

                buffersToMix = this.retrieveReadyBuffers();

                this._readyStreams.clear();
            }
        }

        // The thread is started outside the lock, so the caller does not wait for the mix.
        if (shouldMixBuffers)
            new Thread(new BufferMixerRunnable(buffersToMix)).start();
    }

    ////////////////////////////////////////////////////////////////////////////
    // AudioMixer::getCName
    //
    public String getCName()
    {
        return this._cname;
    }
    
    private class BufferMixerRunnable implements Runnable
    {
        private Vector _buffersToMix;
        
        public BufferMixerRunnable (Vector buffersToMix)
        {
            this._buffersToMix = buffersToMix;
        }

        public void run()
        {
            boolean repeat = false;
            do
            {
                Vector mixedBuffer = mixBuffers (this._buffersToMix);
                _byteQueue.append(mixedBuffer);

                // Checking for and taking the next round under the lock keeps addReadyBuffer from
                // starting a second thread for the same buffers.
                synchronized(_mixInProgressLock)
                {
                    if (shouldMixBuffers())
                    {
                        repeat = true;
                        this._buffersToMix = retrieveReadyBuffers();
                        _readyStreams.clear();
                    }
                    else
                    {
                        repeat = false;
                        // Only the thread that finds no further round lowers the count, which
                        // balances the increment in addReadyBuffer.
                        _numMixesInProgress--;
                    }
                }
            }
            while (repeat);
        }
    }

    private boolean shouldMixBuffers()
    {
        // This is true when every registered stream has delivered since the last mix and at
        // most three mixers are already running.
        if ((this._readyStreams.size() == this._readyBuffers.size()) &&
                (this._numMixesInProgress <= 3)) // Don't overload buffer mixers
            return true;
        else
            return false;
    }

    private Vector retrieveReadyBuffers()
    {
        Vector readyVector = new Vector();
        // Takes the oldest buffer of each source; a source whose queue is empty contributes
        // nothing.
        Enumeration readyBuffers = this._readyBuffers.elements();
        synchronized(_mixInProgressLock)
        {
            while (readyBuffers.hasMoreElements())
            {
                Vector streamBuffers = (Vector)readyBuffers.nextElement();
                if (streamBuffers.size() > 0)
                    readyVector.addElement((Buffer)streamBuffers.remove(0));
            }
        }
        return readyVector;
    }

    private Vector mixBuffers (Vector readyBuffers)
    {
        try
        {
            Vector shorts = new Vector();
            int shortLength = 0;
            
            for (int i = 0; i < readyBuffers.size(); i++)
            {
                byte[] buf = (byte[]) ((Buffer) readyBuffers.elementAt(i)).getData();
                
                // The bytes are read as 16-bit samples, with each pair passed to byteArrayToShort
                // in reversed order.
                short[] convert = new short[(int)Math.ceil(buf.length/2.0)];
                
                for (int j = 0; j < convert.length; j++)
                {
                    byte[] shortbyte = new byte[2];
                    shortbyte[0] = buf[j*2 + 1];
                    shortbyte[1] = buf[j*2];
                    
                    convert[j] = CollaborationUtils.byteArrayToShort(shortbyte);
                }
                shorts.add(convert);
                if (convert.length > shortLength)
                    shortLength = convert.length;
            }
            
            // results holds the per-sample sums as ints, so adding 16-bit values does not wrap;
            // numSources counts how many inputs reached each sample, because shorter buffers stop
            // early.
            int[] results = new int[shortLength];
            short[] numSources = new short[shortLength];
            for (int i = 0; i < shorts.size(); i++)
            {
                short[] shortPart = (short[]) shorts.elementAt(i);
                for (int j = 0; j < shortLength; j++)
                {
                    if (j < shortPart.length)
                    {
                        if (i == 0) // Set first value
                            results[j] = shortPart[j];
                        else // add to previous sum of values
                            results[j] += shortPart[j];
                        numSources[j]++;
                    }
                }
            }
            
            // Check for 16 bit overflow
            short[] temp = new short[shortLength];
            for (int i = 0; i < shortLength; i++)
            {
                // Sums that fit in 16 bits are kept as they are, and only out-of-range sums are
                // divided by their source count: 20000 + 20000 = 40000 becomes 20000, while 10000
                // + 5000 stays 15000.
                if (results[i] > Short.MAX_VALUE || results[i] < Short.MIN_VALUE)
                {
                    // average out
                    temp[i] = (short) (results[i] / numSources[i]);
                }
                else
                    temp[i] = (short) results[i];
            }

            // The result is a Vector of Byte objects, two per sample, in the form appended to the
            // ByteQueue.
            Vector mixedBuf = new Vector(temp.length * 2);
            for (int i = 0; i < temp.length; i++)
            {
                byte[] result = CollaborationUtils.shortToByteArray(temp[i]);
                // The bytes are written back in the same swapped order used when reading them
                // above.
                mixedBuf.add(new Byte(result[1]));
                mixedBuf.add(new Byte(result[0]));
            }
            
            return mixedBuf;
        }
        catch (Exception e)
        {
            // On any failure the stack trace is printed and null goes back to the mixing thread.
            e.printStackTrace();
            return null;
        }
    }

    private String _cname;
    
    private ByteQueue _byteQueue;
    
    /**
     * Maps each source name to its Vector of waiting Buffers; its size is the number of sources a
     * round waits for.
     */
    private Hashtable _readyBuffers;
    
    /**
     * Names of the sources that delivered since the last round; cleared whenever a round is taken.
     */
    private Hashtable _readyStreams = new Hashtable();

    /**
     * Incremented for each mixing thread started and decremented when that thread ends.
     */
    private int _numMixesInProgress = 0;
    
    /**
     * A string literal is interned, so every AudioMixer instance synchronizes on this same object.
     */
    private String _mixInProgressLock = "mix_in_progress_lock";
}
