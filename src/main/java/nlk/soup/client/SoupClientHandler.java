package nlk.soup.client;

import core.base.CoreWnd;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtHashtable;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.soup.SoupXcp;
import nlk.soup.client.gui.SoupClientDisplay;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.common.UserSoupClaim;
import nlk.soup.utils.GetSoupModificationHistoryTask;
import nlk.soup.utils.GetSoupModificationHistoryTaskHandler;
import nlk.soup.utils.SoupFilter;
import nlk.soup.utils.SoupUtils;

/**
 * Connects one cmap and its SoupClient to the soup service. It mirrors map edits into user claims,
 * sends modifications through the module, applies changes reported by the soup, and keeps
 * registered displays current. Only the methods marked synchronized lock this handler.
 */
public class SoupClientHandler implements GetSoupModificationHistoryTaskHandler
{
	private I18N _i18n;
	private SoupClientMod _module;
	private CMapWnd _cmapWnd;
	private ConceptMap _cmap;
	private SoupClient _client;
	
	private Vector _clientDisplays;
	private Timer _getSoupHistoryModificationTimer;
	private Timer _checkSoupStatusTimer;
	
	/**
	 * 200 * 1000 ms = 200 s. It serves as both the first delay and the period of the reconnect
	 * attempts.
	 */
	public static final int CHECK_SOUP_STATUS_TIMER_PERIOD = 200 * 1000;
	public static final String USER_SOUP_CLAIMS = "user_soup_claims";
	public static final String PUBLISHED_SOUP_CLAIMS = "published_soup_claims";
	
	/**
	 * Constructor
	 * 
	 * @param module
	 * @param cmap
	 * @param client
	 */
	public SoupClientHandler(SoupClientMod module, ConceptMap cmap, SoupClient client)
	{
		super();
		if(module == null) throw new NullPointerException("module");
		if(cmap == null) throw new NullPointerException("cmap");
		if(client == null) throw new NullPointerException("client");
		_i18n = new I18N("nlk.soup.client.encodings.SoupClientHandler");
		_module = module;
		_cmap = cmap;
		_client = client;
		_clientDisplays = new Vector();
	}
	
	/**
	 * Publishes a claim to the soup.
	 * 
	 * @param claim the user soup claim to publish.
	 * 
	 * @exception GenericXcp if the publishing fails.
	 * 
	 * @see UserSoupClaim
	 * @see SoupProposition
	 */
	public void publishClaim(UserSoupClaim claim) throws GenericXcp
	{
		if(claim == null) throw new NullPointerException("claim");
		
		//Join the copied cmap if the displayed cmap's resource id differs from the client's
		ResourceInfo ri = _cmap.getResourceInfoRef();
		if(!_client.getCmapResId().equals(ri.getResourceId()))
			_module.joinCopiedCmap(this, ri.getResourceId());
		
		SoupLocationInfo soupLocInfo = _client.getSoupLocationInfo();
		SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
		SoupModification mod = new SoupModification();
		mod.setPublishClaimModification(claim.getProposition());
		
		SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocInfo.getServerId(), soupLocInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);
		
		// Every soup request follows this pattern: the reply carries any failure as an exception
		// in the default confirmation, and it is rethrown. Local state below therefore changes
		// only after the soup accepted the modification.
		SoupModificationConfirmation confirmation = _module.sendRequestToService(evt, this).getDefaultModificationConfirmation();			
		if(confirmation._exception != null)
			throw confirmation._exception;
		
		claim.setIsClaimPublished(true);
		
