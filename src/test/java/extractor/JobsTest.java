/*
 * Drives the program end to end through its Swing windows. Each test starts MainForm.main, often
 * with a container built by the maker stub in a temporary folder, then types, clicks and reads
 * message boxes on the event thread. It polls with waitFor until a window, text or file turns up.
 * Preferences under MainForm's root and the browser log are cleared before each test, so stored
 * e-mails, machine ids, keys and opened addresses never carry over. Local HTTP servers answer for
 * the seller service where a test needs one.
 */
package extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.apple.eawt.MadeEvent;
import com.sun.net.httpserver.HttpServer;

import stubs.ContainerMaker;
import stubs.SellerService;
import util.CurrencyUtils;
import util.FindMacAddress;

/**
 * The jobs of the program, each run from MainForm.main as a user would run it.
 */
public class JobsTest
{
	/**
	 * Access string for every container that make builds: 32 hex digits, which
	 * Container.getPackageKeyFromString turns into a 16-byte AES key. Tests store it under the
	 * container's id so extraction can open the body.
	 */
	private static final String KEY = "00112233445566778899aabbccddeeff";
	private static final String EMAIL = "buyer@example.com";
	/**
	 * The environment must name this file, because browserUrl reads the opened address from it;
	 * without the variable, new File(null) throws while the class loads.
	 */
	private static final File BROWSER_LOG = new File(System.getenv("BROWSER_LOG"));

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void clearPreferences() throws Exception
	{
		// Clearing the whole node drops the machine id and e-mail that earlier tests stored; the
		// machine-id check in the first test depends on starting with none.
		Preferences.userRoot().node(MainForm.preferencesRoot).clear();
		BROWSER_LOG.delete();
	}

