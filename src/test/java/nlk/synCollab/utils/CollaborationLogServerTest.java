/*
 * Runs the log server in a separate JVM whose working directory is the temporary folder, waits
 * until its port listens, then sends two events through a CollaborationLogger and reads
 * collaboration.log in that folder until the second event appears. The server's output goes to
 * out.txt, and the finally block destroys the process and waits for it, even when an assertion
 * fails.
 */
package nlk.synCollab.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import nlk.base.ObjectId;
import nlk.synCollab.client.CollaborationTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The collaboration log server, started by its main in a process of its own, and the events a
 * CollaborationLogger sends it.
 */
public class CollaborationLogServerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void writesTheEventsOfTheLoggers() throws Exception
	{
		File dir = _tmp.getRoot(), log = new File(dir, "collaboration.log");
		Process server = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), CollaborationLogServer.class.getName() })
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		try
		{
			for (int i = 0; i < 100 && !CollaborationTest.isListening(CollaborationLogger.LOG_SERVER_PORT); i++)
				Thread.sleep(100);
			// The levels 2 and 4 passed below show up as INFO and ERROR in the lines checked
			// after.
			CollaborationLogger logger = new CollaborationLogger("10.1.2.3", "127.0.0.1", "CLIENT");
			logger.logMessage(new ObjectId("map1"), "Test::run", "entered", 2);
			logger.logMessageAndClose(new ObjectId("map1"), "Test::run", "failed", 4);
			String text = "";
			// The server writes the log on its own schedule, so the file is read again every 100
			// ms, up to 50 times, until it holds "failed".
			for (int i = 0; i < 50 && text.indexOf("failed") < 0; i++, Thread.sleep(100))
				text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
			// Requiring an index above 0 means some text must come before the match in the file.
			assertTrue(text, text.indexOf("INFO  collaboration.CLIENT - 10.1.2.3 map1 Test::run: entered") > 0);
			assertTrue(text, text.indexOf("ERROR collaboration.CLIENT - 10.1.2.3 map1 Test::run: failed") > 0);
		}
		finally
		{
			server.destroy();
			server.waitFor();
		}
	}
}
