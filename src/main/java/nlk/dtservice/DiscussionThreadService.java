/*
 * Runs a discussion-thread service inside the server and answers its requests by calling public
 * methods of a thread implementation through reflection. runService builds a name-to-method table
 * and the managers, and it starts a daily timer. requestService checks an ACL permission that
 * depends on the function name, looks up the thread and invokes the matching method. It puts the
 * result or an exception into a reply event. A posted message is queued for a background thread
 * that mails it right away, and its id may also be added to a tracker that the daily timer task
 * drains into a digest mail.
 */
package nlk.dtservice;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.server.Service;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.notifier.MailSender;
import nlk.dtservice.notifier.MessageTracker;
import nlk.dtservice.notifier.MessageTrackerManager;
import nlk.dtservice.notifier.Notifier;
import nlk.dtservice.utils.NullParameter;
import nlk.dtservice.utils.Utils;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;
import nlk.resio.ServiceRequest;

public class DiscussionThreadService extends Service implements CMapServerListener
{

    /**
     * Starts the per-message notifier thread as soon as the object exists, before runService has
     * set up _dtManager. The guest account is a single entry holding a two-element vector, and
     * checkPermission uses it when a request carries no accounts.
     */
    public DiscussionThreadService()
    {
        _msgNotifier = new PerMessageNotifier();
        _msgNotifier.start();
        _guestAccount = new Vector();
        Vector acc = new Vector();
        acc.add("guest");
        acc.add("guest");
        _guestAccount.add(acc);
    }

    public void projectAclModified(ObjectId oidProject, ObjectId oidAcl)
    { }

