/*
 * Checks that the shared token manager releases a token whose accessed flag was cleared: it polls
 * until the manager no longer returns the token, then requires a read from the token's stream to
 * fail.
 */
package nlk.resio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import nlk.base.ObjectId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceTokenManagerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/** A token not accessed since the last sweep is released by the next one (10 s after the first token). */
	@Test
	public void dropsAnExpiredToken() throws Exception
	{
		ResourceTokenManager manager = ResourceTokenManager.getInstance();
		File file = _tmp.newFile("map.cmap");
		ResourceToken token = manager.createToken(file.getPath(), "r", null, new ObjectId(), null, null);
		assertNotNull(manager.getToken(token.getId()));
		// Clearing the flag makes the token look untouched, so the next sweep may drop it.
		token.getSetWasAccessed(false);

		// Polls at most 150 times 100 ms, which is 15 s, and stops as soon as the token is gone.
		for (int i = 0; i < 150 && manager.getToken(token.getId()) != null; i++)
			Thread.sleep(100);

		assertNull(manager.getToken(token.getId()));
		// A released token must have closed its stream, so the read has to throw IOException; a
		// returned byte reaches fail().
		try
		{
			token.getInputStream().read();
			fail("the stream is still open");
		}
		catch (IOException closed)
		{
		}
	}
}
