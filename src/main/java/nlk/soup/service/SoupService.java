package nlk.soup.service;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.soup.SoupXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ServiceRequest;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;

/**
 * An instance of this class is responsible for managing SNIFFER soup resources during SNIFFER server operation.  The service handles
 * resource modification requests and maintains a cache of soup resources.
 * <p>Invariant: _server is not null and _soupCache is not null once the service has been run; _isServiceRunning is true
 * while the service is running.
 *
 * @see nlk.event.soup.SoupServiceEvt
 * @see nlk.event.soup.SoupServiceRepEvt
 * @see SoupCache
 */
public class SoupService extends Service {

/*******************************************************************************************************************************
                                                  Public constants
*******************************************************************************************************************************/

    /**
     * java.lang.String soup service name
     *
     * @see #getServiceName
     */
    public static final String SOUP_SERVICE_NAME = "Soup";

/*******************************************************************************************************************************
                                                    Initialization
*******************************************************************************************************************************/

    /**
     * Initializes the soup service.
     *
     * @return boolean true if successful, false if failure
     */
    public boolean initService() {
        runService(PrivServer.getPrivServer());
        return _isServiceRunning;
    }

/*******************************************************************************************************************************
                                              Public instance methods
*******************************************************************************************************************************/

    /**
     * Starts the soup service: creates the soup cache and starts its save timer.
     *
     * @param server nlk.resio.PrivServer - input
     */
    public void runService(PrivServer server) {
        _server = server;
        _soupCache = new SoupCache(_server);
        _soupCache.startSaveSoupsTimer();
        _isServiceRunning = true;
    }

    /**
     * Does nothing for the soup service.
     */
    public void restartService() {}

    /**
     * Stops the soup service.
     *
     * @return boolean true if successful, false if failure
     */
    public boolean stopService() {
        _soupCache.stopSaveSoupsTimer();
        _isServiceRunning = false;
        return true;
    }

    /**
     * Stops the soup service.
     *
     * @return boolean true if the service was stopped
     */
    public boolean okToStopService() {
        return stopService();
    }

    /**
     * Does nothing; soup requests are handled by requestToService.
     *
     * @param commInfo edu.cyverix.io.CommHelper - input
     * @param queued boolean - input
     */
    public void handleRequest(CommHelper commInfo, boolean queued) {

    }

    /**
     * Returns this service's name.
     *
     * @return java.lang.String
     */
    public String getServiceName() {
        return SOUP_SERVICE_NAME;
    }

    /* *** Realized service abstract methods *** */

    /**
     * Returns the service type of a service subclass.
     *
     * @return java.lang.String
     */
    public String getServiceType() {
        return null;
    }

    /**
     * Returns a set of service private implementation dependent attributes.
     *
     * @return java.util.Hashtable with possibly non-standard service properties
     */
    public Hashtable getAttributes() {
        return null;
    }