    public void resourceRead(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceReaderRequested(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceTokenReleased(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceAdded(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceMoved(ObjectId oidProject, ObjectId oidParentRes, ObjectId oidRes, ObjectId oidTargetParentRes, java.util.Hashtable htAttributes)
    {
        // The tracker is looked up with the second and fourth arguments and false, and the third
        // argument then becomes its project id. Any failure is only printed, so a move never fails
        // because of tracking.
        try
        {
            MessageTracker tracker = _trackerManager.getMessageTracker(
                    oidParentRes, oidTargetParentRes, false);
            if (tracker != null)
            {
                tracker.setProjectId(oidRes);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }

    public void resourceDeleted(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceDeleted(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, boolean bRecursive, java.util.Hashtable htAttributes)
    { }

    public void resourceModified(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceReplaced(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void resourceInfoChanged(ObjectId oidProject, ObjectId oidRes, ObjectId oidParentRes, java.util.Hashtable htAttributes)
    { }

    public void reindexingComplete(ResourceTable resTable)
    { }

    public void rootDirectoryChanged()
    { }

    public void clientCollaborationChanged(boolean bFreeze, ObjectId oidClient, java.util.Hashtable conceptMap)
    { }

    public void clientCollaborationChatSent(ObjectId oidClient, java.util.Hashtable conceptMap)
    { }

    public java.util.Hashtable getAttributes()
    {
        return(null);
    }

    public String getServiceName()
    {
        return (SERVICE_NAME);
    }

    public String getServiceType()
    {
        return(null);
    }

    public void handleRequest(edu.cyverix.io.CommHelper ch, boolean b)
    { }

    /**
     * Returns the static initStatus, which starts true and is set to false only when runService
     * catches an exception, so one failed start is reported on every later call.
     */
    public boolean initService()
    {
        runService(PrivServer.getPrivServer());
        if (getInitStatus()){
            return(true);
        }
        else
        {
            System.err.println("[DISCUSSIONTHREAD] Error: initService failed");
            return(false);
        }
    }

    public boolean okToStopService()
    {
        return(stopService());
    }

    /**
     * Unwraps the ServiceRequestEvt carried by sreq and returns a DTServiceRequestRepEvt under the
     * key "result", or with an exception set. It returns null when the service is not running or
     * when the event is not a DTServiceRequestEvt.
     */
    public java.io.Serializable requestService(ServiceRequest sreq, boolean b)
    {
        ServiceRequestEvt evtReq;
        DTServiceRequestRepEvt evtRep;
        DTServiceRequestEvt dtReq;
        Serializable result = null;
        Object[] paramArray;

        if (!_running)
        {
            return null;
        }
        System.out.println("SERVING REQUEST TO DT SERVICE");
        evtReq = (ServiceRequestEvt) sreq.getServiceParam();
        evtRep = null;

        if (evtReq instanceof DTServiceRequestEvt)
        {
            dtReq = (DTServiceRequestEvt) evtReq;
            evtRep = new DTServiceRequestRepEvt(dtReq);
            // _bypassPermissions is static, so a request that sets it changes permission checking
            // for every later request until another request sets it again; a null value leaves it
            // as it was.
            if(dtReq.canBypassPermissions() != null)
            {
                _bypassPermissions = dtReq.canBypassPermissions().booleanValue();
            }
            DiscussionThread dt;
            try //for addressing Xcps...
            {
                // Creation never invokes the reflected methods. With no "properties" entry, result
                // stays null and the reply carries no "result" key.
                if (dtReq.getServiceFunction().equals(CREATE_SERVICE_FUNCTION))
                {
                    // comprobar permisos de creación
                    checkPermission(sreq, dtReq.getProjectId(), "annotate");
                    DTProperties props = (DTProperties) dtReq.get("properties");
                    if (props != null)
                    {
                        if (_dtManager.createDiscussionThread(dtReq.getProjectId(), dtReq.getResourceInfo(), props) != null)
                        {
                            result = Boolean.TRUE;
                        } else
                        {
                            result = Boolean.FALSE;
                        }
                    }
                } else
                {
                    String serviceFunction = dtReq.getServiceFunction();

                    if (serviceFunction.startsWith(GET_SERVICE_FUNCTION))
                    {
                        // Any other name that starts with "get" is rejected with DTXcp code 6
                        // before a thread is loaded. Allowed getters pass with either "read" or,
                        // if that check throws, "annotate".
                        if (serviceFunction.equals(GET_HEADERS_SERVICE_FUNCTION) || serviceFunction.equals(GET_MESSAGE_SERVICE_FUNCTION) ||
                                serviceFunction.equals(GET_ATTACHMENTS_SERVICE_FUNCTION) || serviceFunction.equals(GET_RESOURCEINFO_SERVICE_FUNCTION) ||
                                serviceFunction.equals(GET_PROPERTIES_SERVICE_FUNCTION) || serviceFunction.equals(GET_PROJECTID_SERVICE_FUNCTION) ||
                                serviceFunction.equals(GET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION) || serviceFunction.equals(GET_USERS_SERVICE_FUNCTION))
                        {
                            try
                            {
                                checkPermission(sreq, dtReq.getProjectId(), "read");
                            } catch (Exception e)
                            {
                                checkPermission(sreq, dtReq.getProjectId(), "annotate");
                            }
                        } else
                        {
                            throw new DTXcp(6);
                        }
                    } else if (serviceFunction.equals(POST_MESSAGE_SERVICE_FUNCTION) ||
                            serviceFunction.equals(ADD_USER_SERVICE_FUNCTION) ||
                            serviceFunction.equals(SET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION))
                    {
                        // The fallback asks for the same "annotate" permission again, so a denial
                        // from the first check can still pass if the second call succeeds.
                        try
                        {
                            checkPermission(sreq, dtReq.getProjectId(), "annotate");

                        } catch (Exception e)
                        {
                            checkPermission(sreq, dtReq.getProjectId(), "annotate");
                        }

                    } else if (serviceFunction.equals(SET_PROPERTIES_SERVICE_FUNCTION))
                    {
                        checkPermission(sreq, dtReq.getProjectId(), "admin");
                    } else if (dtReq.getServiceFunction().equals(REMOVE_SERVICE_FUNCTION))
                    {
                        checkPermission(sreq, dtReq.getProjectId(), "add_modify_delete_resources");
                    } else
                    {
                        System.out.println("DT-SERVICE: WARNING!!! Unchecked operation: " + serviceFunction);
                        throw new DTXcp(6);
                    }

                    // The thread is fetched with the resource id from the request's ResourceInfo,
                    // not with the project id. When no thread is found, result stays null and the
                    // reply is empty.
                    dt = _dtManager.getDiscussionThread(dtReq.getResourceInfo().getResourceId(), dtReq.getResourceInfo());
                    //USING REFLECTION
                    if (dt != null)
                    {
                        // Method.invoke accepts null for a method with no parameters, so an empty
                        // array is turned into null before the call.
                        paramArray = buildParameterArray(evtReq);
                        if ((paramArray != null) && (paramArray.length == 0))
                        {
                            paramArray = null;
                        }
                        System.out.println("DT-> Calling method " + evtReq.getServiceFunction() + "(...)");
                        // The method comes from the table built in runService and is chosen only
                        // by name, so the argument count and types must match the method stored
                        // for that name. A name missing from the table makes get return null, and
                        // the call then ends in the Throwable handler. Exceptions thrown inside
                        // the invoked method arrive wrapped in InvocationTargetException.
                        result = (Serializable) ((Method) _methods.get(evtReq.getServiceFunction())).invoke(dt, paramArray);
                        // For postMessage the invoked method's return value is taken as the new
                        // message id and cast to String.
                        if (dtReq.getServiceFunction().equals(POST_MESSAGE_SERVICE_FUNCTION))
                        {
                            Notifier notifier = (Notifier) dt;
                            String msgId = (String) result;
                            // Queues the message for the notifier thread, so mailing happens
                            // outside this request.
                            _msgNotifier.notifyMessage(dtReq.getResourceInfo().getResourceId(),
                                    dtReq.getResourceInfo(),
                                    msgId);

                            // Digest tracking is best effort: a missing tracker or any exception
                            // just leaves the message out of the daily mail.
                            if (notifier.shouldSendDailyDigest())
                            {
                                try
                                {

                                    MessageTracker tracker = _trackerManager.getMessageTracker(dtReq.getProjectId(), dtReq.getResourceInfo().getResourceId());

                                    if (tracker != null)
                                    {
                                        tracker.addMessageId(msgId);
                                    }
                                } catch (Exception e)
                                {
                                    // ignored: the digest just misses this message
                                }
                            }
                        }
                    }
                }

                if (result != null)
                {
                    evtRep.put("result", result);
                }

            } catch (DTXcp e)
            {
                // Only DTXcp instances thrown directly here, such as code 6 above or ones from the
                // manager calls, reach this handler, because reflected calls wrap theirs in
                // InvocationTargetException.
                System.out.println("DT->Caught DTXcp " + e.getInformation());
                e.printStackTrace();
                ObjectId oidDT = null;
                // For code 3, the reply gets a new DTXcp that carries the existing thread's id,
                // found by name and the thread MIME type in the project, or null if that lookup
                // fails.
                if (e.getCode() == 3)
                {
                    //getting the id of the DT
                    try
                    {
                        oidDT = _privServer.findResourceIdByNameAndMIMEType(
                                dtReq.getProjectId(),
                                dtReq.getResourceInfo().getResourceName(),
                                Utils.DT_MIMETYPE);
                    } catch (ResioXcp e2)
                    {
                        e2.printStackTrace();//nothing to do here!
                    }
                    evtRep.setException(new DTXcp(e.getCode(), oidDT != null ? oidDT.toString() : null));
                } else
                {
                    evtRep.setException(e);//inserting the same error Xcp
                }
            } catch (Throwable e1)
            {
                // Unwraps the reflected call's real exception so the checks below see its actual
                // type.
                if (e1 instanceof InvocationTargetException)
                {
                    e1 = ((InvocationTargetException) e1).getTargetException();
                }
                // Code 55 is forwarded without printing a stack trace; every other ResioXcp is
                // printed first.
                if (e1 instanceof ResioXcp)
                {
                    ResioXcp resioEx = (ResioXcp) e1;
                    if (resioEx.getCode() != 55)
                    {
                        e1.printStackTrace();
                    }
                    evtRep.setException(resioEx);
                } else
                {
                    e1.printStackTrace();
                }

                // Both checks run in turn, so this step makes the last setException call for every
                // throwable. Anything that is not a GenericXcp, a ResioXcp included, ends up
                // wrapped in a new GenericXcp built from its message.
                if (e1 instanceof GenericXcp)
                {
                    System.out.println("GenericXcp: " + e1.getMessage());
                    evtRep.setException((GenericXcp) e1);
                } else
                {
                    System.out.println("Not GenericXcp ... wrapping it up");
                    evtRep.setException(new GenericXcp(e1.getMessage()));
                }
            }

        }

        return(evtRep);
    }

    /**
     * Only ServiceRequest objects are served; any other payload gets null, like a stopped service.
     */
    public java.io.Serializable requestToService(java.io.Serializable sreq, boolean b)
    {
        if (sreq instanceof ServiceRequest)
        {
            return(requestService((ServiceRequest) sreq, b));
        } else
        {
            return(null);
        }
    }

    /**
     * Replaces the daily timer and sets _running again, but it does not rebuild the method table
     * or the managers, so runService must have run before.
     */
    public void restartService()
    {
        if (_timer != null)
        {
            _timer.cancel();
        }
        _timer = new Timer(true);
        // The first delay is the time left until the next multiple of a day since the epoch, that
        // is, the next UTC midnight. At 01:00 UTC the remainder is 3600000, so the first run comes
        // 82800000 ms (23 hours) later and then every 86400000 ms. The Timer(true) thread is a
        // daemon and does not keep the process alive.
        long firstTime = (86400000/*,milliseconds per day*/ - (System.currentTimeMillis() % 86400000));
        _timer.schedule(new PerDayNotifier(), firstTime, 86400000);
        _running = true;
    }

    /**
     * Sets up every shared field that requestService and both notifiers use. It also registers
     * this object as a server listener and as the static local service.
     */
    public void runService(PrivServer privServer)
    {
        try
        {
            System.out.println("STARTING DT SERVICE");
            _privServer = privServer;
            _privServer.addListener(this);
            _localService = this;
            _dtManager = new DiscussionThreadManager(privServer);
            _methods = new HashMap();
            _mailSender = new MailSender(privServer);
            _trackerManager = new MessageTrackerManager(new File(PrivServer.getWorkingDirectory()));
            Class impl;
            // The implementation class is loaded once and cached in a static field, so every later
            // instance reuses it. classForName throws an Error, not an Exception, so a missing
            // class is not caught below and leaves this method.
            if (discussionThreadImplClass == null) {
                discussionThreadImplClass = classForName("nlk.dtservice.DiscussionThreadImpl");
            }
            impl = discussionThreadImplClass;
            // getMethods also returns inherited public methods, such as toString and equals from
            // Object.
            Method[] methods = impl.getMethods();
            for (int i = 0; i < methods.length; i++)
            {
                // The test is equality, not a bit test, so only methods whose modifier set is
                // exactly PUBLIC are registered. Public static, final, synchronized or native
                // methods are left out. For overloaded names the last one seen overwrites the
                // others, in whatever order getMethods returns them.
                if (methods[i].getModifiers() == Modifier.PUBLIC)
                {
                    System.out.println("METHOD: " + methods[i].getName());
                    _methods.put(methods[i].getName(), methods[i]);
                }
            }

            // Cancels a timer left by an earlier run, so two daily tasks never run at once.
            if (_timer != null)
            {
                _timer.cancel();
            }
            _timer = new Timer(true);
            long firstTime = (86400000/*,milliseconds per day*/ - (System.currentTimeMillis() % 86400000));
            _timer.schedule(new PerDayNotifier(), firstTime, 86400000);
            _running = true;

        } catch (Exception e1)
        {

            System.err.println("PROBLEMS RUNNING DT SERVICE");
            e1.printStackTrace();
            // Fields assigned before the failure keep their values, and _running stays as it was.
            initStatus = false;
        }

    }

    /**
     * Clears _running first, so requestService returns null from then on. The timer must not be
     * null here, so this needs an earlier successful runService or restartService.
     */
    public boolean stopService()
    {
        _running = false;
        _timer.cancel();
        _timer = null;
        return(true);
    }
    //Only for bypassing permissions
    private static boolean _bypassPermissions = false;
    static public boolean getInitStatus(){
        return initStatus;
    }
    private static boolean initStatus=true;
    private static final int MILLISECONDS_PER_DAY = 86400000;
    public static final String CREATE_SERVICE_FUNCTION = "create";
    public static final String REMOVE_SERVICE_FUNCTION = "remove";
    public static final String SERVICE_NAME = "DiscussionThreadService";
    public static final String POST_MESSAGE_SERVICE_FUNCTION = "postMessage";
    public static final String GET_PROPERTIES_SERVICE_FUNCTION = "getProperties";
    public static final String SET_PROPERTIES_SERVICE_FUNCTION = "setProperties";
    public static final String GET_HEADERS_SERVICE_FUNCTION = "getHeaders";
    public static final String GET_PROJECTID_SERVICE_FUNCTION = "getProjectId";
    public static final String GET_MESSAGE_SERVICE_FUNCTION = "getMessage";
    public static final String GET_ATTACHMENTS_SERVICE_FUNCTION = "getAttachments";
    public static final String GET_RESOURCEINFO_SERVICE_FUNCTION = "getResourceInfo";
    public static final String GET_SERVICE_FUNCTION = "get"; //FOR startsWith
    public static final String ADD_USER_SERVICE_FUNCTION = "addUser";
    public static final String GET_USERS_SERVICE_FUNCTION = "getUsers";
    public static final String SET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION = "setUserEMailNotification";
    public static final String GET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION = "getUserEmailNotification";
    //lookup table...
    protected HashMap _methods;
    protected boolean _running;
    protected DiscussionThreadManager _dtManager;
    protected MessageTrackerManager _trackerManager;
    protected PrivServer _privServer;
    protected Timer _timer;
    protected MailSender _mailSender;
    protected Vector _guestAccount; // guest

    /**
     * Runs once a day on the timer thread and mails a digest per tracker. The digest is built from
     * the message ids collected in requestService since the last run.
     */
    protected class PerDayNotifier extends TimerTask
    {

        public PerDayNotifier()
        {
            System.out.println("NOTIFIER CREATED");
        }

        public void run()
        {
            //preguntar por todas las discussion threads...
            try
            {
                MessageTracker tracker = null;
                DiscussionThread dt = null;
                StringBuffer messages = null;

                // The iterator yields tracker keys as strings, and each key is resolved back to a
                // tracker.
                Iterator iterator = _trackerManager.
                        getMessageTrackers();
                ObjectId dtId, projectId;
                ResourceInfo dtResInfo;
                String msgId;
                Notifier notifier;
                DTMessage message;
                while (iterator.hasNext())
                {
                    // Each tracker is handled inside its own try, so one failing thread does not
                    // stop the digests of the others. All failures are silently dropped.
                    try
                    {
                        tracker = _trackerManager.getMessageTracker((String) iterator.next());
                        if (tracker != null)
                        {
                            projectId = tracker.getProjectId();
                            dtId = tracker.getDiscussionThreadId();

                            dtResInfo = _privServer.getResourceInfo(projectId, dtId);
                            // Here the thread is fetched with the tracker's project id, while
                            // requestService passes the resource id.
                            dt = _dtManager.getDiscussionThread(projectId, dtResInfo);

                            messages = new StringBuffer();
                            // Concatenates the toString form of each message the thread still
                            // returns. Null ids and missing messages are skipped.
                            while (tracker.hasMoreMessageIds())
                            {
                                msgId = tracker.nextMessageId();
                                if (msgId != null)
                                {
                                    message = dt.getMessage(msgId, Boolean.FALSE);
                                    if (message != null)
                                    {
                                        messages.append(message.toString());
                                    }
                                }
                            }
                            // Frees the tracker after its ids are read. If reading a message
                            // throws first, this step is skipped for that tracker.
                            tracker.free();
                            if (messages.length() > 0)
                            {
                                notifier = (Notifier) dt;
                                // A digest goes out only when at least one message was found, and
                                // it is sent with level argument 2.
                                notifier.sendMessage(
                                        "Daily Digest for DT: " + dtResInfo.getResourceName(), messages.
                                        toString(), _mailSender, 2);
                            }
                        }
                    } catch (ResioXcp e)
                    {
                    } catch (DTXcp e)
                    {
                    } catch (Exception e)
                    {
                    }

                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Single consumer thread that mails one notice per posted message. notifyMessage adds to the
     * Vector and run takes from it, and both synchronize on that Vector's monitor.
     */
    protected class PerMessageNotifier extends Thread
    {

        public PerMessageNotifier()
        {
            _msgsToNotify = new Vector();
        }

        /**
         * Called from request threads. It adds the entry and wakes the waiting consumer, without
         * blocking on any mail sending.
         */
        public void notifyMessage(ObjectId projectId, ResourceInfo dtResInfo, String msgId)
        {
            MessageToNotify msg = new MessageToNotify();
            msg._projectId = projectId;
            msg._dtResInfo = dtResInfo;
            msg._msgId = msgId;
            synchronized (_msgsToNotify)
            {
                _msgsToNotify.add(msg);
                _msgsToNotify.notify();
            }
        }

        /**
         * Takes entries in FIFO order and loops until the thread's interrupt flag is set. Sending
         * happens outside the lock, so producers are not blocked while mail is sent.
         */
        public void run()
        {
            MessageToNotify msg;
            while (!this.isInterrupted())
            {
                msg = null;
                try
                {
                    synchronized (_msgsToNotify)
                    {
                        // Waiting inside a loop makes a spurious wakeup check the queue again
                        // instead of removing from an empty Vector.
                        while (_msgsToNotify.isEmpty())
                        {
                            _msgsToNotify.wait();
                        }
                        // Removing index 0 gives the oldest entry, so notices go out in posting
                        // order.
                        msg = (MessageToNotify) _msgsToNotify.
                                remove(0);
                    }
                } catch (InterruptedException ex)
                {
                    System.out.println(
                            "DiscussionThreadService: Per Message Notifier thread has been interrupted");
                }
                if (msg != null)
                {
                    // Entries with any null field are dropped without notice.
                    if (msg._projectId != null && msg._dtResInfo != null && msg._msgId != null)
                    {
                        DiscussionThread dt;
                        try
                        {
                            dt = _dtManager.getDiscussionThread(msg._projectId, msg._dtResInfo);
                            if (dt != null)
                            {
                                Notifier notifier = (Notifier) dt;

                                try
                                {
                                    // If the message is no longer found, the null toString call
                                    // throws, and the catch below prints the failure. The notice
                                    // is sent with level argument 1.
                                    DTMessage message = dt.getMessage(msg._msgId, Boolean.FALSE);
                                    notifier.sendMessage("New Message arrived to DT: " +
                                            msg._dtResInfo.getResourceName(), message.toString(), _mailSender, 1);
                                } catch (Exception e)
                                {
                                    System.out.println(
                                            "DiscussionThreadService: EXCEPTION WHEN TRYING TO NOTIFY ");
                                    e.printStackTrace();
                                    //exception when trying to notify...
                                    //does not do anything...
                                }
                            }
                        } catch (DTXcp ex)
                        {
                            //exception when thrying to get discussion thread
                            System.out.println(
                                    "DiscussionThreadService: EXCEPTION GETTING DT");
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        protected class MessageToNotify
        {

            ObjectId _projectId;
            ResourceInfo _dtResInfo;
            String _msgId;
        }
        protected Vector _msgsToNotify;
    }
    protected PerMessageNotifier _msgNotifier;
    public static final String IMAPD_WIN = "imapd.exe";
    public static final String IMAPD = "imapd";

    /**
     * Collects positional arguments stored under the keys "0", "1", and so on, and stops at the
     * first missing key. NullParameter stands in for a null argument so it does not end the scan.
     * For example, {"0":"abc", "1":NullParameter, "2":TRUE} gives ["abc", null, TRUE], while keys
     * "0" and "2" with no "1" give just ["abc"].
     */
    private Object[] buildParameterArray(ServiceRequestEvt evtReq)
    {
        Vector parameters = new Vector();
        Object parameter;
        int i = 0;

        while ((parameter = evtReq.get(Integer.toString(i))) != null)
        {
            if (parameter instanceof NullParameter)
            {
                parameter = null;
            }
            parameters.addElement(parameter);
            i++;
        }

        return(parameters.toArray());
    }

    /**
     * Returns normally when access is granted; a denial comes back as the ACL manager's exception,
     * and requestService relies on that to stop the request.
     */
    private void checkPermission(ServiceRequest req, ObjectId projectId, String perm)
            throws ResioXcp
    {
        System.out.println("DT->checkPermission()");

        // A bypass set by any earlier request skips the ACL check entirely.
        if (_bypassPermissions == true)
        {
            System.out.println("DT->Bypass Permissions");
            return;
        }

        System.out.println("DT->Checking Permissions");
        Vector accountsList = req.getAccountsList();
        // Requests without an account list are checked as the single guest account.
        if (accountsList == null)
        {
            accountsList = _guestAccount;
        }

        NewCmapACLManager.checkPermission(accountsList, perm, projectId);
    }

    // the service running in this process, which LocalDTProxy calls
    private static DiscussionThreadService _localService;

    /**
     * Returns null until runService has run in this process; a later runService replaces it with
     * that instance.
     */
    public static DiscussionThreadService getLocalService() {
        return _localService;
    }

    // cached implementation class whose public methods are invoked by reflection
    static Class discussionThreadImplClass;

    /**
     * Turns a checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so callers need no checked handler.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
                    initCause(e);
        }
    }
}
