/*
 * Shows a small non-modal "Please, wait" dialog while one web-service call runs on a SwingWorker,
 * then hands the result to a WorkListener. Callers set the operation, service URL, email and lcid
 * before calling RunTask, since the worker reads these fields when it runs. construct picks the
 * remote call from pendingOperation; finished hides the dialog, passes the operation name and
 * result to the listener and disposes the dialog. The Cancel button interrupts the worker and
 * closes the dialog.
 */
package extractor;

import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.xml.rpc.ServiceException;

import util.SwingWorker;
import util.WorkListener;

import webservice.LambServiceLocator;
import webservice.LambServiceSoap_PortType;
import webservice.PaymentStatus;

public class ServerProcessingDlg extends JDialog implements ActionListener {

	// Receives the result once the work is done
	private WorkListener listener;
	// Stores the worker that performs the actual work
	// The reference to worker is required, so that we can cancel it
	private SwingWorker worker;
	// Selects the task the worker runs
	public enum Operation {
		Undefined, CheckPaymentStatus, Requestkey, RequestkeyByKodekey
	}

	/**
	 * Must be set before RunTask; Undefined makes the worker return null, and a null value makes
	 * the switch throw.
	 */
	private Operation pendingOperation;

	public void setPendingOperation(Operation pendingOperation) {
		this.pendingOperation = pendingOperation;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public void setPaypalEmail(String paypalEmail) {
		this.paypalEmail = paypalEmail;
	}

	public void setLcid(String lcid) {
		this.lcid = lcid;
	}

	private String serviceUrl;
	private String paypalEmail;
	private String lcid;

	public ServerProcessingDlg(WorkListener listener) throws HeadlessException {
		this.listener = listener;
		initGUI();
	}

	/**
	 * The dialog is non-modal, so setVisible returns at once and the worker starts right after it
	 * appears.
	 */
	public void RunTask() {
		// Display the dialog
		setVisible(true);

		worker = new SwingWorker() {				
			public Object construct() {
				// Invoke the task that will perform the work.
				// The task will notify of its completion by returning the result.
				Object result = null;
				switch (pendingOperation) {
				case CheckPaymentStatus:
					result = doCheckPaymentStatusTask();
					break;
				case Requestkey:
					result = doRequestKeyTask();
					break;
				case RequestkeyByKodekey:
					result = doRequestKeyByKodekeyTask();
					break;
				default:
					break;
				}
				return result;
			}

			public void finished() {
				// Hide the dialog first
				setVisible(false);
				// Notify listener
				listener.handleWorkDone(pendingOperation.toString(), get());
				// Dispose dialog
				dispose();
			}
		};
		worker.start();
	}

	/**
	 * Returns PaymentStatus.Empty unchanged when building the stub or the remote call throws.
	 */
	public PaymentStatus doCheckPaymentStatusTask() {

		PaymentStatus paymentStatus = PaymentStatus.Empty;
		try {
			LambServiceLocator locator = new LambServiceLocator();
			// The same serviceUrl is set for the SOAP 1.1 and 1.2 endpoints, while the stub is
			// taken from the SOAP 1.1 port.
			locator.setLambServiceSoapEndpointAddress(serviceUrl);
			locator.setLambServiceSoap12EndpointAddress(serviceUrl);
			LambServiceSoap_PortType stub = locator.getLambServiceSoap();
			paymentStatus = stub.isPaymentProcessed(paypalEmail, lcid);

		} catch (ServiceException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return paymentStatus;
	}

	/**
	 * Returns null on failure; the machine UID passed to the service is read from MainForm
	 * preferences.
	 */
	public String doRequestKeyTask() {

		String key = null;
		try {

			LambServiceLocator locator = new LambServiceLocator();
			locator.setLambServiceSoapEndpointAddress(serviceUrl);
			locator.setLambServiceSoap12EndpointAddress(serviceUrl);
			LambServiceSoap_PortType stub = locator.getLambServiceSoap();
			key = stub.requestContainerCode(paypalEmail, lcid,
					MainForm.getPreferencesValue(MainForm.preferencesMachineUID));

		} catch (ServiceException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Same flow as doRequestKeyTask, but calls requestContainerCodeByKodekey.
	 */
	public String doRequestKeyByKodekeyTask() {

		String key = null;
		try {

			LambServiceLocator locator = new LambServiceLocator();
			locator.setLambServiceSoapEndpointAddress(serviceUrl);
			locator.setLambServiceSoap12EndpointAddress(serviceUrl);
			LambServiceSoap_PortType stub = locator.getLambServiceSoap();
			key = stub.requestContainerCodeByKodekey(paypalEmail, lcid,
					MainForm.getPreferencesValue(MainForm.preferencesMachineUID));

		} catch (ServiceException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return key;
	}

	// Cancels the running work and closes the dialog
	public void actionPerformed(ActionEvent actionEvent) {
		// Interrupt the worker and ...
		worker.interrupt();
		// Hide the dialog
		setVisible(false);
		// Dispose the dialog
		dispose();
	}

	private JLabel lblNote = new JLabel();
	private JProgressBar progressBar = new JProgressBar();
	private JButton btnCancel = new JButton();

	/** Initializes the component.  */
	private void initGUI() {
		// Closing the window hides and disposes the dialog without calling worker.interrupt(),
		// unlike Cancel.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		// With a null layout every child needs explicit bounds; the size is set before
		// setLocationRelativeTo(null) so the dialog is centered on screen.
		setBounds(new Rectangle(0, 0, 419, 135));
		setModal(false);
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		getContentPane().add(lblNote);
		getContentPane().add(progressBar);
		getContentPane().add(btnCancel);
		lblNote.setText("Please, wait...");
		lblNote.setBounds(new Rectangle(4, 8, 407, 25));
		progressBar.setBounds(new Rectangle(5, 37, 404, 22));
		progressBar.setIndeterminate(true);
		btnCancel.setText("Cancel");
		btnCancel.setBounds(new Rectangle(147, 75, 121, 26));
		btnCancel.addActionListener(this);
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}    
}
