/*
 * Sends a term to a SOAP "query" operation through Apache Axis and returns the string array it
 * answers with, printing each entry. The endpoint comes from a system property, with a built-in
 * default, and the term is appended to a fixed document URI that is sent as the "uri" parameter.
 * It returns null when the URL is malformed or the call fails.
 */
package nlk.code;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class MSQClient {
	/** The setting that gives the address of the service. */
	public static final String PROPNAME_SERVICE_URL = "nlk.code.MSQClient.serviceURL";
	
	public static String[] call(String term)
	{
		String[] result =null;
		try {
			String endpoint=System.getProperty(PROPNAME_SERVICE_URL, "http://msq.example:8080/axis/MostSimilarQuery.jws");
		
			Service service=new Service();
			Call call=(Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.setOperationName("query");
			
			call.addParameter("uri", XMLType.XSD_STRING,ParameterMode.IN);
			call.setReturnType(XMLType.SOAP_ARRAY);
			System.out.println("Making call");
			String uri="http://www.w3.org/TR/2003/PR-owl-guide-20031209/" + term;
			result=(String[]) call.invoke(new Object[] {uri});
			
			// An empty answer is only logged and is returned unchanged.
			if (result.length==0)
			{
				System.out.println("There were no results returned from the web service");
			}
			for (int i=0; i<result.length;i++)
			{
				System.out.println("Result ["+i+"] : "+result[i]);
			}
		}
		catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		catch (RemoteException e2) {
			e2.printStackTrace();
		}
		catch (ServiceException e3) {
			e3.printStackTrace();
		}
		return result;
	}

}
