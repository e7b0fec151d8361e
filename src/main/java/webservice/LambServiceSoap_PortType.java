package webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The calls of the seller's web service that the extractor makes.
 */
public interface LambServiceSoap_PortType extends Remote
{
	public PaymentStatus isPaymentProcessed(String paypalEmail, String lcid) throws RemoteException;

	public String requestContainerCode(String paypalEmail, String lcid, String machineUID) throws RemoteException;

	public String requestContainerCodeByKodekey(String kodekey, String lcid, String machineUID) throws RemoteException;
}