		refreshSoupClientDisplaysSoupClaims();
		markCmapModified();
	}
	
	/**
	 * Unpublishes a claim in the soup.
	 * 
	 * @param claim the claim to unpublish.
	 * 
	 * @exception GenericXcp if anything goes wrong.
	 * 
	 * @see UserSoupClaim
	 */
	public synchronized void unpublishClaim(UserSoupClaim claim) throws GenericXcp
	{
		if(claim == null) throw new NullPointerException("claim");
		
		//Join the copied cmap if the displayed cmap's resource id differs from the client's
		ResourceInfo ri = _cmap.getResourceInfoRef();
		if(!_client.getCmapResId().equals(ri.getResourceId()))
			_module.joinCopiedCmap(this, ri.getResourceId());
		SoupLocationInfo soupLocInfo = _client.getSoupLocationInfo();
		SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
		SoupModification mod = new SoupModification();
		mod.setUnpublishClaimModification(claim.getProposition());
		
		SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocInfo.getServerId(), soupLocInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);
		
		SoupModificationConfirmation confirmation = _module.sendRequestToService(evt, this).getDefaultModificationConfirmation();
		if(confirmation._exception != null)
			throw confirmation._exception;
		
		// The history timer restarts, first running at once and then every 30 s. A discussion
		// thread is removed only when the confirmation names one.
		claim.setIsClaimPublished(false);
		restartGetSoupModificationHistoryTimer();
		markCmapModified();
		SoupDTInfo soupDTInfoToDelete = confirmation.getSoupDTInfoToDelete();
		if(soupDTInfoToDelete != null)
			SoupUtils.removeDiscussionThread(soupDTInfoToDelete, _module, _module.getCore());
	}
	
	/**
	 * Delete a claim from the soup client.
	 * 
	 * @param claim the claim to delete.
	 * @exception GenericXcp if anything goes wrong.
	 */
	public void deleteClaim(UserSoupClaim claim) throws GenericXcp
	{
		if(claim == null) throw new NullPointerException("claim");
		
		SoupInfo soupInfo = _client.getSoupInfo();
		if(_client.isConnectedToSoup() && claim.isClaimPublished())
		{
			// A published claim must leave the soup before it is deleted locally. When the soup
			// forbids unpublishing, SoupXcp with code 27 is thrown and the claim stays.
			if(soupInfo.allowUsersToUnpublishClaims())
				unpublishClaim(claim);
			else
				throw new SoupXcp(27);
		}
		removeUserClaim(claim.getProposition());
	}

	public void switchPublishedProposition(SoupProposition newProp) throws GenericXcp
	{
		if(newProp == null) throw new NullPointerException("newProp");

		//Join the copied cmap if the displayed cmap's resource id differs from the client's
		ResourceInfo ri = _cmap.getResourceInfoRef();
		if(!_client.getCmapResId().equals(ri.getResourceId()))
			_module.joinCopiedCmap(this, ri.getResourceId());
		SoupLocationInfo soupLocInfo = _client.getSoupLocationInfo();
		SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
		SoupModification mod = new SoupModification();
		mod.setSwitchPublishedPropositionModification(newProp);

		SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocInfo.getServerId(), soupLocInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);

		SoupServiceRepEvt answer = _module.sendRequestToService(evt, this);
		SoupModificationConfirmation confirmation = answer.getDefaultModificationConfirmation();
		if(confirmation._exception != null)
			throw confirmation._exception;
	}


	/**
	 * Adds a discussion thread associated with the specified claim, displays it
	 * and registers it with the soup.
	 * 
	 * @param claim a published soup claim.
	 * @param cmapWnd the cmap window.
	 * 
	 * @exception GenericXcp
	 */
	public void addDiscussionThread(PublishedSoupClaim claim, CoreWnd cmapWnd) throws GenericXcp
	{
		if(claim == null) throw new NullPointerException("claim");
		if(cmapWnd == null) throw new NullPointerException("wnd");
		
		String initDiscussionThreadTitleString = claim.getProposition().toString();
		
		SoupLocationInfo soupLocnInfo = _client.getSoupLocationInfo();
		// The thread is created and shown before the soup is told about it. setTmpDTInfo below is
		// reached only when the soup accepted the registration.
		SoupDTInfo soupDTInfo = SoupUtils.createNewDiscussionThread(initDiscussionThreadTitleString, soupLocnInfo, _module, _module.getCore());
				
		SoupUtils.displayDiscussionThread(soupDTInfo, _module, _module.getCore(), true);
			
		//Add dt to soup info
		SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
		SoupModification mod = new SoupModification();
		mod.setAddDiscussionThreadModification(soupDTInfo, claim.getProposition());
		
		SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocnInfo.getServerId(), soupLocnInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);
		
		SoupModificationConfirmation confirmation = _module.sendRequestToService(evt, this).getDefaultModificationConfirmation();		
		if(confirmation._exception != null)
			throw confirmation._exception;
		
		claim.setTmpDTInfo(soupDTInfo);
	}

	public void displayDiscussionThread(SoupDTInfo tdi)
	{
		SoupUtils.displayDiscussionThread(tdi, _module, _module.getCore(), false);
	}

	/**
	 * Refresh the local soup info with updated info from the soup.
	 * 
	 * @throws GenericXcp if the update fails.
	 */
	public void refreshSoupClaims() throws GenericXcp
	{
		// The periodic history task is stopped while the soup info and the history index are
		// replaced. It restarts only on success, with a 30 s first delay and a 30 s period; any
		// thrown exception leaves it stopped.
		stopGetSoupModificationHistoryTimer();
		
		SoupLocationInfo soupLocInfo = _client.getSoupLocationInfo();
		SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
		SoupModification mod = new SoupModification();
		mod.setGetSoupClientInfoModification();
		
		SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocInfo.getServerId(), soupLocInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);
		
		SoupModificationConfirmation confirmation = _module.sendRequestToService(evt, this).getDefaultModificationConfirmation();		
		if(confirmation._exception != null)
			throw confirmation._exception;
		
		SoupClientInfo soupClientInfo = confirmation.getSoupClientInfo();
		if(soupClientInfo == null)
			throw new SoupXcp(32);
		
		handleNewSoupInfo(soupClientInfo.getSoupInfo());
		setSoupModificationHistoryIndex(soupClientInfo.getSoupModificationHistoryIndex());
		
		// The argument order here is (period, delay), the reverse of Timer.schedule.
		startGetSoupModificationHistoryTimer(30000, 30000);
		
		refreshDisplay();
	}
	
	/**
	 * Handles a connection added to the cmap, which is the displayed cmap, by adding the proposition to the store
	 * of user soup claims.
	 * @param conn
	 */
	public synchronized void handleCmapConnectionAdded(Connection conn)
	{		
		Enumeration conns = _cmap.getConnectionRefs();
		if(conns == null)
		{
			System.out.println("SoupClientHandler::handleCmapConnectionAdded: Cmap has null connection references list");
			return;
		}
		
		
		// A proposition is two connections that meet at a middle node. When conn starts at a
		// Concept it is the first leg and pairs with every connection leaving conn's second node.
		// Otherwise it is the second leg and pairs with every connection entering conn's first
		// node. E.g. with A→L and L→B, adding either one yields SoupProposition(A→L, L→B). One new
		// connection can yield several claims.
		boolean isFirstConceptTransition = conn.getFirstNodeRef() instanceof Concept;
		
		while(conns.hasMoreElements())
		{
			Connection nextConn = (Connection)conns.nextElement();
			
			// The new connection is already in the map's list, so it must not pair with itself.
			if(nextConn.equals(conn))
				continue;
			
			if(isFirstConceptTransition)
			{
				if(conn.getSecondNodeRef().equals(nextConn.getFirstNodeRef()))
				{
					// An invalid pairing is logged and skipped, and the scan goes on.
					try{
						addUserSoupClaim(new SoupProposition(conn, nextConn));
					}catch(InvalidParameterXcp e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{	
				if(conn.getFirstNodeRef().equals(nextConn.getSecondNodeRef()))
				{
					try{
						addUserSoupClaim(new SoupProposition(nextConn, conn));
					}catch(InvalidParameterXcp e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		refreshSoupClientDisplaysUserClaims();
		refreshSoupClientDisplaysSoupClaims();
	}

	/**
	 * Handler called when a connection is deleted from the map.
	 * 
	 * @param connection the connection that has been removed from the map.
	 */
	public synchronized void handleCmapConnectionDeleted(final Connection connection)
	{
		if(connection == null) return;
		
		Vector claims = _client.getPropositionsContainingConnection(connection);
		handleDeletedPropositions(claims);
	}
	
	/**
	 * Handler called when a node is deleted from the map.
	 * 
	 * @param node the node that has been removed from the map.
	 */
	public synchronized void handleCmapNodeDeleted(final Node node)
	{
		if(node == null) return;
		
		Vector claims = _client.getPropositionsContainingNode(node);
		handleDeletedPropositions(claims);
	}
	
	private void handleDeletedPropositions(Vector propositions)
	{
		if(propositions == null) throw new NullPointerException("claims");
		
		for(int i = 0; i < propositions.size(); i++)
			handleDeletedProposition((SoupProposition)propositions.elementAt(i));
		
		markCmapModified();
	}
	
	/**
	 * Removes the specified proposition from the client. If the whole claim is removed, the
	 * client displays are told so; if the proposition was the claim's first proposition and
	 * another one takes its place, the published proposition is switched when the claim is published.
	 * 
	 * @param sp the deleted proposition.
	 * @return The affected user soup claim, or null if an error occurred.
	 */
	private UserSoupClaim handleDeletedProposition(SoupProposition sp)
	{
		if(sp == null) throw new NullPointerException("sp");
		
		boolean switchPublishedPropositions = false;
		try{
			// The first-proposition check has to run before removeClaim, because removing sp can
			// change which proposition is first. The flag keeps sp's role in the claim as it was
			// before the removal.
			if(_client.isFirstProposition(sp))
				switchPublishedPropositions = true;
			
			UserSoupClaim claim = _client.removeClaim(sp);
			
			// A non-null result means the whole claim went away with sp, so every display drops
			// it. A null result means the claim survives under another proposition.
			if(claim != null)
			{
				for(int i = 0; i < _clientDisplays.size(); i++)
				{
					SoupClientDisplay cd = (SoupClientDisplay)_clientDisplays.elementAt(i);
					cd.removeUserSoupClaim(claim);
				}
			}
			else if(switchPublishedPropositions && !_client.isFirstProposition(sp))
			{//make the new first proposition the published proposition
				claim = _client.getUserSoupClaim(sp);
				if(claim.isClaimPublished())
					switchPublishedProposition(claim.getProposition());
				repaintSoupClientDisplaysUserClaims();
			}
			
			// Null is returned both after a caught GenericXcp and when the claim survived without
			// needing a switch.
			return claim;
		}catch(GenericXcp e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Called when the text of a node is updated. Each proposition containing the node is
	 * removed and readded with the new node text.
	 * 
	 * @param node	the node that was updated.
	 * @param modText	the new text with which the node is associated.
	 * 
	 * @see UserSoupClaim
	 */
	public synchronized void handleCmapNodeTextModification(Node node, String modText)
	{
		if(node == null) return;
		if(modText == null) return;
		
		Vector propositions = _client.getPropositionsContainingNode(node);
		if(propositions.size() == 0) return;
		
		for(int i = 0; i < propositions.size(); i++)
		{
			SoupProposition proposition = (SoupProposition)propositions.elementAt(i);
			// Each proposition is removed before its relabelled copy is added. A non-null
			// oldUserClaim means its whole claim was dropped, so the copy is re-added with the old
			// sequence number to keep its place. Null means the claim lives on under another
			// proposition.
			UserSoupClaim oldUserClaim = handleDeletedProposition(proposition);
			SoupProposition newProp;
			
			try{
				// The copy carries the new label while the original stays unchanged, so the
				// original still matches the stored claim in the containment checks below.
				newProp = (SoupProposition)proposition.clone();
				newProp.setNodeLabel(node.getId(), modText);
			}catch(CloneNotSupportedException e)
			{
				// On a failed clone the method returns at once. Later propositions keep the old
				// text, and the published-claims refresh at the end is not run.
				if(oldUserClaim.containsProposition(proposition))
					proposition.setNodeIdToNewId(node.getId());
				e.printStackTrace();
				return;
			}
			
			//Readd the claim with the new node text
			if(oldUserClaim != null)
				addUserSoupClaim(newProp,
										oldUserClaim.getSequenceNumber());
			else
			{
				addUserSoupClaim(newProp);
				if(_client.getUserSoupClaim(proposition).containsProposition(proposition))
					proposition.setNodeIdToNewId(node.getId());
			}
		}
		
		refreshSoupClientDisplaysSoupClaims();
	}
	
	/**
	 * This method should be called to add a user soup claim to the client.
	 * 
	 * @param prop the new proposition.
	 * 
	 * @see UserSoupClaim
	 * @see SoupProposition
	 */
	public synchronized UserSoupClaim addUserSoupClaim(SoupProposition prop)
	{
		if(prop == null) throw new NullPointerException("prop");
		
		// addClaim gives null when no new claim results. Displays are told only about new claims,
		// but the map is marked modified either way.
		UserSoupClaim newClaim = _client.addClaim(prop);
		
		if(newClaim != null)
		{
			for(int i = 0; i < _clientDisplays.size(); i++)
			{
				SoupClientDisplay cd = (SoupClientDisplay)_clientDisplays.elementAt(i);
				cd.addUserSoupClaim(newClaim);
			}
		}
		
		markCmapModified();
		
		return newClaim;
	}
	
	/**
	 * This method should be called to add a user soup claim to the client.
	 * 
	 * @param prop the new proposition.
	 * @param seqNum
	 * @return The new user soup claim.
	 * 
	 * @see UserSoupClaim
	 * @see SoupProposition
	 */
	public synchronized UserSoupClaim addUserSoupClaim(SoupProposition prop, int seqNum)
	{
		if(prop == null) throw new NullPointerException("prop");
		
		UserSoupClaim newClaim = _client.addClaim(prop);
		
		if(newClaim != null)
		{
			// The sequence number is set before the displays reload the whole list, so they show
			// the claim at its old position instead of appending it.
			newClaim.setSequenceNumber(seqNum);
			for(int i = 0; i < _clientDisplays.size(); i++)
			{
				SoupClientDisplay cd = (SoupClientDisplay)_clientDisplays.elementAt(i);
				cd.refreshUserSoupClaims(_client.getUserSoupClaims());
			}
		}
		
		markCmapModified();
		
		return newClaim;
	}
	
	/**
	 * This method should be called to add user soup claims to the client.  It adds all
	 * propositions in the vector to the list of user propositions.
	 * 
	 * @param claims	A vector of soup propositions.
	 * 
	 * @see UserSoupClaim
	 * @see SoupProposition
	 */
	public void addUserSoupClaims(Vector claims)
	{
		if(claims == null) throw new NullPointerException("claims");
		
		for(int i = 0; i < claims.size(); i++)
			addUserSoupClaim((SoupProposition)claims.elementAt(i));
		
		refreshSoupClientDisplaysUserClaims();
		refreshSoupClientDisplaysSoupClaims();
	}

	/**
	 * Removes the specified user soup claim from the claims associated with the cmap in this
	 * cliend handler.
	 * 
	 * @param claim
	 * @throws GenericXcp
	 * 
	 * @see UserSoupClaim
	 */
	public synchronized void removeUserClaim(SoupProposition claim) throws GenericXcp
	{
		if(claim == null) throw new NullPointerException("claim");
		
		// Local removal and the display updates happen first, and the soup request follows only
		// while connected. If that request fails, the exception escapes after the local removal
		// and markCmapModified is not reached.
		UserSoupClaim newClaim = _client.removeClaim(claim);
		if(newClaim != null)
		{
			for(int i = 0; i < _clientDisplays.size(); i++)
			{
				SoupClientDisplay cd = (SoupClientDisplay)_clientDisplays.elementAt(i);
				cd.removeUserSoupClaim(newClaim);
			}
			
			refreshSoupClientDisplaysSoupClaims();
		}
		else
			repaintSoupClientDisplaysUserClaims();
			
		if(_client.isConnectedToSoup())
		{
			//Join the copied cmap if the displayed cmap's resource id differs from the client's
			ResourceInfo ri = _cmap.getResourceInfoRef();
			if(!_client.getCmapResId().equals(ri.getResourceId()))
				_module.joinCopiedCmap(this, ri.getResourceId());
			
			//Delete user claim from soup
			SoupLocationInfo soupLocInfo = _client.getSoupLocationInfo();
			SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
			SoupModification mod = new SoupModification();
			mod.setDeleteUserClaimModification(claim);
			
			SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocInfo.getServerId(), soupLocInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);
			
			SoupModificationConfirmation confirmation = _module.sendRequestToService(evt, this).getDefaultModificationConfirmation();			
			if(confirmation._exception != null)
				throw confirmation._exception;
		}
		
		markCmapModified();
	}

	/**
	 * Attempts to connect to the soup.
	 * 
	 * @see SoupClient
	 */
	public void connectToSoup()
	{
		try
		{
			SoupLocationInfo soupLocnInfo = _client.getSoupLocationInfo();
			SoupServiceRepEvt repEvt = new SoupServiceRepEvt(_module);
			SoupModification mod = new SoupModification();
			mod.setCheckSoupStatusModification();
			
			SoupServiceEvt evt = new SoupServiceEvt(repEvt, _module, soupLocnInfo.getServerId(), soupLocnInfo.getSoupResId(), _client.getSoupUser(), _client.getCmapResId(), mod, null);
			
			SoupModificationConfirmation confirmation = _module.sendRequestToService(evt, this).getDefaultModificationConfirmation();
			if(confirmation._exception != null)
				throw confirmation._exception;
			
			// On success the reconnect timer stops and history polling starts at once, then every
			// 30 s.
			stopCheckSoupStatusTimer();
			startGetSoupModificationHistoryTimer(30000);
			_client.setConnectedToSoup(true);
			
			ObjectId currMapId = _cmap.getResourceInfoRef().getResourceId();
			if(!currMapId.equals(_client.getCmapResId()))
				_module.joinCopiedCmap(this, currMapId);
			
			_module.adjustPublishedClaims(_client, this, _client.getCmapResId());
			
			for(int i = 0; i < _clientDisplays.size(); i++)
				((SoupClientDisplay)_clientDisplays.elementAt(i)).handleConnectToSoup();
		}
		catch(GenericXcp e)
		{
			if(e instanceof SoupXcp)
			{
				System.out.println("SoupXcp:"+e.getErrMsg());
				SoupXcp se = (SoupXcp)e;
				// Codes 10 and 8 show the withdrawn-cmap message and remove this soup client. This
				// relies on setCmapWnd having been called first.
				if(se.getCode() == 10 || se.getCode() == 8)
				{
					JOptionPane.showMessageDialog(_cmapWnd.getContentPane(), _i18n.getString("withdrawnCmapErrorMessage"),
															_i18n.getString("withdrawnCmapErrorMessageTitle"),
															JOptionPane.ERROR_MESSAGE);
					
					_module.removeSoupClient(_cmapWnd, _cmap, this);
				}
			}
			
			// Failures are logged, not rethrown, so the reconnect timer keeps retrying every 200
			// s.
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects the soup client from the soup.
	 * 
	 * @param fromUser if the disconnection was user initiated.
	 */
	public void disconnectFromSoup(boolean fromUser)
	{
		// Does nothing when already disconnected, so a second call starts no second reconnect
		// timer.
		if(_client.isConnectedToSoup())
		{
			stopGetSoupModificationHistoryTimer();
			
			_client.setConnectedToSoup(false);
			_client.setUserDisconnectedFromSoup(fromUser);
			
			for(int i = 0; i < _clientDisplays.size(); i++)
			{
				((SoupClientDisplay)_clientDisplays.elementAt(i)).handleDisconnectedFromSoup();
			}
			
			//Periodically try to reconnect unless the user disconnected
			if(!fromUser)
			{
				// connectToSoup cancels this timer once a reconnect succeeds.
				_checkSoupStatusTimer = new Timer();
				_checkSoupStatusTimer.schedule(new CheckSoupStatusTimerTask(),
											CHECK_SOUP_STATUS_TIMER_PERIOD, CHECK_SOUP_STATUS_TIMER_PERIOD); 
			}
		}
	}
	
	/**
	 * Attempts to reconnect to the soup each time it runs.
	 */
	private class CheckSoupStatusTimerTask extends TimerTask
	{
		public void run()
		{
			try{
				// Exceptions are swallowed because one escaping a TimerTask ends the Timer's
				// thread, and with it every later reconnect attempt.
				connectToSoup();
			}catch(Exception e)
			{}
		}
	}
	
	public void stopCheckSoupStatusTimer() 
	{
		if(_checkSoupStatusTimer != null)
			_checkSoupStatusTimer.cancel();
	}
	
	public void markCmapModified()
	{
		ResourceInfo ri = _cmap.getResourceInfoRef();
		// MAP_MODIFIED is a transient flag on the resource info, written only when it is not
		// already 1.
		Integer modnum = (Integer)ri.getTrans("MAP_MODIFIED");
		if(modnum==null || modnum.intValue()!=1)
			ri.putTrans("MAP_MODIFIED", new Integer(1));
	}
	
	//------UI update methods ----------------
	
	/**
	 * Register a soup client display for updates from this client handler.
	 * 
	 * @param clientDisplay
	 */
	public Hashtable registerSoupClientDisplay(SoupClientDisplay clientDisplay)
	{
		if(clientDisplay == null) throw new NullPointerException("clientDisplay");
		// The display is registered before the snapshot is taken. The returned table holds the
		// user claims and the filtered published claims under USER_SOUP_CLAIMS and
		// PUBLISHED_SOUP_CLAIMS.
		_clientDisplays.add(clientDisplay);
		Hashtable soupLoadInfo = new Hashtable();
		
		soupLoadInfo.put(USER_SOUP_CLAIMS, _client.getUserSoupClaims());
		soupLoadInfo.put(PUBLISHED_SOUP_CLAIMS, filterPublishedSoupClaims());
		
		return soupLoadInfo;
	}
	
	public void unregisterSoupClientDisplay(SoupClientDisplay clientDisplay)
	{
		if(clientDisplay == null) throw new NullPointerException("clientDisplay");
		_clientDisplays.remove(clientDisplay);
	}
	
	/**
	 * Cause all registered client displays to repaint user soup claims.
	 */
	private void repaintSoupClientDisplaysUserClaims()
	{
		for(int i = 0; i < _clientDisplays.size(); i++)
			((SoupClientDisplay)_clientDisplays.elementAt(i)).repaintUserSoupClaims();
	}
	
	/**
	 * Cause all registered client displays to refresh user soup claims.
	 */
	private void refreshSoupClientDisplaysUserClaims()
	{
		for(int i = 0; i < _clientDisplays.size(); i++)
			((SoupClientDisplay)_clientDisplays.elementAt(i)).refreshUserSoupClaims(_client.getUserSoupClaims());
	}
	
	/**
	 * Cause all registered client displays to refresh published soup claims.
	 */
	private void refreshSoupClientDisplaysSoupClaims()
	{
		ExtHashtable soupClaims = filterPublishedSoupClaims();
		
		for(int i = 0; i < _clientDisplays.size(); i++)
			((SoupClientDisplay)_clientDisplays.elementAt(i)).refreshPublishedSoupClaims(soupClaims);
	}
	
	/**
	 * Filters the published soup claims with the soup's filter against the user soup claims.
	 * 
	 * @return the filtered published soup claims.
	 */
	private ExtHashtable filterPublishedSoupClaims()
	{
		ExtHashtable soupClaims = _client.getSoupInfo().getPublishedSoupClaims();
		
		// Published claims are filtered by the soup's current filter against this client's user
		// claims, so displays never get the unfiltered table.
		return _client.getSoupInfo().getSoupFilter().filter(soupClaims, _client.getUserSoupClaims());
	}
	
	/**
	 * Cause all registered client displays to change the anonymous participation
	 * permission.
	 * 
	 * @param allowAnonymousUserParticipation
	 */
	private void changeSoupClientDisplaysAnonymousParticipationPermission(boolean allowAnonymousUserParticipation)
	{
		for(int i = 0; i < _clientDisplays.size(); i++)
			((SoupClientDisplay)_clientDisplays.elementAt(i)).changeAnonymousParticipationPermission(allowAnonymousUserParticipation);
		
	}
	
	/**
	 * Set a timer to periodically download the soup modifications from the soup service provider.
	 * 
	 * @param period the task execution period in milliseconds.
	 */
	public void startGetSoupModificationHistoryTimer(int period)
	{
		startGetSoupModificationHistoryTimer(period, 0);
	}
	
	/**
	 * Set a timer to periodically download the soup modifications from the soup service provider.
	 * 
	 * @param period
	 * @param delay
	 */
	public void startGetSoupModificationHistoryTimer(int period, int delay)
	{
		// A new Timer is created on every call and overwrites the reference. A running timer must
		// therefore be stopped first, or this handler can no longer cancel it. Timer.schedule
		// rejects a negative delay and a period of zero or less.
		_getSoupHistoryModificationTimer = new Timer();
		GetSoupModificationHistoryTask task = new GetSoupModificationHistoryTask(this, _module, _client.getSoupInfo(), _client.getSoupUser(), _client.getCmapResId(), _client.getSoupLocationInfo());
		_getSoupHistoryModificationTimer.schedule(task, delay, period);
	}
	
	/**
	 * Stops the timer that looks for modifications to the soup.
	 */
	public void stopGetSoupModificationHistoryTimer() 
	{
		if(_getSoupHistoryModificationTimer != null)
			_getSoupHistoryModificationTimer.cancel();
	}
	
	public void restartGetSoupModificationHistoryTimer()
	{
		stopGetSoupModificationHistoryTimer();
		startGetSoupModificationHistoryTimer(30000);
	}
	
	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp
	{
		return _module.sendRequestToService(evt, this);
	}
	
	public void handleSoupFilterTypeChanged(SoupFilter  newSoupFilter)
	{
		_client.getSoupInfo().setSoupFilter(newSoupFilter);
	}
	
	/**
	 * Called when a user is added to the soup.
	 * @param userId the user added to the soup.
	 * @param isProvider
	 */
	public void handleUserAdded(String userId, boolean isProvider)
	{
		//nothing to do here
	}
	
	/**
	 * Called when a user is removed from the soup.
	 * 
	 * @param userId the user removed from the soup.
	 */
	public void handleUserRemoved(String userId)
	{
		//nothing to do here
	}
	
	/**
	 * Called when a claim is published in the soup.  If it was published from this cmap,
	 * the matching user claim is marked as published and linked to the published claim.
	 * 
	 * @param prop
	 * @param user
	 * @param cmapResId
	 */
	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo user, ObjectId cmapResId)
	{	
		
		// Only events for the displayed cmap's resource id concern this handler; all others are
		// ignored.
		if(cmapResId.equals(_cmap.getResourceInfoRef().getResourceId()))
		{
			UserSoupClaim userClaim = _client.getUserSoupClaim(prop);
			if(userClaim != null)
			{
				if(!userClaim.isClaimPublished())
					userClaim.setIsClaimPublished(true);
				
				// An existing link to a published claim is kept.
				if(userClaim.getPublishedClaim() == null)
					userClaim.setPublishedClaim(_client.getSoupInfo().getPublishedSoupClaim(prop));
			}
		}
	}

	/**
	 * Called when a claim is unpublished from the soup.  If it was unpublished from this cmap,
	 * the matching user claim is marked as unpublished.
	 * 
	 * @param prop
	 * @param cmapResId
	 */
	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapResId)
	{
		if(cmapResId.equals(_cmap.getResourceInfoRef().getResourceId())) 
		{
			//Mark the user claim as unpublished
			UserSoupClaim userClaim = _client.getUserSoupClaim(prop);
			if(userClaim != null && userClaim.isClaimPublished())
			{
				userClaim.setIsClaimPublished(false);
				userClaim.setPublishedClaim(null);
			}
		}
	}
	
	public void handleCmapsClaimsUnpublished(ObjectId cmapResId)
	{
		if(cmapResId.equals(_cmap.getResourceInfoRef().getResourceId())) 
		{
			for(Enumeration e = _client.getUserSoupClaims().elements(); e.hasMoreElements();)
			{
				UserSoupClaim userClaim = (UserSoupClaim)e.nextElement();
				PublishedSoupClaim pub = _client.getSoupInfo().getPublishedSoupClaim(userClaim.getProposition());
				// A published user claim is cleared when the soup no longer holds it, or no longer
				// lists this cmap among its publishers.
				if(userClaim.isClaimPublished() && (pub == null || pub.getPublishedSoupClaimPublisherInfo(cmapResId) == null))
				{
					userClaim.setIsClaimPublished(false);
					userClaim.setPublishedClaim(null);
				}
			}
		}
	}
	
	public void handleClaimRemoved(SoupProposition prop)
	{
		//Mark the user claim as unpublished
		UserSoupClaim userClaim = _client.getUserSoupClaim(prop);
		if(userClaim != null && userClaim.isClaimPublished())
		{
			userClaim.setIsClaimPublished(false);
			userClaim.setPublishedClaim(null);
		}
	}
	
	public void handleUserClaimDeleted(SoupProposition prop, ObjectId cmapResId)
	{
		if(cmapResId.equals(_cmap.getResourceInfoRef().getResourceId())) 
		{
			UserSoupClaim userClaim = _client.getUserSoupClaim(prop);
			if(userClaim != null)
			{
				_client.removeClaim(prop);
			}
		}
	}
	
	/**
	 * Handle a change in the anonymous participation permission in the
	 * local soup info.
	 * 
	 * @param allowAnonymousUserParticipation
	 */
	public void handleAnonymousParticipationPermissionChanged(boolean allowAnonymousUserParticipation)
	{
		_client.getSoupInfo().setAllowAnonymousUserParticipation(allowAnonymousUserParticipation);
		changeSoupClientDisplaysAnonymousParticipationPermission(allowAnonymousUserParticipation);
	}
	
	/**
	 * Handle a change in the allow users to unpublish claims permission in the
	 * local soup info.
	 * 
	 * @param userHasUnpublishPermission
	 */
	public void handleUserUnpublishClaimsPermissionChanged(boolean userHasUnpublishPermission)
	{
		_client.getSoupInfo().setAllowUsersToUnpublishClaims(userHasUnpublishPermission);
	}
	
	//*** START GetSoupModificationHistoryTaskHandler Code ***
	public int getSoupModificationHistoryIndex()
	{
		return _client.getSoupModificationHistoryIndex();
	}
	
	public void incrementSoupModificationHistoryIndex(int amount)
	{
		_client.incrementSoupModificationHistoryIndex(amount);
	}
	
	public void setSoupModificationHistoryIndex(int value)
	{
		_client.setSoupModificationHistoryIndex(value);
	}
	
	public void handleNewSoupInfo(SoupInfo newSoupInfo)
	{
		if(newSoupInfo == null) throw new NullPointerException("info");
		
		Enumeration userKeys = _client.getUserSoupClaims().keys();
		ExtHashtable newpubs = newSoupInfo.getPublishedSoupClaims();
		
		while(userKeys.hasMoreElements())
		{
			// Keys are put in canonical form before lookup in both tables, so user and published
			// claims are matched the same way.
			String key = SoupUtils.toCanonicalForm((String)userKeys.nextElement());
			UserSoupClaim userClaim = (UserSoupClaim)_client.getUserSoupClaims().get(key);
			PublishedSoupClaim soupClaim = (PublishedSoupClaim)newpubs.get(key);
			
			if(userClaim.isClaimPublished())
			{
				if(soupClaim == null) //unpublished
				{
					userClaim.setIsClaimPublished(false);
					userClaim.setPublishedClaim(null);
				}
				else
					userClaim.setPublishedClaim(soupClaim);
			}
			else
			{
				//Mark as published if the claim was published from this cmap
				if(!userClaim.isClaimPublished() && soupClaim != null && soupClaim.getPublishedSoupClaimPublisherInfo(_cmap.getResourceInfoRef().getResourceId()) != null)
				{
					userClaim.setIsClaimPublished(true);
					userClaim.setPublishedClaim(soupClaim);
				}
			}
		}
		// The new soup info replaces the old only after every user claim has been reconciled
		// against it.
		_client.setSoupInfo(newSoupInfo);
	}
	//*** End GetSoupModificationHistoryTaskHandler Methods
	
	public void refreshDisplay()
	{
		refreshSoupClientDisplaysUserClaims();
		refreshSoupClientDisplaysSoupClaims();
	}
	
	public SoupClientMod getModule() { return _module; }
	public SoupClient getSoupClient() { return _client; }
	
	public void setCmapWnd(CMapWnd cmapWnd) { _cmapWnd = cmapWnd; }
}
