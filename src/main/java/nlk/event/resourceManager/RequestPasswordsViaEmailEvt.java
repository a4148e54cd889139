package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;

/**
 * Asks the server of a folder to send the passwords of the accounts that match the name,
 * account or email given to their email address. The reply is RequestPasswordsViaEmailRepEvt.
 */
public class RequestPasswordsViaEmailEvt extends ResourceRequestEvt
{
    public AccountManagerInfo _accountManagerInfo;

    public RequestPasswordsViaEmailEvt()
    {
    }

    public RequestPasswordsViaEmailEvt(Module module, ObjectId serverId, ObjectId folderId,
                                       AccountManagerInfo accountManagerInfo, String account,
                                       String password, ProgressReporter progressReporter)
    {
        super(module, serverId, folderId, folderId, account, password, progressReporter);
        _accountManagerInfo = accountManagerInfo;
    }
}
