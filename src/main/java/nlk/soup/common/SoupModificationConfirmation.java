package nlk.soup.common;

import edu.cyverix.exception.GenericXcp;

import java.io.Serializable;

import nlk.base.ExtVector;

/**
 * The soup's answer to one SoupModification (of the same sequence number): _exception holds its
 * failure; the set...Confirmation of its function, its result.
 */
public class SoupModificationConfirmation implements Serializable
{
	static final long serialVersionUID = 1L;

	public GenericXcp _exception;

	private int _sequenceNumber;

	private Object _result;

	public SoupModificationConfirmation(int sequenceNumber)
	{
		_sequenceNumber = sequenceNumber;
	}

	public int getSequenceNumber()
	{
		return _sequenceNumber;
	}

	/**
	 * @return the discussion thread that the claim's change left without a claim, or null
	 */
	public SoupDTInfo getSoupDTInfoToDelete()
	{
		return _result instanceof SoupDTInfo ? (SoupDTInfo) _result : null;
	}

	/**
	 * @return the whole soup, where the function gave it, or null
	 */
	public SoupClientInfo getSoupClientInfo()
	{
		return _result instanceof SoupClientInfo ? (SoupClientInfo) _result : null;
	}

	/**
	 * @return the modifications of the history, where the function gave them, or null
	 */
	public ExtVector getModificationHistory()
	{
		return _result instanceof ExtVector ? (ExtVector) _result : null;
	}

	/**
	 * @return the function's result
	 */
	public Object getResult()
	{
		return _result;
	}

	public void setRenameSoupConfirmation() {}

	public void setModifySoupDescriptionConfirmation() {}

	public void setChangeSoupFilterTypeConfirmation() {}

	public void setJoinCmapConfirmation(SoupClientInfo info) { _result = info; }

	public void setJoinCopiedCmapConfirmation() {}

	/**
	 * @param dtInfos the SoupDTInfos of the claims that went with the map
	 */
	public void setWithdrawCmapConfirmation(ExtVector dtInfos) { _result = dtInfos; }

	public void setAdjustPublishedClaimsConfirmation() {}

	public void setPublishClaimConfirmation() {}

	public void setUnpublishClaimConfirmation(SoupDTInfo dtInfo) { _result = dtInfo; }

	public void setUnpublishCmapsClaimsConfirmation(ExtVector dtInfos) { _result = dtInfos; }

	public void setSwitchPublishedPropositionConfirmation() {}

	public void setRemoveClaimConfirmation(SoupDTInfo dtInfo) { _result = dtInfo; }

	public void setDeleteUserClaimConfirmation() {}

	public void setAddDiscussionThreadConfirmation() {}

	public void setRemoveDiscussionThreadConfirmation(SoupDTInfo dtInfo) { _result = dtInfo; }

	public void setChangeNonMembersJoinPermissionConfirmation() {}

	public void setChangeAnonymousParticipationPermissionConfirmation() {}

	public void setChangeUserUnpublishClaimsPermissionConfirmation() {}

	public void setChangeRetainWithdrawnCmapsClaimsFlagConfirmation() {}

	public void setAddUserConfirmation() {}

	/**
	 * @param removed whether the user was a member
	 */
	public void setRemoveUserConfirmation(boolean removed) { _result = Boolean.valueOf(removed); }

	public void setChangeUserTypeConfirmation() {}

	public void setGetModificationHistoryConfirmation(ExtVector history) { _result = history; }

	public void setGetModificationHistoryConfirmation(SoupClientInfo info) { _result = info; }

	public void setGetSoupClientInfoConfirmation(SoupClientInfo info) { _result = info; }

	public void setGetActualDaysUntilSoupExpiresConfirmation(int days) { _result = new Integer(days); }

	public void setCheckSoupStatusConfirmation() {}
}
