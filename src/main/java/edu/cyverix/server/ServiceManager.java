/*
 * Keeps three tables of Service objects keyed by service name: running, stopped and failed.
 * loadServices reads only the entry names of a zip file. It loads each class whose name ends in
 * "Service" with Class.forName, creates those whose direct superclass is Service, initializes
 * each, and files it as running or failed. Requests are routed by name only to running services,
 * and failures come back as ServiceXcp values instead of being thrown. stopService and
 * startService move services between the running and stopped tables, while subclasses decide
 * through isRepeatableRequest which requests keep a connection open.
 */
package edu.cyverix.server;

import edu.cyverix.server.exception.ServiceXcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Contains meta-data about the services and code to locate, control, and execute
 * the services.
 * 
 *  This class should provide the infrastructure needed to perform these tasks.
 * 		Other classes specific to the implementing product should extend the
 * 		ServiceManager and add meta-data and any other additional functionality
 * 		required.
 */

public abstract class ServiceManager
{
    /**
     * Only services in this table receive requests or are returned by getService.
     */
    Hashtable _services = new Hashtable();
    Hashtable _stoppedServices = new Hashtable();
    /**
     * Services whose initialization returned false or threw; neither startService nor a later load
     * brings them back.
     */
    Hashtable _failedServices = new Hashtable();

	
	// Loads, starts and stations all the services found in the zip file.

