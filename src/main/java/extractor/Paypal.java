/*
 * Builds a payment page address from a base URL plus invoice, item number and optional return URL
 * and price query parameters, then opens it in the browser on a separate thread. The instance
 * fields set by either constructor are read only when HandlePayment calls GeneratePayPalURL. Two
 * static helpers stand apart: one derives an invoice string by hashing machine, email and item
 * data with the current time, the other probes a URL with a HEAD request.
 */
package extractor;

import cryptography.SHA256Digest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import util.BareBonesBrowserLaunch;

public class Paypal {
	public String get_PaymentUrl() {
		return paymentUrl;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public String getInvoice() {
		return invoice;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
	
	public Paypal(String paymentUrl,String itemNumber,String invoice,String returnUrl) {
		this.paymentUrl = paymentUrl;
		this.itemNumber = itemNumber;
		this.invoice = invoice;
		this.returnUrl = returnUrl;
		// A price of 0 makes GeneratePayPalURL leave out the buyer_price parameter.
		this.buyerPrice = 0d;
	}

	public Paypal(String paymentUrl,String itemNumber,String invoice,String returnUrl,double buyerPrice) {
		this.paymentUrl = paymentUrl;
		this.itemNumber = itemNumber;
		this.invoice = invoice;
		this.returnUrl = returnUrl;
		this.buyerPrice = buyerPrice;
	}
	
	private String paymentUrl;
	private String itemNumber;
	private String invoice;
	private String returnUrl;
	private double buyerPrice;

	/**
	 * Text values are URL-encoded as UTF-8, so invoice "a b", item "7", empty return URL and price
	 * 0 give paymentUrl + "?invoice=a+b&item_number=7".
	 */
	private String GeneratePayPalURL() {
		StringBuilder url = new StringBuilder();

		try {
			url.append(paymentUrl);
			url.append("?invoice=");
			url.append(URLEncoder.encode(invoice, "UTF-8"));

			url.append("&item_number=");
			url.append(URLEncoder.encode(itemNumber, "UTF-8"));

			if(returnUrl!=null && returnUrl.length()>0)
			{
				url.append("&return=");
				url.append(URLEncoder.encode(returnUrl, "UTF-8"));
			}
			if(buyerPrice>0)
			{
				url.append("&buyer_price=");
				// The double is appended unencoded in its default text form, so 9.5 becomes
				// "buyer_price=9.5".
				url.append(buyerPrice);
			}
		} catch (UnsupportedEncodingException ex) {
			// If encoding fails, the partly built address is still returned.
			ex.printStackTrace();
		}

		return url.toString();
	}

	public void HandlePayment() {
		// Launching the browser on its own thread lets HandlePayment return at once.
		PaypalThread thread = new PaypalThread(GeneratePayPalURL());
		thread.start();
	}
	/**
	 * The current time in the hashed text makes calls with equal arguments differ once the clock's
	 * seconds change; if hashing throws, the empty string is returned.
	 */
	public static String GenerateInvoice(String machineUID,String email,String itemNumber)
	{
		String invoiceStr = machineUID + email + itemNumber + Calendar.getInstance().getTime().toString();
		String result = "";
		try {
			result = SHA256Digest.getStringDigest(invoiceStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	private class PaypalThread extends Thread {
		private String url;

		public PaypalThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			BareBonesBrowserLaunch.openURL(this.url);
		}
	}
		
	public static boolean isUrlExists(String URLName){		
		try {
			// This flag is static and affects every later HttpURLConnection in the JVM; with it
			// off, a redirect status is not 200 and so yields false.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =
					(HttpURLConnection) new URL(URLName).openConnection();			
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Malformed URLs, network errors and any other exception all count as not existing.
			return false;
		}
	}
}
