/*
 * Stand-in for the web search service that nlk.indexer.ws.WSv5Client asks, which the program
 * doesn't name and which can't be had: an HTTP service on 127.0.0.1 that searches a file of pages
 * instead of the web.
 */
package websearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Answers GET /websearch?q=&lt;words&gt;&amp;type=&lt;kind&gt; with the pages of its file that hold
 * any of the words, the closest first, a line a page: address, title, distance (0 to 10: 10
 * times the share of the words the page lacks) and description, split by tabs. The file has a
 * line a page: address, title and description split by tabs.
 */
public class WebSearchServer implements HttpHandler
{
	public WebSearchServer(File pages)
	{
		_pages = pages;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String words = "";
		String query = exchange.getRequestURI().getRawQuery();

		for (StringTokenizer st = new StringTokenizer(query != null ? query : "", "&"); st.hasMoreTokens(); )
		{
			String param = st.nextToken();

			if (param.startsWith("q="))
				words = URLDecoder.decode(param.substring(2), "UTF-8");
		}

		byte[] answer = search(words).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	String search(String words) throws IOException
	{
		final List wordList = new ArrayList();

		for (StringTokenizer st = new StringTokenizer(words.toLowerCase()); st.hasMoreTokens(); )
			wordList.add(st.nextToken());

		List hits = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(_pages));

		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] page = line.split("\t");
			int found = 0;

			for (int i = 0; i < wordList.size(); i++)
				found += line.toLowerCase().indexOf((String) wordList.get(i)) >= 0 ? 1 : 0;

			if (page.length >= 2 && found > 0)
				hits.add(new Object[] { new Float(10f * (wordList.size() - found) / wordList.size()),
					page[0] + '\t' + page[1], page.length > 2 ? page[2] : "" });
		}

		in.close();
		Collections.sort(hits, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((Float) ((Object[]) a)[0]).compareTo((Float) ((Object[]) b)[0]);
			}
		});
		StringBuffer answer = new StringBuffer();

		for (int i = 0; i < hits.size(); i++)
		{
			Object[] hit = (Object[]) hits.get(i);
			answer.append(hit[1]).append('\t').append(hit[0]).append('\t').append(hit[2]).append('\n');
		}

		return answer.toString();
	}

	/**
	 * Serves the file of pages on 127.0.0.1.
	 *
	 * @param args the file of pages, and the port (8079 when not given)
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8079;
		HttpServer server = HttpServer.create(
			new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/websearch", new WebSearchServer(new File(args[0])));
		server.start();
		System.out.println("Web search stand-in on http://127.0.0.1:" + server.getAddress().getPort()
			+ "/websearch");
	}

	private File _pages;
}
