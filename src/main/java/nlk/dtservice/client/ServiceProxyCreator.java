package nlk.dtservice.client;

import core.base.Core;
import core.base.Module;

import java.lang.reflect.Proxy;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThread;

/**
 * A client access facility for the Discussion Thread Service.
 * This class provides methods for creating a 
 * dynamic proxy instance that allows a client to use the 
 * <code>DiscussionThread</code> interface to access
 * the service remotely.
 */
public class ServiceProxyCreator
{
  /**
   * Classes whose interfaces this client implements.
   */
  private static final Class[] interfaceClasses =
    new Class[] {
      DiscussionThread.class
    };
  
  /** Class Loader for creating the Discussion Thread proxy class */
  public static final ClassLoader _loader =
    interfaceClasses[0].getClassLoader();

  /**
   * This constructor of this class should not be used directly
   */
  protected ServiceProxyCreator()
  {}

  /**
   * Creates a dynamic Discussion Thread proxy for non-local
   * client access.  The instance of this class returned by this
   * method has methods that forward method calls to rproc with the
   * exact same parameter lists as the original method calls.
   *
   * @param iAppId -- Application-id
   * @param iRemoteServiceMid -- Service's module-id
   * @param iResInfo -- Protected Resource information.
   * @param iUserId -- Acting user's id.
   * @param iLocalName -- local host name
   * @param iRProcFacility -- proxy-based RPC facility
   * @param iCoreProxy -- core proxy 
   * @param iIsSystem -- true if this proxy should be used in a
   * system login.
   *
   * @return a proxy
   *
   * @see DiscussionThread
   */
  public static DiscussionThread createProxy(ObjectId iAppId, ObjectId iRemoteServiceMid,
                                             ResourceInfo iResInfo, String iUserId,
                                             String iLocalName,
                                             Module iRProcFacility, Core iCoreProxy,
                                             boolean iIsSystem)
    throws Exception
  {
    // An invocation handler instance
    ServiceInvocationHandler handler =
      new ServiceInvocationHandler(iAppId, iRemoteServiceMid, iResInfo, iUserId,
                                   iLocalName, iRProcFacility,
                                   iCoreProxy, iIsSystem);
        
    // Create the dynamic proxy
    return (DiscussionThread) Proxy.newProxyInstance(_loader, interfaceClasses,
                                                     handler);
  }

}
