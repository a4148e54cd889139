package nlk.dtservice.client;

import java.lang.reflect.Proxy;

import nlk.base.ObjectId;
import nlk.dtservice.DiscussionThread;

/**
 * A client access facility for the Discussion Thread Service
 * running in the local JVM, that is it uses direct access to a local
 * instance of the DiscussionThread service.
 */
public class LocalDTProxy
{

  /**
   * Classes whose interfaces this client implements.
   */
  private static final Class[] interfaceClasses =
    new Class[] {
      DiscussionThread.class
    };
  
  /** Local Class Loader */
  private static final ClassLoader loader =
    interfaceClasses[0].getClassLoader();

  /**
   * Creates a dynamic Discussion Thread proxy to access to a local
   * instance of the Discussion Thread service.
   *
   * @param iAppId Application-id
   * @param iResInfo protected resource information.
   * @param iDTId Discussion Thread service-id 
   * @param iUserId Acting user's id. 
   *
   * @return a proxy
   *
   * @throws Exception if proxy instance cannot created.
   */
  public DiscussionThread getDiscussionThread(ObjectId iAppId, ObjectId iResInfo, String iDTId,
                                              String iUserId)
    throws Exception
  {
    // An invocation handler instance
    LocalServiceInvocationHandler handler =
      new LocalServiceInvocationHandler(iAppId, iResInfo, iDTId, iUserId);
        
    // Create the dynamic proxy
    return
      (DiscussionThread) Proxy.newProxyInstance(loader,
                                                interfaceClasses,
                                                handler);
  }

}