    /**
     * Method to handle processing of a service request.
     *
     * @param params java.io.Serializable - input - a ServiceRequest carrying a SoupServiceEvt
     * @throws NullPointerException - input params is null
     * @return java.io.Serializable containing response to request, or null if params is not a ServiceRequest.
     */
    public Serializable requestToService(Serializable params, boolean queued) {
        if(params == null) {
            throw new NullPointerException("serviceRequest");
        }
        if(!_isServiceRunning) {
            return new SoupServiceRepEvt(null, new SoupXcp(16));
        }
        if(params instanceof ServiceRequest) {
            ServiceRequestEvt serviceParam = (ServiceRequestEvt)((ServiceRequest)params).getServiceParam();
            if(!(serviceParam instanceof SoupServiceEvt)) {
                return new SoupServiceRepEvt(null, new SoupXcp(17));
            }
            SoupServiceEvt serviceRequest = (SoupServiceEvt)serviceParam;
            SoupServiceRepEvt response = new SoupServiceRepEvt(serviceRequest.getOwnerModule());
            ObjectId soupResId = serviceRequest.getSoupResId();
            SoupUser soupUser = serviceRequest.getSoupUser();
            Soup s;
            try {
                s = checkSoupStatus(soupResId, soupUser);
            } catch(SoupXcp sx) {
                response._exception = sx;
                return response;
            }
            ObjectId cmapResId = serviceRequest.getCmapResId();

            SoupProposition p;
            SoupDTInfo dtInfo;
            String serviceFunction;
            ExtVector modifications = serviceRequest.getModifications();
            SoupModificationConfirmation confirmation;
            SoupModification modification;
            ExtVector tempResults;
            for(int i = 0; i < modifications.size(); ++i) {
                modification = (SoupModification)modifications.elementAt(i);
                serviceFunction = modification.getServiceFunction();
                confirmation = new SoupModificationConfirmation(modification.getSequenceNumber());
                response.addModificationConfirmation(confirmation);
                System.out.println("SoupService::requestToService: received " + serviceFunction + " request");
                try {
                    if(serviceFunction.equals("rename_soup")) {
                        renameSoup(s, modification.getSoupName());
                        confirmation.setRenameSoupConfirmation();
                    } else if(serviceFunction.equals("change_days_until_soup_expires")) {
                        s.setSoupExpirationInfo(modification.getDaysUntilSoupExpires(), System.currentTimeMillis());
                    } else if(serviceFunction.equals("modify_soup_description")) {
                        modifySoupDescription(s, modification.getSoupDescription());
                        confirmation.setModifySoupDescriptionConfirmation();
                    } else if(serviceFunction.equals("change_filter_type")) {
                        s.changeSoupFilter(modification.getSoupFilter());
                        confirmation.setChangeSoupFilterTypeConfirmation();
                    } else if(serviceFunction.equals("join_cmap")) {
                        confirmation.setJoinCmapConfirmation(s.joinCmap(soupUser, cmapResId));
                    } else if(serviceFunction.equals("join_copied_cmap")) {
                        s.joinCopiedCmap(soupUser, cmapResId, modification.getPublishedUserClaims());
                        confirmation.setJoinCopiedCmapConfirmation();
                    } else if(serviceFunction.equals("withdraw_cmap")) {
                        confirmation.setWithdrawCmapConfirmation(s.withdrawCmap(soupUser, cmapResId));
                    } else if(serviceFunction.equals("adjust_published_soup_claims")) {
                        s.adjustPublishedClaims(soupUser, cmapResId, modification.getPublishedUserClaims());
                        confirmation.setAdjustPublishedClaimsConfirmation();
                    } else if(serviceFunction.equals("publish_claim")) {
                        s.publishClaim(modification.getClaim(), soupUser, cmapResId);
                        confirmation.setPublishClaimConfirmation();
                    } else if(serviceFunction.equals("unpublish_claim")) {
                        p = modification.getClaim();
                        ObjectId mapId = modification.getCmapResId();
                        if(mapId != null) {
                            dtInfo = s.unpublishClaim(p, soupUser, mapId);
                        } else {
                            dtInfo = s.unpublishClaim(p, soupUser, cmapResId);
                        }
                        confirmation.setUnpublishClaimConfirmation(dtInfo);
                    } else if(serviceFunction.equals("unpublish_cmaps_claims")) {
                        ObjectId mapId = modification.getCmapResId();
                        if(mapId != null) {
                            tempResults = s.unpublishCmapsClaims(mapId);
                        } else {
                            tempResults = s.unpublishCmapsClaims(cmapResId);
                        }
                        confirmation.setUnpublishCmapsClaimsConfirmation(tempResults);
                    } else if(serviceFunction.equals("switch_published_proposition")) {
                        s.switchPublishedProposition(modification.getClaim(), soupUser, cmapResId);
                        confirmation.setSwitchPublishedPropositionConfirmation();
                    } else if(serviceFunction.equals("remove_claim")) {
                        confirmation.setRemoveClaimConfirmation(s.removeClaim(modification.getClaim(), soupUser));
                    } else if(serviceFunction.equals("delete_user_claim")) {
                        s.deleteUserClaim(modification.getClaim(), soupUser, cmapResId);
                        confirmation.setDeleteUserClaimConfirmation();
                    } else if(serviceFunction.equals("add_discussion_thread")) {
                        s.addDiscussionThread(modification.getSoupDTInfo(), modification.getClaim(), soupUser);
                        confirmation.setAddDiscussionThreadConfirmation();
                    } else if(serviceFunction.equals("remove_discussion_thread")) {
                        confirmation.setRemoveDiscussionThreadConfirmation(s.removeDiscussionThread(modification.getClaim(), soupUser));
                    } else if(serviceFunction.equals("change_non_members_join_permission")) {
                        s.changeNonMemberJoinPermission(modification.getPermission());
                        confirmation.setChangeNonMembersJoinPermissionConfirmation();
                    } else if(serviceFunction.equals("change_anonymous_participation_permission")) {
                        s.changeAnonymousParticipationPermission(modification.getPermission());
                        confirmation.setChangeAnonymousParticipationPermissionConfirmation();
                    } else if(serviceFunction.equals("change_user_unpublish_claims_permission")) {
                        s.changeUserUnpublishClaimsPermission(modification.getPermission());
                        confirmation.setChangeUserUnpublishClaimsPermissionConfirmation();
                    } else if(serviceFunction.equals("change_retain_withdrawn_cmaps_claims_flag")) {
                        s.changeRetainWithdrawnCmapsClaimsPermission(modification.getPermission());
                        confirmation.setChangeRetainWithdrawnCmapsClaimsFlagConfirmation();
                    } else if(serviceFunction.equals("add_user")) {
                        s.addUser(modification.getUserid(), modification.getIsPermanentMember());
                        confirmation.setAddUserConfirmation();
                    } else if(serviceFunction.equals("remove_user")) {
                        confirmation.setRemoveUserConfirmation(s.removeUser(modification.getUserid(), modification.getIsPermanentMember()));
                    } else if(serviceFunction.equals("change_user_type")) {
                        s.changeUserType(modification.getUserid(), modification.getIsPermanentMember());
                        confirmation.setChangeUserTypeConfirmation();
                    } else if(serviceFunction.equals("get_soup_modification_history")) {
                        Object v = s.getSoupModificationHistory(modification.getSoupModificationHistoryIndex(), soupUser);
                        if(v instanceof ExtVector) {
                            confirmation.setGetModificationHistoryConfirmation((ExtVector)v);
                        } else if(v instanceof SoupClientInfo) {
                            confirmation.setGetModificationHistoryConfirmation((SoupClientInfo)v);
                        }
                    } else if(serviceFunction.equals("get_soup_client_info")) {
                        confirmation.setGetSoupClientInfoConfirmation(s.getSoupClientInfo(soupUser));
                    } else if(serviceFunction.equals("get_actual_days_until_soup_expires")) {
                        confirmation.setGetActualDaysUntilSoupExpiresConfirmation(s.getActualDaysUntilSoupExpires());
                    } else if(serviceFunction.equals("check_soup_status")) {
                        confirmation.setCheckSoupStatusConfirmation();
                    } else { // unknown service function
                        throw new SoupXcp(18, serviceFunction);
                    }
                    // check to see if the soup was modified and needs to be saved
                    if(!(serviceFunction.equals("rename_soup") || serviceFunction.equals("modify_soup_description") ||
                            serviceFunction.equals("get_soup_modification_history") || serviceFunction.equals("get_soup_client_info") ||
                            serviceFunction.equals("get_actual_days_until_soup_expires"))) {

                        _soupCache.setSoupModified(soupResId);
                    }
                    System.out.println("SoupService::requestToService: successfully handled " + serviceFunction + " request");
                } catch(Throwable t) {
                    if(!(t instanceof GenericXcp)) { // wrap anything that is not already a GenericXcp
                        t = new SoupXcp(t);
                    }
                    System.out.println("SoupService::requestToService: exception occurred while handling " + serviceFunction + " request");
                    confirmation._exception = (GenericXcp)t;
                    t.printStackTrace();
                }
                // save the soup right away when the request comes from the soup owner
                if(soupUser.equals(s.getSoupOwnerUser())) {
                    _soupCache.saveSoup(soupResId);
                }
            } // ends for(int i = 0; i < modifications.size(); ++i)
            return response;
        }
        return null;
    } // ends requestToService() method

/*******************************************************************************************************************************
                                          Protected and private instance methods
*******************************************************************************************************************************/