	public void loadServices(Object loadedServicesWrapper, String zipFile)
    {
		String outLabel = "loadServices: ";
		logMsg(outLabel + zipFile);

		try
		{
			// check the file, will throw a FileNotFoundException if file is invalid   	
			checkFile(zipFile);
            FileInputStream fileInputStream = new FileInputStream(zipFile);
			ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
			ZipEntry zipEntry;

			while ((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				Class clazz = null;
				// The entry path becomes a class name, for example "com/x/EchoService.class"
				// becomes "com.x.EchoService".
				String entryName = zipEntry.getName();

				// if the entry does not end with "Service.class"
				// then ignore it
				if (!entryName.endsWith("Service.class"))
					continue;

				// remove the .class string from the end of the entry.
				entryName = entryName.replace('/', '.').replaceAll("\\.class", "");

				try
				{
					// A class that cannot be loaded is logged and skipped, and scanning continues
					// with the next entry.
					clazz = Class.forName(entryName);
				}
				catch (Throwable t)
				{
					logMsg("An exception occurred when calling Class.forName (" + entryName + "):");
					t.printStackTrace();
					continue;
				}

				// only direct subclasses of edu.cyverix.server.Service get started
				Class superClazz = clazz.getSuperclass();
				
				// Only direct subclasses match, since just the immediate superclass name is
				// compared; the Service class object is looked up once and cached in serviceClass.
				if (superClazz != null && superClazz.getName().equals((serviceClass == null
						? (serviceClass = classForName("edu.cyverix.server.Service"))
						: serviceClass).getName()))
				{
					logMsg("STARTING " + clazz.getName());

					// Requires an accessible no-argument constructor.
					Service newService = (Service) clazz.newInstance();

					// For duplicate names the first service loaded keeps its place, and a name
					// that already failed is not retried.
					if (_services.containsKey(newService.getServiceName()))
					{
						logMsg("Service already started: " + newService.getServiceName());
					}
					else if (_failedServices.containsKey(newService.getServiceName()))
					{
						logMsg("Already tried to start service: " + newService.getServiceName());
					}
					else
					{
						try
						{
							// A service whose name is null is still initialized but is recorded in
							// neither table.
							if (newService.initService())
							{
								logMsg(outLabel + "initService (" + newService.getServiceName() + ") succeeded!");

								if (newService.getServiceName() != null)
									_services.put(newService.getServiceName(), newService);
							}
							else
							{
								logMsg(outLabel + "initService (" + newService.getServiceName() + ") failed!");

								if (newService.getServiceName() != null)
									_failedServices.put(newService.getServiceName(), newService);
							}
						}
						catch (Throwable ex)
						{
							logMsg(outLabel + "initService (" + newService.getServiceName() + ") threw an exception!");

							if (newService.getServiceName() != null)
								_failedServices.put(newService.getServiceName(), newService);

							ex.printStackTrace();

						}// End of InitService try-catch
					}

				}// End of if is subclass of edu/cyverix/server/Service

				// Closes the current entry before moving to the next one.
				zipInputStream.closeEntry();

			}// End of while loop

			displayServices();

		}
		catch (Throwable t)
		{
			// Services registered before the error stay registered; the summary display is
			// skipped.
			logMsg(outLabel + " *** Error loading services from file: " + zipFile);
			t.printStackTrace();

		}// End of main try


	}// End of loadServices Method

	/**
	 * The order of names follows Hashtable enumeration and is unspecified.
	 */
	public Vector getNamesOfRunningServices()
	{
		Vector runningServices = new Vector();
		Enumeration e = _services.elements();

		while (e.hasMoreElements())
		{
			Service service = (Service) e.nextElement();
			runningServices.addElement(service.getServiceName());
		}

		return runningServices;
	}


	public Vector getNamesOfStoppedServices()
	{
		Vector stoppedServices = new Vector();
		Enumeration e = _stoppedServices.elements();

		while (e.hasMoreElements())
		{
			Service service = (Service) e.nextElement();
			stoppedServices.addElement(service.getServiceName());
		}

		return stoppedServices;
	}


	public Vector getNamesOfFailedServices()
	{
		Vector failedServices = new Vector();
		Enumeration e = _failedServices.elements();

		while (e.hasMoreElements())
		{
			Service service = (Service) e.nextElement();
			failedServices.addElement(service.getServiceName());
		}

		return failedServices;
	}


	/**
	 * Lists running names, then stopped, then failed, with no removal of duplicates.
	 */
	public Vector getNamesOfAllServices()
	{
		Vector allServices = new Vector();

		allServices.addAll(getNamesOfRunningServices());
		allServices.addAll(getNamesOfStoppedServices());
		allServices.addAll(getNamesOfFailedServices());

		return allServices;
	}


	/**
	 * Returns null for a stopped, failed or unknown name.
	 */
	public Service getService(String serviceName)
	{
		return (Service) _services.get(serviceName);
	}


	/**
	 * Builds a new table from the running and then the stopped services; failed services are left
	 * out, and a stopped entry would replace a running one of the same name.
	 */
	public Hashtable getAllServices()
	{
		Hashtable allServices = new Hashtable();
		Enumeration servicesKeys = _services.keys();

		while (servicesKeys.hasMoreElements())
		{
			String serviceName = (String) servicesKeys.nextElement();
			allServices.put(serviceName, _services.get(serviceName));
		}

		Enumeration stoppedServicesKeys = _stoppedServices.keys();

		while (stoppedServicesKeys.hasMoreElements())
		{
			String serviceName = (String) stoppedServicesKeys.nextElement();
			allServices.put(serviceName, _stoppedServices.get(serviceName));
		}

		return allServices;
	}


	/**
	 * Does not throw: a null name, an unknown name, or anything the service throws all come back
	 * as a ServiceXcp value.
	 */
	public Serializable requestToService(String serviceName, Serializable inputObject,
											boolean processLocally)
	{
		Serializable returnValue = null;

		try
		{
			if (serviceName == null)
			{
				throw new NullPointerException("serviceName");
			}

			Service callTarget = (Service) _services.get(serviceName);

			if (callTarget == null)
			{
				System.out.println("No such service: " + serviceName);
				returnValue = new ServiceXcp(0, serviceName);
			}
			else
			{
				returnValue = callTarget.requestToService(inputObject, processLocally);
			}

		}
		catch (Throwable t)
		{
			returnValue = new ServiceXcp(5, t, serviceName);
		}

		return returnValue;

	}


	/**
	 * A stopped service is restarted, then moved back to running. A name that is unknown or only
	 * failed gives one ServiceXcp code, and an already running name gives another.
	 */
	public void startService(String serviceName) throws ServiceXcp
	{
		Service service = (Service) _stoppedServices.remove(serviceName);

		if (service != null)
		{
			service.restartService();
			_services.put(serviceName, service);
		}
		else
		{
			if (_services.get(serviceName) == null)
				throw new ServiceXcp(0, serviceName);
			else
				throw new ServiceXcp(3, serviceName);
		}

	}


	/**
	 * The service can refuse through okToStopService, and then it stays running. A name that is
	 * not running gets a different ServiceXcp code depending on whether it is already stopped.
	 */
	public void stopService(String serviceName) throws ServiceXcp
	{
		System.out.println("Stopping service: " + serviceName);

		Service service = (Service) _services.get(serviceName);

		if (service != null)
		{
			if (service.okToStopService())
			{
				_services.remove(serviceName);
				_stoppedServices.put(serviceName, service);
			}
			else
			{
				throw new ServiceXcp(4, serviceName);
			}

		}
		else
		{
			if (_stoppedServices.get(serviceName) == null)
				throw new ServiceXcp(0, serviceName);
			else
				throw new ServiceXcp(2, serviceName);

		}

	}// End of stopService


	/**
	 * Maps running names to "on" and stopped names to "off"; failed services are left out.
	 */
	public Hashtable getStatusOfAllServices()
	{
		Hashtable statusOfAllServices = new Hashtable();
		Enumeration services = _services.elements();

		while (services.hasMoreElements())
		{
			Service service = (Service) services.nextElement();
			statusOfAllServices.put(service.getServiceName(), "on");
		}

		services = _stoppedServices.elements();

		while (services.hasMoreElements())
		{
			Service service = (Service) services.nextElement();
			statusOfAllServices.put(service.getServiceName(), "off");
		}

		return statusOfAllServices;
	}


	/**
	 * ConnManager asks this before running a request to decide whether the socket stays open for
	 * another command.
	 */
	public abstract boolean isRepeatableRequest(String serviceName, Serializable inputObject);


	// methods below are used to present information in the displays that are seen
	//     in the server's stdOut

	protected void displayServices()
	{
		// Prints the running, stopped and failed lists to standard output, each framed by dashed
		// lines.
		if (_services.size() > 0)
		{
			logMsg("Running Services:");
			logMsg("-----------------------------------------------------");

			try
			{
				Enumeration e = getNamesOfRunningServices().elements();

				while (e.hasMoreElements())
				{
					String str = (String) e.nextElement();
					logMsg(str);
				}

				logMsg("-----------------------------------------------------");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
		else
		{
			logMsg("[ServiceManager] There are not running services on this server.");
		}

		if (_stoppedServices.size() > 0)
		{
			logMsg("[ServiceManager] Stopped Services:");
			logMsg("-----------------------------------------------------");

			try
			{
				Enumeration e = getNamesOfStoppedServices().elements();

				while (e.hasMoreElements())
				{
					String str = (String) e.nextElement();
					logMsg(str);
				}

				logMsg("-----------------------------------------------------");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
		else
		{
			logMsg("There are not stopped services on this server.");
		}

		if (_failedServices.size() > 0)
		{
			logMsg("Failed Services:");
			logMsg("-----------------------------------------------------");

			try
			{
				Enumeration e = getNamesOfFailedServices().elements();

				while (e.hasMoreElements())
				{
					String str = (String) e.nextElement();
					logMsg(str);
				}

				logMsg("-----------------------------------------------------");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
		else
		{
			// The success line is printed only when nothing failed and at least one service is
			// running.
			if (_services.size() > 0)
			{
				logMsg("All services were successfully initialized.");
			}
		}

	}// End of displayServices method


	private void checkFile(String fileStr) throws java.io.FileNotFoundException
	{
		// Throws FileNotFoundException with the absolute path when the path is missing or names a
		// directory.
		File fileObj = new File(fileStr);
		if (!fileObj.exists() || fileObj.isDirectory())
			throw new java.io.FileNotFoundException(fileObj.getAbsolutePath());

	}


	private void logMsg(String msgStr)
	{
		System.out.println("[ServiceManager] " + msgStr);

	}// End of logMsg Method

	// cached class object of edu.cyverix.server.Service
	static Class serviceClass;

	/**
	 * A missing class becomes a NoClassDefFoundError with the original as its cause, and rethrow
	 * lets any throwable escape without a throws clause.
	 */
	static Class classForName(String name)
	{
		try
		{
			try
			{
				return Class.forName(name);
			}
			catch (ClassNotFoundException ex)
			{
				throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(ex));
			}
		}
		catch (Throwable exception)
		{
			throw rethrow(exception);
		}
	}

	/**
	 * The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
	 * return type lets callers write "throw rethrow(e)".
	 */
	private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}


}// End of ServiceManager Class
