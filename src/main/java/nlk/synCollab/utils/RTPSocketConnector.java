package nlk.synCollab.utils;

import javax.media.protocol.PushSourceStream;
import javax.media.rtp.OutputDataStream;
import javax.media.rtp.RTPConnector;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;

import nlk.synCollab.messages.ControlRTPMessage;
import nlk.synCollab.messages.RTPMessage;

/**
 * Lets an RTPManager carry its RTP and RTCP packets inside a collaboration connection: a data
 * and a control RTPSocket, which send their packets through the helper and read the packets
 * that handleRTPMessage hands them.
 */
public class RTPSocketConnector implements RTPConnector
{
    public RTPSocketConnector(RTPSocketHelper helper)
    {
        _helper = helper;
        _dataSocket = new RTPSocket(RTPSocket.DATA_SOCKET, helper);
        _controlSocket = new RTPSocket(RTPSocket.CONTROL_SOCKET, helper);
    }

    /**
     * An RTP session over this connector, which tells the listener of the streams it receives.
     */
    public RTPManager createRTPManager(ReceiveStreamListener listener)
    {
        RTPManager rtpManager = RTPManager.newInstance();
        rtpManager.addReceiveStreamListener(listener);
        try
        {
            rtpManager.initialize(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rtpManager;
    }

    /**
     * Hands a packet that arrived on the connection to the socket it is for.
     */
    public void handleRTPMessage(RTPMessage message)
    {
        if (message instanceof ControlRTPMessage)
            _controlSocket.handlePacket(message);
        else
            _dataSocket.handlePacket(message);
    }

    public PushSourceStream getDataInputStream()
    {
        return _dataSocket;
    }

    public OutputDataStream getDataOutputStream()
    {
        return _dataSocket;
    }

    public PushSourceStream getControlInputStream()
    {
        return _controlSocket;
    }

    public OutputDataStream getControlOutputStream()
    {
        return _controlSocket;
    }

    public void close()
    {
        _dataSocket.close();
        _controlSocket.close();
    }

    public void setReceiveBufferSize(int size)
    {
    }

    public int getReceiveBufferSize()
    {
        return _helper.getReceiveBufferSize();
    }

    public void setSendBufferSize(int size)
    {
    }

    public int getSendBufferSize()
    {
        return _helper.getSendBufferSize();
    }

    /** The RTP manager's default share of the bandwidth for RTCP. */
    public double getRTCPBandwidthFraction()
    {
        return -1;
    }

    public double getRTCPSenderBandwidthFraction()
    {
        return -1;
    }

    private RTPSocketHelper _helper;
    private RTPSocket _dataSocket;
    private RTPSocket _controlSocket;
}