	private static void closeWindows() throws Exception
	{
		// Disposal runs on the event thread and is waited for, so the next start finds only its
		// own new MainForm among the showing windows.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	public void startShowsStoredEmailAndKeepsTheMachineUID() throws Exception
	{
		// Field 1 of the main form is the e-mail field and field 0 the container name, by their
		// order in the component tree.
		MainForm.putPreferencesValue(MainForm.preferencesPayPalEmail, EMAIL);
		MainForm form = start();
		assertEquals(EMAIL, field(form, 1).getText());
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		// With no stored machine id, the first start stores the MAC address, or an empty text on a
		// machine without one; the second start must leave a stored id as it is.
		assertEquals(FindMacAddress.getMacAddress(), MainForm.getPreferencesValue(MainForm.preferencesMachineUID));

		MainForm.putPreferencesValue(MainForm.preferencesMachineUID, "stored-uid");
		start();
		assertEquals("stored-uid", MainForm.getPreferencesValue(MainForm.preferencesMachineUID));
	}

	@Test
	public void openingAContainerShowsItsName() throws Exception
	{
		MainForm form = start(make("Album", 1, 0, "http://127.0.0.1:1/"));
		waitForName(form, "Album");
	}

	@Test
	public void damagedFilesAndRefusedVersionsAreNotOpened() throws Exception
	{
		File damaged = folder.newFile("damaged.lmbc");
		// These bytes are no container header, so the read fails and the form reports a load
		// error.
		Files.write(damaged.toPath(), "no container".getBytes(StandardCharsets.UTF_8));
		MainForm form = start(damaged.getPath());
		assertEquals("Error loading LAMbCase.", message());
		type(form, EMAIL);
		click(form, "I made the payment");
		// With no container loaded, the payment button refuses before any service call.
		assertEquals("Please load a LAMbCase first.", message());
		// Major version 2 is refused after the header is read, and the name field stays empty.
		form = start(make("Future", 2, 0, "http://127.0.0.1:1/"));
		assertEquals("Incorrect LAMbCase version.", message());
		assertEquals("", field(form, 0).getText());
	}

	@Test
	public void openFileEventLoadsContainerEndingsOnly() throws Exception
	{
		String path = make("Finder", 1, 0, "http://127.0.0.1:1/");
		// The copy has the same bytes and only a different ending, so the test checks the
		// file-name rule alone.
		File other = new File(path.replace(".lmbc", ".zip"));
		Files.copy(new File(path).toPath(), other.toPath());
		MainForm form = start();
		onEventThread(() -> form.handleOpenFile(new MadeEvent(other.getPath())));
		// The pause gives any load that had started time to show its name, so the empty field
		// shows the event was ignored.
		Thread.sleep(500);
		assertEquals("", field(form, 0).getText());
		onEventThread(() -> form.handleOpenFile(new MadeEvent(path)));
		waitForName(form, "Finder");
	}

	@Test
	public void emailOrKodekeyEnablesItsButtons() throws Exception
	{
		MainForm form = start();
		type(form, EMAIL);
		// The order is Pay Now, the payment check, then the code-key button. A valid e-mail
		// enables the first two, while any other text, including empty, enables only the third.
		assertEquals(Arrays.asList(true, true, false), buttonsEnabled(form));
		type(form, "KODE-1234");
		assertEquals(Arrays.asList(false, false, true), buttonsEnabled(form));
		type(form, "");
		assertEquals(Arrays.asList(false, false, true), buttonsEnabled(form));
	}

	@Test
	public void payNowOpensThePaymentPage() throws Exception
	{
		MainForm form = start();
		click(form, "Pay Now");
		assertEquals("Please load a LAMbCase first.", message());

		form = start(make("Album", 1, 0, "http://127.0.0.1:1/"));
		waitForName(form, "Album");
		type(form, EMAIL);
		click(form, "Pay Now");
		// The payment page gets the invoice as 64 lower-case hex digits, the container id as
		// item_number and the return address URL-encoded; pressing the button also stores the
		// e-mail that was typed.
		assertTrue(browserUrl().matches("http://127\\.0\\.0\\.1:1/pay\\?invoice=[0-9a-f]{64}&item_number=id-Album&return=http%3A%2F%2F127\\.0\\.0\\.1%3A1%2Fdone"));
		assertEquals(EMAIL, MainForm.getPreferencesValue(MainForm.preferencesPayPalEmail));
	}

	@Test
	public void donationAsksThePrice() throws Exception
	{
		// Selling option 1 is BuyerDonation, so the form opens the price dialog by itself on load,
		// prefilled with zero in the user's currency format for USD.
		MainForm form = start(make("Gift", 1, 1, "http://127.0.0.1:1/"));
		JDialog priceDlg = waitFor(() -> window(InputPriceDlg.class));
		assertEquals(CurrencyUtils.getCurrencyFormat("USD").format(0.0), field(priceDlg, 0).getText());
		click(priceDlg, "Buy Now");
		// Zero is refused; 12.5 then goes through and is appended as buyer_price after the return
		// address.
		assertEquals("Please enter a legitimate value.", message());
		onEventThread(() -> field(priceDlg, 0).setText("12.5"));
		click(priceDlg, "Buy Now");
		assertTrue(browserUrl().endsWith("&item_number=id-Gift&return=http%3A%2F%2F127.0.0.1%3A1%2Fdone&buyer_price=12.5"));

		click(form, "Pay Now");
		// Cancelling the price dialog also disposes the main form, which the wait below checks.
		click(waitFor(() -> window(InputPriceDlg.class)), "Cancel");
		waitFor(() -> form.isDisplayable() ? null : true);
	}

	@Test
	public void madePaymentAsksTheSellerService() throws Exception
	{
		click(start(), "I made the payment");
		assertEquals("Please load a LAMbCase first.", message());

		// Port 0 lets the system pick a free port, which is read back from the server's address.
		HttpServer server = SellerService.start(0);
		MainForm form = startSong(server.getAddress().getPort());
		click(form, "I made the payment");
		assertEquals("Invalid e-mail address.", message());

		type(form, EMAIL);
		click(form, "I made the payment");
		// Before any status is set for this e-mail and id, the expected answer is Pending.
		assertEquals("Payment status: Pending. Please check again later.", message());

		SellerService.set_PaymentStatus(EMAIL, "id-Song", "Completed");
		click(form, "I made the payment");
		// Completed leads past the status message, and this test expects only some error text from
		// the step after it.
		assertTrue(message().startsWith("Error"));

		server.stop(0);
		click(form, "I made the payment");
		// Once the server is stopped, the status shows as Empty rather than as an error.
		assertEquals("Payment status: Empty. Please check again later.", message());
	}

	@Test
	public void kodekeyIsAskedOfTheKodekeyService() throws Exception
	{
		click(start(), "Use KodeKey");
		assertEquals("Please load a LAMbCase first.", message());

		HttpServer server = SellerService.start(0);
		MainForm form = startSong(server.getAddress().getPort());
		type(form, "KODE-1234");
		click(form, "Use KodeKey");
		// Even with the service running, the code-key request is expected to end in an error
		// message.
		assertTrue(message().startsWith("Error"));
		server.stop(0);
	}

	@Test
	public void extractionWritesTheItemsAndTagsTheMp3s() throws Exception
	{
		File mp3 = folder.newFile("song.mp3");
		byte[] tag = new byte[128];
		// The MP3 is only a 128-byte ID3v1 tag with a title after "TAG" and zeros elsewhere, so
		// its byte 126 is zero and the whole 30-byte comment field is free.
		System.arraycopy("TAGTitle".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 8);
		Files.write(mp3.toPath(), tag);
		File text = folder.newFile("readme.txt");
		Files.write(text.toPath(), "read me".getBytes(StandardCharsets.UTF_8));
		File out = folder.newFolder("out");

		// The item arguments go to the maker as they stand. The key is stored under id-Disc after
		// loading and before the click, so extraction can find it under the container's id.
		MainForm form = start(make("Disc", 1, 0, "http://127.0.0.1:1/", "=" + text, "94CONTAINER/CD_tracks/01 Song.MP3=" + mp3, "+", "/DATA/docs/readme.txt=" + text));
		waitForName(form, "Disc");
		MainForm.putPreferencesValue("id-Disc", KEY);
		type(form, EMAIL);
		click(form, "I made the payment");
		chooseFolder(out);

		// The song lands directly in the chosen folder under the last part of its name, while the
		// data item keeps its docs subfolder.
		File song = new File(out, "01 Song.MP3");
		// Writing and tagging run in the background, so the probe waits until the file exists and
		// its bytes contain the e-mail.
		waitFor(() -> song.exists() && new String(Files.readAllBytes(song.toPath()), StandardCharsets.ISO_8859_1).contains(EMAIL) ? true : null);
		// The tag's start is kept, since only the comment changes.
		assertTrue(new String(Files.readAllBytes(song.toPath()), StandardCharsets.ISO_8859_1).startsWith("TAGTitle"));
		assertEquals("read me", new String(Files.readAllBytes(new File(out, "docs/readme.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void extractionRefusesAWrongKeyAndItemsOutsideTheFolder() throws Exception
	{
		File text = folder.newFile("readme.txt");
		File out = folder.newFolder("out");
		MainForm form = start(make("Disc", 1, 0, "http://127.0.0.1:1/", "/DATA/readme.txt=" + text, "/DATA/../../escaped.txt=" + text));
		waitForName(form, "Disc");
		type(form, EMAIL);
		// Replacing every 0 digit still gives a valid 32-digit key, but the wrong one; GCM rejects
		// the body, so the form reports a load error.
		MainForm.putPreferencesValue("id-Disc", KEY.replace('0', '1'));
		click(form, "I made the payment");
		assertEquals("Error loading LAMbCase.", message());

		MainForm.putPreferencesValue("id-Disc", KEY);
		click(form, "I made the payment");
		// The folder chooser is cancelled once first; the next click must open a fresh chooser,
		// which shows cancelling left the form usable.
		onEventThread(waitForChooser()::cancelSelection);
		click(form, "I made the payment");
		chooseFolder(out);
		assertEquals("Error saving LAMbCase contents.", message());
		// The item whose name climbs out of the folder fails the whole save. Nothing appears
		// beside the temporary root, and out stays empty, with not even the earlier readme
		// written.
		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
		assertEquals(0, out.list().length);
	}

	@Test
	public void cancelStopsTheRequest() throws Exception
	{
		// A server that takes the request and never answers
		ServerSocket silent = new ServerSocket();
		// The bound socket lets the system accept connections into its backlog, but the test never
		// accepts them or answers, so the request hangs until cancelled.
		silent.bind(new InetSocketAddress("127.0.0.1", 0));
		MainForm form = startSong(silent.getLocalPort());
		type(form, EMAIL);
		click(form, "I made the payment");
		JDialog progress = waitFor(() -> window(ServerProcessingDlg.class));
		click(progress, "Cancel");
		waitFor(() -> progress.isShowing() ? null : true);

		// The request now fails at once; a worker that still reported would show its status
		silent.close();
		// Two seconds give the now-failed request time to reach the end of its worker.
		Thread.sleep(2000);
		assertEquals(null, findMessage());
	}

	@Test
	public void exitAndQuitCloseTheWindow() throws Exception
	{
		MainForm form = start();
		click(form, "Exit");
		waitFor(() -> form.isDisplayable() ? null : true);

		MainForm quitForm = start();
		// handleQuit disposes the form at once on the event thread, so the check right after needs
		// no wait, unlike Exit's click.
		onEventThread(() -> quitForm.handleQuit(new MadeEvent("")));
		assertFalse(quitForm.isDisplayable());
	}

	@Test
	public void urlExistsOnlyWhereHeadAnswers200() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Every answer carries a Location header, so /moved is a real redirect to /page that
			// isUrlExists must not follow; a length of -1 sends no body.
			exchange.getResponseHeaders().set("Location", "/page");
			exchange.sendResponseHeaders(path.equals("/page") ? 200 : path.equals("/moved") ? 302 : 404, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		assertTrue(Paypal.isUrlExists(base + "/page"));
		assertFalse(Paypal.isUrlExists(base + "/missing"));
		assertFalse(Paypal.isUrlExists(base + "/moved"));
		server.stop(0);
		// After the stop nothing answers, and the check gives false rather than throwing.
		assertFalse(Paypal.isUrlExists(base + "/page"));
	}

	// A container made by the maker stand-in, its key KEY, its id "id-" and its name
	private String make(String name, int majorVersion, int sellingOption, String serviceUrl, String... items) throws Exception
	{
		String path = folder.getRoot() + "/" + name + ".lmbc";
		// Arguments follow the header's field order: name, major version, minor version 2, selling
		// option, id, seller e-mail, payment and return addresses, the service address twice and
		// the currency code. The key and then the items come last.
		List<String> args = new ArrayList<String>(Arrays.asList(path, name, "" + majorVersion, "2", "" + sellingOption, "id-" + name,
				"seller@example.com", "http://127.0.0.1:1/pay", "http://127.0.0.1:1/done", serviceUrl, serviceUrl, "USD", KEY));
		args.addAll(Arrays.asList(items));
		ContainerMaker.main(args.toArray(new String[0]));
		return path;
	}

	// The container "Song", its service at the port
	private MainForm startSong(int port) throws Exception
	{
		MainForm form = start(make("Song", 1, 0, "http://127.0.0.1:" + port + "/"));
		waitForName(form, "Song");
		return form;
	}

	private static MainForm start(String... args) throws Exception
	{
		closeWindows();
		MainForm.main(args);
		return waitFor(() -> window(MainForm.class));
	}

	private static <T extends Window> T window(Class<T> type)
	{
		// Only showing windows count, and the first match in Window.getWindows order wins; null
		// makes waitFor try again.
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return type.cast(window);
		return null;
	}

	private static List<Component> components(Component root)
	{
		// The root comes first, then each child's subtree depth first, so field and button lookups
		// follow the component tree's order.
		List<Component> all = new ArrayList<Component>(Arrays.asList(root));
		if (root instanceof Container)
			for (Component child : ((Container)root).getComponents())
				all.addAll(components(child));
		return all;
	}

	private static JTextField field(Window window, int index)
	{
		List<Component> fields = components(window);
		fields.removeIf(c -> !(c instanceof JTextField));
		// Index 0 is the first text field in that walk; an index past the last throws
		// IndexOutOfBoundsException, which waitFor passes on.
		return (JTextField)fields.get(index);
	}

	private static AbstractButton button(Window window, String text)
	{
		for (Component c : components(window))
			if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
				return (AbstractButton)c;
		throw new AssertionError("no button " + text);
	}

	private static List<Boolean> buttonsEnabled(MainForm form)
	{
		return Arrays.asList(button(form, "Pay Now").isEnabled(), button(form, "I made the payment").isEnabled(), button(form, "Use KodeKey").isEnabled());
	}

	// Later, since the click may open a modal dialog
	private static void click(Window window, String text)
	{
		SwingUtilities.invokeLater(() -> button(window, text).doClick());
	}

	private static void type(MainForm form, String text) throws Exception
	{
		onEventThread(() -> field(form, 1).setText(text));
	}

	private static void waitForName(MainForm form, String name) throws Exception
	{
		waitFor(() -> field(form, 0).getText().equals(name) ? true : null);
	}

	private static JFileChooser waitForChooser() throws Exception
	{
		// Every window is searched, since the chooser sits inside its own dialog; a chooser in a
		// window that isn't showing is skipped.
		return waitFor(() -> {
			for (Window window : Window.getWindows())
				for (Component c : components(window))
					if (window.isShowing() && c instanceof JFileChooser)
						return (JFileChooser)c;
			return null;
		});
	}

	private static void chooseFolder(File folder) throws Exception
	{
		JFileChooser chooser = waitForChooser();
		onEventThread(() -> {
			// Selecting and approving on the event thread hands the folder to the code that opened
			// the chooser, as a user's click would.
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
	}

	// The text of the message box on screen, which is then closed; the progress monitor's box has
	// no text message
	private static String findMessage()
	{
		for (Window window : Window.getWindows())
			for (Component c : components(window))
				if (window.isShowing() && c instanceof JOptionPane && ((JOptionPane)c).getMessage() instanceof String)
				{
					((JOptionPane)c).setValue(JOptionPane.OK_OPTION);
					return (String)((JOptionPane)c).getMessage();
				}
		return null;
	}

	private static String message() throws Exception
	{
		return waitFor(JobsTest::findMessage);
	}

	private static String browserUrl() throws Exception
	{
		// Trim drops surrounding whitespace such as a trailing line end, so callers can match the
		// bare address.
		return waitFor(() -> BROWSER_LOG.exists() && BROWSER_LOG.length() > 0 ? new String(Files.readAllBytes(BROWSER_LOG.toPath()), StandardCharsets.UTF_8).trim() : null);
	}

	private static void onEventThread(Runnable work) throws Exception
	{
		SwingUtilities.invokeAndWait(work);
	}

	// Asks on the event thread until the answer is not null
	private static <T> T waitFor(Callable<T> probe) throws Exception
	{
		// 300 tries, 50 ms apart, give about 15 seconds before the timeout. Each try runs the
		// probe through a FutureTask on the event thread, so Swing components are read on their
		// own thread. An exception in the probe comes out of get() wrapped in ExecutionException.
		for (int i = 0; i < 300; i++)
		{
			FutureTask<T> task = new FutureTask<T>(probe);
			SwingUtilities.invokeAndWait(task);
			if (task.get() != null)
				return task.get();
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
