/*
 * Main window that takes a LAMbCase container file from the command line or a macOS open-file
 * event, obtains its key by payment or KodeKey, and extracts its contents into a chosen directory.
 * Work runs in ContainerTask and ServerProcessingDlg, which are handed this form and report back
 * through handleWorkDone, and that method dispatches on the task name to one completion method.
 * Those methods chain the steps: load container, then payment or key request, then load package
 * items, then choose a directory and save, then tag saved MP3 files. The loaded container, the
 * current progress monitor and the user preferences node are shared across these steps.
 */
package extractor;

import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import storage.Container;
import storage.ContainerTask;
import storage.PackageItem;

import util.FindMacAddress;
import util.ID3V1;
import util.Miscellaneous;
import util.SwingWorker;
import util.WindowUtilities;
import util.WorkListener;

import webservice.PaymentStatus;

public class MainForm extends JFrame implements WorkListener, ApplicationListener
{
	/**
	 * Replaced by each container task and closed by that task's completion method, so only the
	 * most recent monitor is reachable.
	 */
	private ProgressMonitor progressMonitor;
	private SwingWorker worker;
	/**
	 * The Pay Now, payment and KodeKey handlers test this for null before any use.
	 */
	private Container container;
	/**
	 * Identifies this machine in each PayPal invoice this form generates.
	 */
	private String machineUID;
	/**
	 * Internal item-name prefixes stripped when choosing where each item is written under the
	 * target directory.
	 */
	private static final String CDPREFIX = "94CONTAINER/CD_tracks/";
	private static final String DATAPREFIX = "/DATA/";

	/**
	 * Preference node for the PayPal e-mail, the machine UID and, under each container's unique
	 * ID, its LAMbCase key.
	 */
	public static final String preferencesRoot = "/com/lambcase/extractor";
	/**
	 * Separate node used by getPreferencesLcidKey and putPreferencesLcidKey; the key flow in this
	 * class stores keys in the root node instead.
	 */
	public static final String preferencesLcidRoot = "/com/lambcase/extractor/keys";
	public static final String preferencesPayPalEmail = "paypal_email";
	public static final String preferencesMachineUID = "machineUID";

	public MainForm()
	{
		// initGUI runs first so the document listener is attached before the stored e-mail is set,
		// and setting a non-empty stored address already enables or disables the buttons.
		initGUI();

		// No container until one is loaded
		container = null;

		// Fill the PayPal e-mail box with the e-mail address stored in preferences
		txtPaypalEmail.setText(getPreferencesValue(preferencesPayPalEmail));

		// Get the machine's UID from preferences, or use the MAC address and store it
		machineUID = getPreferencesValue(preferencesMachineUID);

		// Preferences.get returns "" for a missing key, so the first run lands here and the UID
		// stays fixed from then on.
		if (machineUID == null || machineUID.length() == 0)
		{
			machineUID = FindMacAddress.getMacAddress();
			putPreferencesValue(preferencesMachineUID, machineUID);
		}

		// Flush preferences
		flushPrefs();
	}

