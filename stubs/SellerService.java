package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the seller's SOAP web service, on this machine: it reads the extractor's three
 * requests and answers them. It is billing and licence, so the payment status is Pending for
 * every e-mail and container unless a test's own call of set_PaymentStatus sets one, and both
 * key requests always refuse: no key is handed out here.
 * Run: java -cp target/test-classes stubs.SellerService PORT
 */
public class SellerService implements HttpHandler
{
	private static final Map<String, String> paymentStatuses = new ConcurrentHashMap<String, String>();

	public static void set_PaymentStatus(String paypalEmail, String lcid, String status)
	{
		paymentStatuses.put(paypalEmail + "\n" + lcid, status);
	}

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new SellerService());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
		System.out.println("Seller service stand-in at http://127.0.0.1:" + args[0] + "/");
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String operation;
		String answer;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Node body = request.getElementsByTagNameNS("*", "Body").item(0);

			Node operationElement = body.getFirstChild();
			while (operationElement.getNodeType() != Node.ELEMENT_NODE)
				operationElement = operationElement.getNextSibling();
			operation = operationElement.getLocalName();

			if (operation.equals("IsPaymentProcessed"))
			{
				String status = paymentStatuses.get(parameter(request, "paypalEmail") + "\n" + parameter(request, "lcid"));
				answer = (status == null) ? "Pending" : status;
			}
			else
			{
				answer = "Error: no payment for this container has been confirmed.";
			}
		}
		catch (Exception e)
		{
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}

		byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + operation + "Response xmlns=\"http://tempuri.org/\">"
				+ "<" + operation + "Result>" + answer + "</" + operation + "Result>"
				+ "</" + operation + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, response.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response);
		out.close();
	}

	private static String parameter(Document request, String name)
	{
		return request.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}
}
