package nlk.soup.utils;

import edu.cyverix.exception.GenericXcp;

import nlk.base.ObjectId;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUserPublicInfo;

/**
 * What the history poll of a soup client (GetSoupModificationHistoryTask) tells of the other
 * members' changes, and how it reaches the soup.
 */
public interface GetSoupModificationHistoryTaskHandler
{
	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp;

	public int getSoupModificationHistoryIndex();

	public void incrementSoupModificationHistoryIndex(int amount);

	public void setSoupModificationHistoryIndex(int value);

	/**
	 * The whole soup came, in place of the modifications.
	 */
	public void handleNewSoupInfo(SoupInfo newSoupInfo);

	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo user, ObjectId cmapResId);

	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapResId);

	public void handleCmapsClaimsUnpublished(ObjectId cmapResId);

	public void handleClaimRemoved(SoupProposition prop);

	public void handleUserClaimDeleted(SoupProposition prop, ObjectId cmapResId);

	public void handleSoupFilterTypeChanged(SoupFilter newSoupFilter);

	public void handleUserAdded(String userId, boolean isProvider);

	public void handleUserRemoved(String userId);

	public void handleAnonymousParticipationPermissionChanged(boolean allowAnonymousUserParticipation);

	public void handleUserUnpublishClaimsPermissionChanged(boolean userHasUnpublishPermission);

	/**
	 * The displays show the claims as they are now.
	 */
	public void refreshDisplay();
}