	/**
	 * Writes pending preference changes to the backing store; a failure is printed and otherwise
	 * ignored, so a value may remain only in memory.
	 */
	private static void flushPrefs()
	{
		try {
			Preferences.userRoot().node(preferencesRoot).flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing keys read as the empty string, never null, which callers test with length() == 0.
	 */
	public static String getPreferencesValue(String key)
	{
		return Preferences.userRoot().node(preferencesRoot).get(key, "");
	}

	public static String getPreferencesLcidKey(String lcid)
	{
		return Preferences.userRoot().node(preferencesLcidRoot).get(lcid, "");
	}

	public static void putPreferencesValue(String key, String value)
	{
		Preferences.userRoot().node(preferencesRoot).put(key, value);
	}

	public static void putPreferencesLcidKey(String lcid, String key)
	{
		Preferences.userRoot().node(preferencesLcidRoot).put(lcid, key);
	}

	/**
	 * Decides which flow the single text box feeds: an address that passes
	 * Miscellaneous.isEmailAddress enables the PayPal buttons, anything else is taken as a
	 * KodeKey. Clearing the box returns early, so the buttons keep the state set by the last
	 * non-empty text.
	 */
	public void PaypalEmail_EditChange(DocumentEvent e)
	{
		String text = txtPaypalEmail.getText();

		if (text.length() == 0)
			return;

		if (Miscellaneous.isEmailAddress(text))
		{
			btnPayNow.setEnabled(true);
			btnMadePayment.setEnabled(true);
			btnUseKodekey.setEnabled(false);
		}
		else
		{
			btnPayNow.setEnabled(false);
			btnMadePayment.setEnabled(false);
			btnUseKodekey.setEnabled(true);
		}
	}

	public void btnPayNowClicked(ActionEvent e)
	{
		if (container == null)
		{
			JOptionPane.showMessageDialog(null, "Please load a LAMbCase first.");
			return;
		}

		// A buyer-donation container needs a price from the buyer first, so it goes through the
		// donation path instead.
		if (container.get_SellingOption() == Container.SellingOption.BuyerDonation.ordinal())
		{
			ProcessBuyerDonationPayment();
			return;
		}

		// Store the user's PayPal e-mail in preferences
		putPreferencesValue(preferencesPayPalEmail, txtPaypalEmail.getText());

		// Flush preferences
		flushPrefs();

		// Shows the wait cursor for the duration of the HandlePayment call.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The invoice combines the machine UID, the container's primary PayPal address and its
		// unique ID; the payment request reuses the container's ID, payment URL and return URL.
		String invoice = Paypal.GenerateInvoice(machineUID, container.get_PrimaryUserPayPalEmail(), container.get_UniqueID());
		Paypal paypal = new Paypal(container.get_PaymentUrl(), container.get_UniqueID(), invoice, container.get_ReturnUrl());
		paypal.HandlePayment();

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void btnMadePaymentClicked(ActionEvent e)
	{
		if (container == null)
		{
			JOptionPane.showMessageDialog(null, "Please load a LAMbCase first.");
			return;
		}

		String paypalEmail = txtPaypalEmail.getText();

		if (!Miscellaneous.isEmailAddress(paypalEmail))
		{
			JOptionPane.showMessageDialog(null, "Invalid e-mail address.");
			return;
		}

        // Store the user's PayPal e-mail in preferences
		putPreferencesValue(preferencesPayPalEmail, txtPaypalEmail.getText());

        // Flush preferences
		flushPrefs();

        // A key saved by an earlier successful request is stored under the container's unique ID,
        // so a repeat visit skips the server and loads items at once.
        String key = getPreferencesValue(container.get_UniqueID());

        if (key != null && key.length() > 0)
        {
        	// There is a key
        	container.set_PackageAccessString(key);
        	LoadPackageItems();
        }
        else
        {
			// No key. Check payment status and request the key
	        ServerProcessingDlg serverProcessing = new ServerProcessingDlg(this);
	        // The result arrives later in checkPaymentStatusCompleted through handleWorkDone.
	        serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.CheckPaymentStatus);
	        serverProcessing.setTitle("Check payment status");
	        serverProcessing.setPaypalEmail(txtPaypalEmail.getText());
	        serverProcessing.setLcid(container.get_UniqueID());
	        serverProcessing.setServiceUrl(container.get_ServiceUrl());
	        serverProcessing.RunTask();
        }
	}

	public void btnUseKodekeyClicked(ActionEvent e)
	{
		if (container == null)
		{
			JOptionPane.showMessageDialog(null, "Please load a LAMbCase first.");
			return;
		}

		// The box holds a KodeKey here; it travels through setPaypalEmail and goes to the KodeKey
		// service URL rather than the payment one.
		String kodekey = txtPaypalEmail.getText();

        String key = getPreferencesValue(container.get_UniqueID());

        if (key != null && key.length() > 0)
        {
        	// There is a stored key
        	container.set_PackageAccessString(key);
        	LoadPackageItems();
        }
        else
        {
			// No stored key. Request the LAMbCase key via KodeKey
	        ServerProcessingDlg serverProcessing = new ServerProcessingDlg(this);
	        // Completion arrives in requestKeyByKodekeyCompleted.
	        serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.RequestkeyByKodekey);
	        serverProcessing.setTitle("Request LAMbCase key");
	        serverProcessing.setPaypalEmail(kodekey);
	        serverProcessing.setLcid(container.get_UniqueID());
	        serverProcessing.setServiceUrl(container.get_KodekeyServiceUrl());
	        serverProcessing.RunTask();
        }
	}

	public void btnExitClicked(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Replaces any loaded container; the result comes to loadContainerCompleted, which checks the
	 * version and may start the donation flow.
	 */
	public void LoadContainer (String fileName)
	{
		// Create an instance of the container
		container = new Container();
		container.set_FileName(fileName);

		progressMonitor = new ProgressMonitor(this, ContainerTask.getOperationText(ContainerTask.Operation.LoadContainer), "Please wait...", 0, 100);
		ContainerTask loadTask = new ContainerTask(progressMonitor, this);
		loadTask.set_SourceContainer(container);
		loadTask.set_SourceFileName(container.get_FileName());
		loadTask.set_PendingOperation(ContainerTask.Operation.LoadContainer);
		loadTask.RunTask();
	}

	public void LoadPackageItems()
	{
		progressMonitor = new ProgressMonitor(this, ContainerTask.getOperationText(ContainerTask.Operation.LoadPackageItems), "Please wait...", 0, 100);
		ContainerTask loadTask = new ContainerTask(progressMonitor, this);
		loadTask.set_SourceContainer(container);
		loadTask.set_SourceFileName(container.get_FileName());
		// The access string received or stored for this container is turned into the package key
		// the task reads items with.
		loadTask.set_SourceKey(Container.getPackageKeyFromString(container.get_PackageAccessString()));
		loadTask.set_PendingOperation(ContainerTask.Operation.LoadPackageItems);
		loadTask.RunTask();
	}

	/**
	 * Asks for a target directory, maps each named item to a file beneath it, refuses the whole
	 * save if any item would land outside it, then hands the container to a SavePackageItems task.
	 * Cancelling the chooser leaves nothing saved and no monitor shown.
	 */
	public void SaveContainer()
	{
		// Select the target directory
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showDialog(null, "Select");

        // Cancel or error returns without saving.
        if (JFileChooser.APPROVE_OPTION != returnVal)
        	return;

    	File directory = chooser.getSelectedFile();

		// Assign file names to package items
    	for (int pkgIndex = 0; pkgIndex < container.getNumberOfPackages(); pkgIndex++)
    	{
    		storage.Package pkg = container.getPackage(pkgIndex);

    		for (int itemIndex = 0; itemIndex < pkg.getNumberOfItems(); itemIndex++)
    		{
    			PackageItem item = pkg.getItem(itemIndex);
    			String itemName = item.get_Name();

    			if (itemName == null || itemName.length() == 0)
    				continue;

				File itemFile;

    			// Example: "94CONTAINER/CD_tracks/track01.mp3" leaves "track01.mp3", and
    			// "/DATA/docs/a.txt" leaves "docs/a.txt"; the remainder is passed to
    			// Container.PathInternalToSystem and resolved under the chosen directory.
    			if (itemName.startsWith(CDPREFIX)) // ".../CD_tracks/file.xxx"
    			{
    				itemFile = new File(directory, Container.PathInternalToSystem(itemName.substring(CDPREFIX.length())));
    			}
    			else if (itemName.startsWith(DATAPREFIX))  // "/DATA/file.xxx"
    			{
    				itemFile = new File(directory, Container.PathInternalToSystem(itemName.substring(DATAPREFIX.length())));
    			}
    			else
    			{
    				itemFile = new File(directory, Container.PathInternalToSystem(itemName));
    			}

    			// One stray item stops the save before any task is created; external names already
    			// set on earlier items are left in place.
    			if (!isInsideDirectory(directory, itemFile))
    			{
    				JOptionPane.showMessageDialog(null, "Error saving LAMbCase contents.");
    				return;
    			}

    			item.set_ExternalFileName(itemFile.getAbsolutePath());
			}
		}

		// Save items to file
		progressMonitor = new ProgressMonitor(this, ContainerTask.getOperationText(ContainerTask.Operation.SavePackageItems), "Please wait...", 0, 100);
		ContainerTask saveTask = new ContainerTask(progressMonitor, this);
		saveTask.set_SourceContainer(container);
		saveTask.set_SourceFileName(container.get_FileName());
		saveTask.set_SourceKey(Container.getPackageKeyFromString(container.get_PackageAccessString()));
		saveTask.set_PendingOperation(ContainerTask.Operation.SavePackageItems);
		saveTask.RunTask();
	}

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test. The
	 * added separator stops a sibling from matching: with base "/out", "/output/a" is tested
	 * against "/out/" and fails. The directory itself also fails, and a path that cannot be
	 * resolved counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file)
	{
		try
		{
			String base = directory.getCanonicalPath();
			String path = file.getCanonicalPath();

			if (!base.endsWith(File.separator))
				base += File.separator;

			return path.startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Shows the modal price dialog and waits for it; cancelling it closes this main window.
	 * Otherwise the e-mail box is saved to preferences and the accepted price goes to Paypal with
	 * the same invoice and URLs as the fixed-price path.
	 */
	public void ProcessBuyerDonationPayment()
	{
		if (container == null)
			return;

		InputPriceDlg inputPriceDlg = new InputPriceDlg(container.get_CurrencyCode());
		inputPriceDlg.setVisible(true);

		if (!inputPriceDlg.getDialogResult())
		{
			setVisible(false);
			dispose();
			return;
		}

		putPreferencesValue(preferencesPayPalEmail, txtPaypalEmail.getText());

        // Flush preferences
		flushPrefs();

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		String invoice = Paypal.GenerateInvoice(machineUID, container.get_PrimaryUserPayPalEmail(), container.get_UniqueID());
		Paypal paypal = new Paypal(container.get_PaymentUrl(), container.get_UniqueID(), invoice, container.get_ReturnUrl(), inputPriceDlg.getUserPrice());
		paypal.HandlePayment();

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void loadContainerCompleted(Object result)
	{
		// Each completion method casts the result to the type its task reports; here a Boolean
		// success flag.
		Boolean succeeded = (Boolean)result;

		if (succeeded)
		{
			// Only container format 1.2 is accepted; another version stays loaded but shows no
			// name and starts no donation prompt.
			if (container.get_MajorVersion() != 1 || container.get_MinorVersion() != 2)
			{
				JOptionPane.showMessageDialog(null, "Incorrect LAMbCase version.");
			}
			else
			{
				txtLambcaseName.setText(container.get_Name());

				if (container.get_SellingOption() == Container.SellingOption.BuyerDonation.ordinal())
				{
					// A donation container prompts for a price right after loading, while the
					// progress monitor stays open until the close below.
					ProcessBuyerDonationPayment();
				}
			}
		}
		else
		{
			// A container that failed to load is no container, so the buttons ask for one again.
			container = null;
			JOptionPane.showMessageDialog(null, "Error loading LAMbCase.");
		}

		progressMonitor.close();
	}

	public void loadPackageItemsCompleted(Object result)
	{
		Boolean succeeded = (Boolean)result;

		if (succeeded)
		{
			// Closed before SaveContainer, which stores a new monitor in the same field; closing
			// afterwards would close the save monitor instead.
			progressMonitor.close();
			// Mark the package items as loaded
			container.set_PackagesLoaded(true);
			SaveContainer();
		}
		else
		{
			JOptionPane.showMessageDialog(pnlMain, "Error loading LAMbCase.");
			progressMonitor.close();
		}
	}

	public void savePackageItemsCompleted(Object result)
	{
		Boolean succeeded = (Boolean)result;

		if (!succeeded)
		{
            JOptionPane.showMessageDialog(null, "Error saving LAMbCase contents.");
		}
		else
		{
			// Find if any mp3 files are in the container. If so, write the PayPal e-mail into the Comment field of the ID3 tag.
    		for (int pkgIndex = 0; pkgIndex < container.getNumberOfPackages(); pkgIndex++)
        	{
        		storage.Package pkg = container.getPackage(pkgIndex);

        		for (int itemIndex = 0; itemIndex < pkg.getNumberOfItems(); itemIndex++)
        		{
        			PackageItem item = pkg.getItem(itemIndex);

        			// The extension is the last four characters of the external name, compared
        			// case-insensitively, so "song.MP3" is tagged. Items with an empty name were not
        			// saved and have no external name.
        			String itemFileName = item.get_ExternalFileName();

        			// regionMatches returns false for a negative offset, so names shorter than
        			// four characters are skipped; "a.mp3" is checked from index 1.
        			if (itemFileName != null && itemFileName.regionMatches(true, itemFileName.length() - 4, ".mp3", 0, 4))
        			{
        				// Update the MP3's ID3 tag
        				UpdateID3V1Tag(item.get_ExternalFileName(), getPreferencesValue(preferencesPayPalEmail));
        			}
        		}
			}
		}

		progressMonitor.close();
	}

	public void checkPaymentStatusCompleted(Object result)
	{
		PaymentStatus paymentStatus = (PaymentStatus)result;

		// Only Completed moves on; any other status is reported and the user can press the payment
		// button again later.
		if (paymentStatus == PaymentStatus.Completed)
		{
			// If the payment completed, request the LAMbCase key
	        ServerProcessingDlg serverProcessing = new ServerProcessingDlg(this);
	        serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.Requestkey);
	        serverProcessing.setTitle("Request LAMbCase key");
	        serverProcessing.setPaypalEmail(txtPaypalEmail.getText());
	        serverProcessing.setLcid(container.get_UniqueID());
	        serverProcessing.setServiceUrl(container.get_ServiceUrl());
	        serverProcessing.RunTask();
		}
		else
		{
			// Payment not completed (yet) - notification
	        JOptionPane.showMessageDialog(null, "Payment status: " + paymentStatus.toString() + ". Please check again later.");
		}
	}

	public void requestKeyCompleted(Object result)
	{
		String key = (String)result;

		// An empty reply means failure; a reply starting with "Error" is the server's own message,
		// shown as is.
		if (key == null || key.length() == 0)
		{
			JOptionPane.showMessageDialog(null, "LAMbCase key request failed.");
		}
		else if (key.startsWith("Error"))
		{
			JOptionPane.showMessageDialog(null, key);
		}
		else
		{
			// LAMbCase key received
			container.set_PackageAccessString(key);

			// Save LAMbCase ID and LAMbCase key in preferences
			putPreferencesValue(container.get_UniqueID(), container.get_PackageAccessString());

			// Flush preferences
			flushPrefs();

			// Begin loading package items
			LoadPackageItems();
		}
	}

	public void requestKeyByKodekeyCompleted(Object result)
	{
		// Same handling as requestKeyCompleted, and the key goes under the same preference name,
		// so a key from either path serves both buttons.
		String key = (String)result;

		if (key == null || key.length() == 0)
		{
			JOptionPane.showMessageDialog(null, "LAMbCase key request failed.");
		}
		else if (key.startsWith("Error"))
		{
			JOptionPane.showMessageDialog(null, key);
		}
		else
		{
			// LAMbCase key received
			container.set_PackageAccessString(key);

			// Save LAMbCase ID and LAMbCase key in preferences
			putPreferencesValue(container.get_UniqueID(), container.get_PackageAccessString());

			// Flush preferences
			flushPrefs();

			// Begin loading package items
			LoadPackageItems();
		}
	}

	/**
	 * Matches the task name against each operation's enum name; a name matching none is ignored.
	 */
	public void handleWorkDone(String task, Object result)
	{
		if (task.equals(ContainerTask.Operation.LoadContainer.toString()))
		{
			loadContainerCompleted(result);
		}
		else if (task.equals(ContainerTask.Operation.LoadPackageItems.toString()))
		{
			loadPackageItemsCompleted(result);
		}
		else if (task.equals(ContainerTask.Operation.SavePackageItems.toString()))
		{
			savePackageItemsCompleted(result);
		}
		else if (task.equals(ServerProcessingDlg.Operation.CheckPaymentStatus.toString()))
		{
			checkPaymentStatusCompleted(result);
		}
		else if (task.equals(ServerProcessingDlg.Operation.Requestkey.toString()))
		{
			requestKeyCompleted(result);
		}
		else if (task.equals(ServerProcessingDlg.Operation.RequestkeyByKodekey.toString()))
		{
			requestKeyByKodekeyCompleted(result);
		}
	}

	public void handleOpenFile(ApplicationEvent event)
	{
		String fileName = event.getFilename();
    	// A name with no dot keeps its whole text, which matches neither ending.
    	String ext = fileName.substring(Math.max(0, fileName.lastIndexOf(".")));

    	if (!ext.equals(".lmbc") && !ext.equals(".lmbax"))
    		return;

    	LoadContainer(fileName);
    	event.setHandled(true);
	}

	public void handleQuit(ApplicationEvent event)
	{
		event.setHandled(true);
		setVisible(false);
		dispose();
	}

	// The program handles no other application event
	public void handleAbout(ApplicationEvent event)
	{
	}

	public void handleOpenApplication(ApplicationEvent event)
	{
	}

	public void handlePreferences(ApplicationEvent event)
	{
	}

	public void handlePrintFile(ApplicationEvent event)
	{
	}

	public void handleReOpenApplication(ApplicationEvent event)
	{
	}

	/**
	 * Called from the window-closing listener; the frame's EXIT_ON_CLOSE setting also applies on
	 * close.
	 */
	private void exitForm(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	public static void main (final String[] args)
	{
		// Builds and shows the window on the Swing event thread; a first command-line argument is
		// loaded as a container once the window is visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				WindowUtilities.setNativeLookAndFeel();
				MainForm mainForm = new MainForm();
				MacOSAppAdapter adapter = new MacOSAppAdapter();
				// The adapter delivers open-file and quit events to handleOpenFile and handleQuit.
				adapter.addApplicationListener(mainForm);
				mainForm.setVisible(true);

				if (args.length > 0)	// The prog has been executed from command line
					mainForm.LoadContainer(args[0]);	// Load the file passed into args[0]
			}
		});
	}

	/**
	 * Loads the file's ID3v1 tag, replaces its comment with the given value and returns what Save
	 * reports.
	 */
	public static boolean UpdateID3V1Tag(String fileName, String value)
	{
		ID3V1 tag = new ID3V1(fileName);

		tag.Load();

		tag.set_Comment(value);

		return tag.Save();
	}

	private JLabel lblLambcaseName = new JLabel();
	private JTextField txtLambcaseName = new JTextField();
	private JTextField txtPaypalEmail = new JTextField();
	private JButton btnPayNow = new JButton();
	private JButton btnExit = new JButton();
	private JButton btnMadePayment = new JButton();
	private JButton btnUseKodekey = new JButton();
	/**
	 * A non-editable text area given the label's background and font, so the long prompt wraps by
	 * word.
	 */
	private JTextArea lblPayPalEmail = new JTextArea();
	private JPanel pnlMain = new JPanel();

	/**
	 * Lays out every control with absolute bounds on a null-layout panel and wires each button and
	 * the e-mail box's document changes to the handlers above.
	 */
	private void initGUI()
	{
		lblLambcaseName.setText("LAMbCase name:");
		lblLambcaseName.setBounds(new Rectangle(5, 7, 322, 21));
		btnUseKodekey.setText("Use KodeKey");
		btnUseKodekey.setBounds(new Rectangle(85, 208, 162, 27));
		btnUseKodekey.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnUseKodekeyClicked(e);
			}
		});
		btnPayNow.setText("Pay Now");
		btnPayNow.setBounds(new Rectangle(111, 132, 111, 27));
		btnPayNow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnPayNowClicked(e);
			}
		});
		txtPaypalEmail.setText("");
		txtPaypalEmail.setBounds(new Rectangle(5, 101, 322, 22));
		txtPaypalEmail.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				PaypalEmail_EditChange(e);
			}

			public void removeUpdate(DocumentEvent e)
			{
				PaypalEmail_EditChange(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				PaypalEmail_EditChange(e);
			}
		});
		lblPayPalEmail.setText("Please enter your e-mail address used with PayPal Checkout, or enter a KodeKey:");
		lblPayPalEmail.setBounds(new Rectangle(5, 67, 322, 30));
		lblPayPalEmail.setEditable(false);
		lblPayPalEmail.setLineWrap(true);
		lblPayPalEmail.setWrapStyleWord(true);
		lblPayPalEmail.setBackground(lblLambcaseName.getBackground());
		lblPayPalEmail.setFont(lblLambcaseName.getFont());
		txtLambcaseName.setText("");
		txtLambcaseName.setBounds(new Rectangle(5, 27, 322, 22));
		btnMadePayment.setText("I made the payment");
		btnMadePayment.setBounds(new Rectangle(85, 173, 162, 27));
		btnMadePayment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnMadePaymentClicked(e);
			}
		});
		btnExit.setText("Exit");
		btnExit.setBounds(new Rectangle(111, 248, 111, 27));
		btnExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnExitClicked(e);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});
		setBounds(new Rectangle(0, 0, 337, 320));
		setTitle("Extractor");
		setResizable(false);
		// EXIT_ON_CLOSE ends the program when the window is closed.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		getContentPane().add(pnlMain);
		pnlMain.setBounds(new Rectangle(0, 0, 337, 320));
		pnlMain.setLayout(null);
		pnlMain.add(btnExit);
		pnlMain.add(btnMadePayment);
		pnlMain.add(txtLambcaseName);
		pnlMain.add(lblPayPalEmail);
		pnlMain.add(txtPaypalEmail);
		pnlMain.add(btnPayNow);
		pnlMain.add(btnUseKodekey);
		pnlMain.add(lblLambcaseName);
	}
}
