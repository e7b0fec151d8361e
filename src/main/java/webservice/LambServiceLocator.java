/*
 * Builds an Axis client for the seller's SOAP service. The locator keeps the endpoint addresses,
 * and getLambServiceSoap turns the SOAP address into a URL. It returns a port whose three methods
 * each pass an operation name, its parameter names and the values to invoke. invoke sets up a new
 * wrapped document/literal Call for each request and returns the string answer.
 */
package webservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;

/**
 * The seller's web service, an ASMX-style service with a SOAP port and a SOAP 1.2 port. The
 * extractor calls the SOAP port, document/literal, each operation wrapped in an element of its
 * name.
 */
public class LambServiceLocator extends Service
{
	private static final String NAMESPACE = "http://tempuri.org/";

	private String lambServiceSoapAddress;
	private String lambServiceSoap12Address;

	public void setLambServiceSoapEndpointAddress(String address)
	{
		lambServiceSoapAddress = address;
	}

	public void setLambServiceSoap12EndpointAddress(String address)
	{
		lambServiceSoap12Address = address;
	}

	/**
	 * The SOAP address must be set before this call; an unparsable one fails here as a
	 * ServiceException rather than at the first request, and the port keeps the URL it captured.
	 */
	public LambServiceSoap_PortType getLambServiceSoap() throws ServiceException
	{
		final URL endpoint;
		try
		{
			endpoint = new URL(lambServiceSoapAddress);
		}
		catch (MalformedURLException e)
		{
			throw new ServiceException(e);
		}

		return new LambServiceSoap_PortType()
		{
			public PaymentStatus isPaymentProcessed(String paypalEmail, String lcid) throws RemoteException
			{
				// valueOf accepts only the exact texts Empty, Pending or Completed; any other
				// answer throws IllegalArgumentException, and a null answer throws
				// NullPointerException.
				return PaymentStatus.valueOf(invoke(endpoint, "IsPaymentProcessed", new String[] { "paypalEmail", "lcid" }, paypalEmail, lcid));
			}

			public String requestContainerCode(String paypalEmail, String lcid, String machineUID) throws RemoteException
			{
				return invoke(endpoint, "RequestContainerCode", new String[] { "paypalEmail", "lcid", "machineUID" }, paypalEmail, lcid, machineUID);
			}

			public String requestContainerCodeByKodekey(String kodekey, String lcid, String machineUID) throws RemoteException
			{
				return invoke(endpoint, "RequestContainerCodeByKodekey", new String[] { "kodekey", "lcid", "machineUID" }, kodekey, lcid, machineUID);
			}
		};
	}

	private String invoke(URL endpoint, String operation, String[] names, Object... values) throws RemoteException
	{
		Call call;
		try
		{
			// Each request gets its own Call, so parameters added for one operation never pile up
			// on the next.
			call = (Call)createCall();
		}
		catch (ServiceException e)
		{
			throw new RemoteException(operation, e);
		}

		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(NAMESPACE, operation));
		call.setOperationStyle(Style.WRAPPED);
		call.setOperationUse(Use.LITERAL);
		call.setUseSOAPAction(true);
		// The SOAPAction header is the namespace with the operation name appended, for example the
		// namespace followed by IsPaymentProcessed.
		call.setSOAPActionURI(NAMESPACE + operation);

		// Parameters are declared in the same order as the values, because invoke(values) sends
		// them by position; each is a string in the namespace.
		for (String name : names)
			call.addParameter(new QName(NAMESPACE, name), XMLType.XSD_STRING, ParameterMode.IN);

		call.setReturnType(XMLType.XSD_STRING);
		// A SOAP fault or transport failure comes out of call.invoke as a RemoteException; the
		// answer is cast to String, matching the return type declared above.
		return (String)call.invoke(values);
	}
}
