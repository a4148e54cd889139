package nlk.synCollab.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server and two clients, each started from its start in a process of its own (the
 * clients are CollaborationTestClients, a client that reads what its user does from its
 * input), working on one map of the server together.
 */
public class CollaborationTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private Vector _processes = new Vector();

	@After
	public void stopProcesses()
	{
		for (int i = 0; i < _processes.size(); i++)
			((Process) _processes.elementAt(i)).destroy();
	}

	@Test
	public void twoClientsWorkOnAMapTogether() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File serverDir = _tmp.newFolder("server");
		FileWriter config = new FileWriter(new File(serverDir, "serverconfig.txt"));
		config.write("server.port=" + port + "\nserver.id=SRV1\ncollaboration.audio=enabled\n");
		config.close();
		final Process server = start(serverDir, new String[] { "edu.cyverix.server.CMapServer" }, null);
		final File serverOut = new File(serverDir, "out.txt");
		new Thread() {
			public void run()
			{
				try
				{
					// its log, read so that the server never waits to write it
					server.getInputStream().transferTo(new java.io.FileOutputStream(serverOut));
				}
				catch (Exception e)
				{
				}
			}
		}.start();
		for (int i = 0; i < 100 && !isListening(port); i++)
			Thread.sleep(200);
		File voice = _tmp.newFile("voice.wav");
		byte[] tone = new byte[8000 * 2 * 4];
		for (int i = 0; i < tone.length / 2; i++)
		{
			short sample = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
			tone[2 * i] = (byte) sample;
			tone[2 * i + 1] = (byte) (sample >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone),
			new AudioFormat(8000, 16, 1, true, false), tone.length / 2), AudioFileFormat.Type.WAVE, voice);
		Client ann = new Client("ann", port, voice), bob = new Client("bob", port, voice);

		// asking to collaborate on a map another client holds: declined, then accepted
		String map = ann.ask("create Trip");
		ann.ask("open " + map);
		ann.ask("add Sun 100 100");
		bob.ask("open " + map);
		bob.ask("click collaborate Bob");
		ann.ask("click collaboration_denied");
		bob.ask("click OK");
		bob.waitFor("title=untitled map=[] drawing=false saveChat=false");
		bob.ask("open " + map);
		bob.ask("click editCopy");
		bob.waitFor("title=Untitled map=[] drawing=false saveChat=false");
		bob.ask("open " + map);
		bob.ask("click collaborate Bob");
		ann.ask("click collaboration_accepted Ann");
		bob.waitFor("title=Trip map=[Sun@100,100] drawing=false participants=2");

		// edits both ways
		ann.ask("add Moon 200 150");
		bob.waitFor("map=[Moon@200,150, Sun@100,100]");
		bob.ask("label Sun Star");
		bob.ask("move Moon 300 60");
		ann.ask("draw");
		ann.waitFor("map=[Moon@300,60, Star@100,100] drawing=true");
		bob.waitFor("map=[Moon@300,60, Star@100,100] drawing=true");

		// File/Save, by the client that joined and by the one that had the map, writes the
		// session's map to its place under its name
		bob.ask("Save");
		bob.waitFor("read " + map, "stored=[Moon, Star]");
		ann.ask("add Comet 50 250");
		ann.ask("Save");
		ann.waitFor("read " + map, "stored=[Comet, Moon, Star]");
		bob.waitFor("title=Trip map=[Comet@50,250, Moon@300,60, Star@100,100]");

		// chat, and saving it
		ann.ask("chat hello Bob");
		bob.waitFor("Ann: hello Bob");
		File chat = new File(_tmp.getRoot(), "chat.txt");
		bob.ask("savechat " + chat);
		for (int i = 0; i < 50 && !chat.exists(); i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(chat.toPath())).indexOf("Ann: hello Bob") >= 0);

		// voice: Ann's microphone, mixed by the service, played at Bob's
		bob.ask("Receive");
		ann.ask("Send");
		File heard = new File(bob._dir, "heard.raw");
		int loudest = 0;
		for (int i = 0; i < 100 && loudest < 2000; i++, Thread.sleep(200))
		{
			byte[] samples = heard.exists() ? Files.readAllBytes(heard.toPath()) : new byte[0];
			for (int j = 0; j + 1 < samples.length; j += 2)
				loudest = Math.max(loudest, Math.abs((short) ((samples[j] & 0xff) | (samples[j + 1] << 8))));
		}
		assertTrue("loudest sample heard " + loudest, loudest >= 2000);

		// leaving with changes not saved asks to save them, and joining late through the
		// session's master
		bob.ask("label Comet Mars");
		bob.ask("close");
		bob.ask("click Yes");
		bob.waitFor("no window");
		bob.waitFor("read " + map, "stored=[Mars, Moon, Star]");
		ann.waitFor("participants=1");
		ann.ask("delete Moon");
		ann.ask("add Hint 10 10 transient"); // shown, not stored, sent with the map to who joins
		bob.ask("open " + map);
		bob.ask("click collaborate Bob");
		ann.ask("click collaboration_accepted");
		bob.waitFor("title=Trip map=[Hint@10,10, Mars@50,250, Star@100,100] drawing=false participants=2");
		ann.waitFor("participants=2");

		// closing the window ends the session for it; a lost connection leaves an untitled copy
		ann.ask("close");
		ann.ask("click No");
		bob.waitFor("participants=1");
		server.destroy();
		bob.ask("click OK");
		bob.waitFor("title=untitled map=[Hint@10,10, Mars@50,250, Star@100,100] drawing=false saveChat=false");
	}

	public static boolean isListening(int port)
	{
		try
		{
			new Socket("127.0.0.1", port).close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private Process start(File dir, String[] mainAndArgs, File voice) throws Exception
	{
		Vector command = new Vector();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Xbootclasspath/a:" + new File(new File(CollaborationTest.class.getProtectionDomain()
			.getCodeSource().getLocation().toURI()).getParentFile(), "acl-boot"));
		command.add("-Duser.home=" + dir);
		if (voice != null)
		{
			command.add("-Dsoundfile.in=" + voice);
			command.add("-Dsoundfile.out=" + new File(dir, "heard.raw"));
		}
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		for (int i = 0; i < mainAndArgs.length; i++)
			command.add(mainAndArgs[i]);
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		_processes.add(p);
		return p;
	}

	/** A client process: commands to its input, its answers ("> " lines) from its output. */
	private class Client
	{
		File _dir;
		PrintWriter _in;
		LinkedBlockingQueue _answers = new LinkedBlockingQueue();

		Client(String name, int port, File voice) throws Exception
		{
			_dir = _tmp.newFolder(name);
			final Process p = start(_dir, new String[] { CollaborationTestClient.class.getName(), "SRV1",
				String.valueOf(port) }, voice);
			_in = new PrintWriter(p.getOutputStream(), true);
			final PrintWriter log = new PrintWriter(new FileWriter(new File(_dir, "out.txt")), true);
			new Thread() {
				public void run()
				{
					try
					{
						BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
						for (String line; (line = out.readLine()) != null; log.println(line))
							if (line.startsWith("> "))
								_answers.put(line.substring(2));
					}
					catch (Exception e)
					{
					}
				}
			}.start();
		}

		String ask(String command) throws Exception
		{
			_in.println(command);
			String answer = (String) _answers.poll(60, TimeUnit.SECONDS);
			if (answer == null || answer.startsWith("failed"))
				fail(command + ": " + answer);
			return answer;
		}

		void waitFor(String part) throws Exception
		{
			waitFor("state", part);
		}

		void waitFor(String command, String part) throws Exception
		{
			String state = null;
			for (int i = 0; i < 100; i++, Thread.sleep(200))
				if ((state = ask(command)).indexOf(part) >= 0)
					return;
			assertEquals(part, state);
		}
	}
}
