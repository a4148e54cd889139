/*
 * Each run sends one history request through the handler, starting at the handler's index. It then
 * does one of two things: it replaces _soupInfo with a whole SoupInfo and takes the index that
 * came with it, or it applies each returned modification in order to the published claims of
 * _soupInfo and advances the index by their count. The handler keeps the index and sends the
 * requests, while the task edits its own SoupInfo. The refresh is posted to the Swing event thread
 * after either path, so the handler's other callbacks run on the timer thread.
 */
package nlk.soup.utils;

import core.base.Module;

import java.util.Enumeration;

import javax.swing.SwingUtilities;

import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;

/**
 * The poll of a soup's history: asks for the modifications since the client's index, applies them
 * to the client's SoupInfo and tells the handler of each; where the soup sends itself whole,
 * hands that on.
 */
public class GetSoupModificationHistoryTask extends java.util.TimerTask
{
	private GetSoupModificationHistoryTaskHandler _handler;

	private Module _module;

	/**
	 * Replaced whole when a full soup arrives; otherwise apply edits its claim table in place.
	 */
	private SoupInfo _soupInfo;

	private SoupUser _soupUser;

	private ObjectId _cmapResId;

	private SoupLocationInfo _soupLocationInfo;

	public GetSoupModificationHistoryTask(GetSoupModificationHistoryTaskHandler handler, Module module,
		SoupInfo soupInfo, SoupUser soupUser, ObjectId cmapResId, SoupLocationInfo soupLocationInfo)
	{
		_handler = handler;
		_module = module;
		_soupInfo = soupInfo;
		_soupUser = soupUser;
		_cmapResId = cmapResId;
		_soupLocationInfo = soupLocationInfo;
	}

	public void run()
	{
		try
		{
			SoupModification mod = new SoupModification();
			// The request names the first history entry not yet seen, e.g. index 7 once seven
			// modifications have been applied.
			mod.setGetSoupModificationHistoryModification(_handler.getSoupModificationHistoryIndex());
			SoupServiceEvt evt = new SoupServiceEvt(new SoupServiceRepEvt(_module), _module,
				_soupLocationInfo.getServerId(), _soupLocationInfo.getSoupResId(), _soupUser, _cmapResId, mod, null);
			SoupModificationConfirmation confirmation = _handler.sendRequestToService(evt).getDefaultModificationConfirmation();
			// Rethrowing sends control to the catch, so neither the index nor the display changes
			// on a failed request.
			if (confirmation._exception != null)
				throw confirmation._exception;
			if (confirmation.getSoupClientInfo() != null)
			{
				SoupClientInfo info = confirmation.getSoupClientInfo();
				// Later polls apply modifications to this new SoupInfo, not to the one given to
				// the constructor.
				_soupInfo = info.getSoupInfo();
				_handler.handleNewSoupInfo(_soupInfo);
				// Taken from the reply rather than counted, since no modifications were applied on
				// this path.
				_handler.setSoupModificationHistoryIndex(info.getSoupModificationHistoryIndex());
			}
			else
			{
				ExtVector history = confirmation.getModificationHistory();
				// Order matters: a publish followed by an unpublish from the same map leaves that
				// map off the claim.
				for (int i = 0; i < history.size(); i++)
					apply((SoupModification) history.elementAt(i));
				// e.g. index 7 with 3 modifications becomes 10, so the next poll asks from 10.
				_handler.incrementSoupModificationHistoryIndex(history.size());
			}
			// refreshDisplay works on Swing components, so it is queued for the event thread; the
			// timer thread does not wait for it.
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						_handler.refreshDisplay();
					}
				});
		}
		catch (Exception e)
		{
			// a failed poll is tried again at the next period
			e.printStackTrace();
		}
	}

	private void apply(SoupModification m)
	{
		String function = m.getServiceFunction();
		Object arg = m.getArgument();
		ObjectId cmap = m.getCmapResId();
		ExtHashtable claims = _soupInfo.getPublishedSoupClaims();
		// Looked up only when the argument is a proposition; other functions carry a filter, a
		// Boolean or a user id.
		PublishedSoupClaim claim = arg instanceof SoupProposition ? _soupInfo.getPublishedSoupClaim((SoupProposition) arg) : null;
		if (function.equals("publish_claim"))
		{
			// The first map to publish a text makes its entry under the proposition's key.
			if (claim == null)
				claims.put(PublishedSoupClaim.getKey((SoupProposition) arg), claim = new PublishedSoupClaim((SoupProposition) arg));
			claim.addPublisher(cmap, m.getUser(), (SoupProposition) arg);
			_handler.handleClaimPublished((SoupProposition) arg, m.getUser(), cmap);
		}
		else if (function.equals("unpublish_claim") || function.equals("delete_user_claim"))
		{
			// The entry is dropped only when the removed map was its last publisher; the handler
			// is told in either case.
			if (claim != null && claim.removePublisher(cmap) && claim.getPublisherCount() == 0)
				claims.remove(PublishedSoupClaim.getKey((SoupProposition) arg));
			if (function.equals("unpublish_claim"))
				_handler.handleClaimUnpublished((SoupProposition) arg, cmap);
			else
				_handler.handleUserClaimDeleted((SoupProposition) arg, cmap);
		}
		else if (function.equals("unpublish_cmaps_claims"))
		{
			// The keys are copied first so entries can be removed from the table during the loop.
			for (Enumeration e = new java.util.Vector(claims.keySet()).elements(); e.hasMoreElements(); )
			{
				Object key = e.nextElement();
				PublishedSoupClaim c = (PublishedSoupClaim) claims.get(key);
				if (c.removePublisher(cmap) && c.getPublisherCount() == 0)
					claims.remove(key);
			}
			_handler.handleCmapsClaimsUnpublished(cmap);
		}
		else if (function.equals("remove_claim"))
		{
			// Removed whatever publishers the claim still has.
			claims.remove(PublishedSoupClaim.getKey((SoupProposition) arg));
			_handler.handleClaimRemoved((SoupProposition) arg);
		}
		else if (function.equals("add_discussion_thread") && claim != null)
			claim.setSoupDTInfo(m.getSoupDTInfo());
		else if (function.equals("remove_discussion_thread") && claim != null)
			claim.setSoupDTInfo(null);
		else if (function.equals("change_filter_type"))
			_handler.handleSoupFilterTypeChanged((SoupFilter) arg);
		else if (function.equals("change_anonymous_participation_permission"))
			_handler.handleAnonymousParticipationPermissionChanged(((Boolean) arg).booleanValue());
		else if (function.equals("change_user_unpublish_claims_permission"))
			_handler.handleUserUnpublishClaimsPermissionChanged(((Boolean) arg).booleanValue());
		else if (function.equals("add_user"))
			_handler.handleUserAdded((String) arg, false);
		else if (function.equals("remove_user"))
			_handler.handleUserRemoved((String) arg);
	}
}
