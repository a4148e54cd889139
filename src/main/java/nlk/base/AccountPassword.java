package nlk.base;

/**
 * A user id and its password for a place; _isPersisted tells whether the
 * client may keep it for later sessions.
 */
public class AccountPassword implements java.io.Serializable
{
   public String _account;
   public String _password;
   public boolean _isPersisted = false;

   private static final long serialVersionUID = 1L;

   public AccountPassword( String account, String password )
   {
      _account = account;
      _password = password;
   }
}
