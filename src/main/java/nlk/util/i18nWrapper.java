package nlk.util;

import core.util.I18N;

/**
 * Gives the text of a key in a bundle, like core.util.I18N, under shorter names.
 */
public class i18nWrapper
{
    private I18N _i18n;

    public i18nWrapper(String bundleName)
    {
        _i18n = new I18N(bundleName);
    }

    public String getstr(String key)
    {
        return _i18n.getString(key);
    }

    public String getString(String key)
    {
        return _i18n.getString(key);
    }
}
