package nlk.util;

import java.io.Serializable;

/**
 * The user's business card: name, organization and email, with the account and password that the
 * user gave on the first run. The settings keep them under the keys "user.name",
 * "user.organization", "user.email", "user.account" and "user.password" (encrypted).
 */
public class UserInfo implements Serializable
{
    private String _name;
    private String _organization;
    private String _email;
    private String _account;
    private String _password;

    public UserInfo(String name, String organization, String email, String account,
                    String password)
    {
        _name = name;
        _organization = organization;
        _email = email;
        _account = account;
        _password = password;
    }

    /**
     * Returns the user info kept in the settings, or null if there is none yet.
     */
    public static UserInfo getUserInfo(CMapSettings settings)
    {
        if (settings.get("user.account") == null)
            return null;
        return new UserInfo((String)settings.get("user.name"),
                            (String)settings.get("user.organization"),
                            (String)settings.get("user.email"),
                            (String)settings.get("user.account"),
                            (String)settings.get("user.password"));
    }

    /**
     * Keeps the user info in the settings' profile.
     */
    public void store(CMapSettings settings)
    {
        settings.put("user.name", _name);
        settings.put("user.organization", _organization);
        settings.put("user.email", _email);
        settings.put("user.account", _account);
        settings.put("user.password", settings.encrypt(_password));
    }

    public String getName()
    {
        return _name;
    }

    public String getOrganization()
    {
        return _organization;
    }

    public String getEmail()
    {
        return _email;
    }

    public String getAccount()
    {
        return _account;
    }

    public String getPassword()
    {
        return _password;
    }
}
