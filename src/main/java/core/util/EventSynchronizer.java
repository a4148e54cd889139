package core.util;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;

import java.util.Vector;

/**
 * Posts module events and waits for their replies. A reply is an event of one of the expected
 * classes; one whose originating event is set must answer one of the events posted here. A typical
 * use:
 * <pre>
 *   EventSynchronizer sync = new EventSynchronizer(core, module);
 *   sync.addEventToPost(request);
 *   sync.addExpectedReplyEvent(new XxxRepEvt());
 *   sync.setNrExpectedReplies(1);
 *   sync.setTimeout(-1);
 *   sync.go(0L, 17);
 *   XxxRepEvt reply = (XxxRepEvt)sync.getReplyEvent();
 * </pre>
 */
public class EventSynchronizer
{
    private Core _core;
    private Module _module;
    private Vector _toPost = new Vector();
    private Vector _expected = new Vector();
    private Vector _replies = new Vector();
    private int _nrExpected;
    private int _timeout;

    public EventSynchronizer(Core core, Module module)
    {
        _core = core;
        _module = module;
        reset();
    }

    /**
     * Forgets the events to post, the expected replies and the replies received.
     */
    public synchronized void reset()
    {
        _toPost.clear();
        _expected.clear();
        _replies.clear();
        _nrExpected = 1;
        _timeout = -1;
    }

    public synchronized void addEventToPost(ModuleEvt evt)
    {
        _toPost.add(evt);
    }

    /**
     * @param template an instance of a class of reply events
     */
    public synchronized void addExpectedReplyEvent(ModuleEvt template)
    {
        _expected.add(template);
    }

    public synchronized void setNrExpectedReplies(int nr)
    {
        _nrExpected = nr;
    }

    /**
     * @param seconds how long go waits for the replies; -1 waits for ever
     */
    public synchronized void setTimeout(int seconds)
    {
        _timeout = seconds;
    }

    /**
     * Waits delay milliseconds, posts the events and waits for the expected number of replies.
     * Failures of the handlers of the posted events are reported here.
     *
     * @param priority the priority at which the synchronizer takes the replies among their
     *        handlers
     * @throws InvalidParameterXcp if there is nothing to post or no reply class
     * @throws NoReplyEvtXcp if the replies did not all come before the timeout, or handlers of
     *         a posted event failed and the replies are missing
     */
    public void go(long delay, int priority) throws InvalidParameterXcp, NoReplyEvtXcp
    {
        ModuleEvt[] toPost;
        synchronized (this)
        {
            if (_toPost.isEmpty() || _expected.isEmpty())
                throw new InvalidParameterXcp("no event to post or no expected reply");
            toPost = (ModuleEvt[])_toPost.toArray(new ModuleEvt[_toPost.size()]);
            _replies.clear();
        }
        boolean failed = false;
        try
        {
            for (int i = 0; i < _expected.size(); i++)
                _core.registerForModuleEvt(_module, (ModuleEvt)_expected.elementAt(i), this,
                                           "handleReplyEvt", priority);
            if (delay > 0)
                Thread.sleep(delay);
            for (int i = 0; i < toPost.length; i++)
            {
                try
                {
                    _core.postModuleEvt(toPost[i]);
                }
                catch (core.exception.EvtHandlersFailedXcp xcp)
                {
                    xcp.printStackTrace();
                    failed = true;
                }
            }
            long end = System.currentTimeMillis() + _timeout * 1000L;
            synchronized (this)
            {
                while (_replies.size() < _nrExpected)
                {
                    long left = end - System.currentTimeMillis();
                    if (failed)
                        throw new NoReplyEvtXcp(_replies.size() + " of " + _nrExpected +
                                                " replies after handlers of a posted event failed");
                    else if (_timeout < 0)
                        wait();
                    else if (left > 0)
                        wait(left);
                    else
                        throw new NoReplyEvtXcp(_replies.size() + " of " + _nrExpected +
                                                " replies after " + _timeout + " s");
                }
            }
        }
        catch (InterruptedException xcp)
        {
            throw new NoReplyEvtXcp("interrupted while waiting for replies");
        }
        finally
        {
            _core.removeHandler(this);
        }
    }

    /**
     * Called by the Core with each event of an expected class while go runs.
     */
    public synchronized void handleReplyEvt(ModuleEvt evt)
    {
        ModuleEvt origin = evt.getOriginatingEvt();
        if (_replies.size() < _nrExpected && (origin == null || _toPost.contains(origin)))
        {
            _replies.add(evt);
            notifyAll();
        }
    }

    /**
     * Returns the first reply received, or null.
     */
    public synchronized ModuleEvt getReplyEvent()
    {
        return _replies.isEmpty() ? null : (ModuleEvt)_replies.elementAt(0);
    }
}