    /**
     * Retrieves the specified Soup from the soup cache if it is accessible and if it is not expired or if the soup owner user is
     * asking.
     *
     * @param soupResId nlk.base.ObjectId - input
     * @param soupUser nlk.soup.common.SoupUser - input
     * @throws nlk.exception.soup.SoupXcp
     * @return nlk.base.Soup object
     */
    private Soup checkSoupStatus(ObjectId soupResId, SoupUser soupUser) throws SoupXcp {
        if(_soupCache.isSoupAccessible(soupResId)) {
            Soup s = _soupCache.getSoup(soupResId);
            if(s == null) {
                throw new SoupXcp(19);
            }
            if(!soupUser.equals(s.getSoupOwnerUser()) && s.isSoupExpired()) {
                throw new SoupXcp(13);
            }
            return s;
        }
        throw new SoupXcp(33);
    }

    /**
     * Renames the specified Soup (by changing the soup resource name) and adds this change to the soup modification history.
     *
     * @param soup nlk.base.Soup - input
     * @param soupName java.lang.String - input
     * @throws NullPointerException - soup or soupName is null
     * @throws nlk.exception.soup.SoupXcp - occurs if storing the new name or adding the rename to the history fails
     */
    private void renameSoup(Soup soup, String soupName) throws SoupXcp {
        if(soup == null) {
            throw new NullPointerException("soup");
        }
        if(soupName == null) {
            throw new NullPointerException("soupName");
        }
        try {
            // set the new resource name and write it to the database
            ResourceInfo ri = (ResourceInfo)((ResourceInfo)soup.getResourceInfoRef()).clone();
            ri.setResourceName(soupName);
            _server.setResourceInfo(null, ri.getResourceId(), ri);
            soup.addSoupRenameToHistory(soupName);
        } catch(Exception e) {
            throw new SoupXcp(24, e);
        }
    }

    /**
     * Modifies the specified Soup's description.
     *
     * @param soup nlk.base.Soup - input
     * @param description java.lang.String - input
     */
    private void modifySoupDescription(Soup soup, String description) {
        ((ResourceInfo)soup.getResourceInfoRef()).setResourceDescription(description);
        ProjectManager.syncResourceInfo((ResourceInfo)soup.getResourceInfoRef());
    }

/*******************************************************************************************************************************
                                              Protected and private instance data
*******************************************************************************************************************************/

    /** Boolean indicates if the service object is running. */
    private boolean _isServiceRunning = false;
    /** nlk.resio.PrivServer - SNIFFER resource engine */
    private PrivServer _server;
    /** nlk.soup.service.SoupCache */
    private SoupCache _soupCache;
    
} // ends SoupService class
