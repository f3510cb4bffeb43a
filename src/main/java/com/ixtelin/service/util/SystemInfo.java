package com.ixtelin.service.util;

/**
 * The shop server's addresses. Each is read once, when this class loads, from a Java system
 * property, and defaults to a loopback address:
 * <ul>
 * <li>youme.api.url - API_URL, the base the API paths ("/user/login"...) are appended to;</li>
 * <li>youme.image.url - IMAGE_BASE_URL, put before relative image and download paths;</li>
 * <li>youme.share.url - SHARE_URL, put before the url of a shared item;</li>
 * <li>youme.page.url - the base of the rule pages COM_RULE_URL and BARGAIN_RULE_URL;</li>
 * <li>youme.kuaidi.url - the courier query service; KUAIDI100_URL is it with "?" added, ready
 * for "type=...&amp;postid=...".</li>
 * </ul>
 */
public class SystemInfo {
    private static final String LOCAL = "http://127.0.0.1:8080";

    /**
     * Read once when the class loads; setting a property afterwards changes nothing.
     */
    public static final String API_URL = setting("youme.api.url", LOCAL + "/api");
    public static final String IMAGE_BASE_URL = setting("youme.image.url", LOCAL + "/image");
    public static final String SHARE_URL = setting("youme.share.url", LOCAL + "/share");
    /**
     * Both rule pages share youme.page.url, which should have no trailing slash because the page
     * path starts with "/".
     */
    public static final String COM_RULE_URL = setting("youme.page.url", LOCAL + "/page") + "/regist_rule.html";
    public static final String BARGAIN_RULE_URL = setting("youme.page.url", LOCAL + "/page") + "/bargain_rule.html";
    /**
     * A "?" is appended, so the property itself should hold no query.
     */
    public static final String KUAIDI100_URL = setting("youme.kuaidi.url", LOCAL + "/kuaidi") + "?";

    /**
     * The default applies only when the property is not set at all.
     */
    private static String setting(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
