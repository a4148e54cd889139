package nlk.base;

import java.util.StringTokenizer;

/**
 * The ways a server lets users prove who they are; a server lists the modes it
 * supports in one string, separated by commas.
 */
public class Authentication
{
   /** User id and password, with passwords sent by email on request. */
   public static final String AUTHENTICATION_STANDARD_STR = "standard";

   public static boolean modeSupported( String modes, String mode )
   {
      if( null == modes )
         return false;
      for( StringTokenizer st = new StringTokenizer( modes, "," ); st.hasMoreTokens(); )
         if( st.nextToken().trim().equalsIgnoreCase( mode ))
            return true;
      return false;
   }
}
