package com.helpshift;

import android.app.Application;

import stublog.StubLog;

/**
 * Stand-in for Helpshift's core (reached by reflection from HelpshiftHelper): takes the API
 * provider and records the install with its keys to StubLog under "Helpshift".
 */
public class Core {
    private static ApiProvider provider;

    public interface ApiProvider {
    }

    public static void init(ApiProvider apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application application, String apiKey, String domainName, String appId, InstallConfig config) {
        StubLog.add("Helpshift", "install apiKey=" + apiKey + " domain=" + domainName + " appId=" + appId
                + " logging=" + config.enableLogging + " provider=" + provider.getClass().getSimpleName());
    }
}
