package nlk.base;

/**
 * Who asks for the passwords of their accounts to be sent by email: name,
 * account (user id) and email address, any of which may be empty.
 */
public class AccountManagerInfo implements java.io.Serializable
{
   public String _name;
   public String _account;
   public String _email;

   private static final long serialVersionUID = 1L;

   public AccountManagerInfo( String name, String account, String email )
   {
      _name = name;
      _account = account;
      _email = email;
   }
}
