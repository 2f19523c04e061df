/*
 * Sets up the Helpshift support SDK and opens its screens only through reflection, so the app
 * builds and runs whether or not that library is bundled. helpshift_init must run first. Only when
 * every reflective step succeeds does it set isInitSuccess, and showContactUs and showFaq return
 * early until that flag is true. Each call looks up the needed classes by name, fills a builder
 * object, builds a config, and passes it to a static Helpshift method. enableHelper is shared
 * state that turns off every entry point.
 */
package com.drasano.swsdkapi;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class HelpshiftHelper {
    /**
     * Stays false when init fails at any step or never runs, which makes the show methods no-ops.
     */
    private static boolean isInitSuccess = false;
    public static boolean enableHelper = true;
    public static boolean isForceLogging = false;

    public static void disableHelper() {
        enableHelper = false;
    }

    public static void helpshift_init(Application application) {
        SwsdkAPI.infoLog("HelpshiftHelper:helpshift_init");

        if ( ! enableHelper) {
            SwsdkAPI.infoLog("HelpshiftHelper is disabled");
            return;
        }

        if (SwsdkAPI.getHelpshiftAppKey() == null) {
            SwsdkAPI.infoLog("HelpshiftHelper:HelpshiftAppKey is null! return");
            return;
        }

        try {
            Class installConfigClass = Class.forName("com.helpshift.InstallConfig");
            Class installConfigBuilderClass = Class.forName("com.helpshift.InstallConfig$Builder");

            // Uses the first public constructor and calls it with no arguments, so that
            // constructor must take none.
            Object installConfigBuilderObject = installConfigBuilderClass.getConstructors()[0].newInstance();

            // The builder variable is replaced by the setter's return value, so later calls act on
            // whatever setEnableLogging returns. Logging is on in debug builds or when
            // isForceLogging is set.
            installConfigBuilderObject = installConfigBuilderClass
                    .getMethod("setEnableLogging", boolean.class)
                    .invoke(installConfigBuilderObject, SwsdkAPI.isDebug || isForceLogging);

            Object object_config =  installConfigBuilderClass.getMethod("build").invoke(installConfigBuilderObject);

            Class class_core = Class.forName("com.helpshift.Core");

            Class class_apiprovider = Class.forName("com.helpshift.Core$ApiProvider");

            //call Core.init(Support.getInstance())
            Class class_support = Class.forName("com.helpshift.support.Support");

            Object support_instance = class_support.getMethod("getInstance").invoke(null);

            // Core.init receives the Support singleton as its ApiProvider and runs before
            // Core.install; keep this order.
            class_core.getMethod("init", class_apiprovider).invoke(null, support_instance);

            //call Core.install(application, appKey, domainName, androidAppId, config)
            class_core.getMethod("install", Application.class, String.class, String.class, String.class, installConfigClass)
                    .invoke(null, application, SwsdkAPI.getHelpshiftAppKey(), SwsdkAPI.getHelpshiftDomainName(), SwsdkAPI.getHelpshiftAndroidAppId(), object_config);

            // Reached only after install returns normally; any exception above skips it and leaves
            // the flag false.
            isInitSuccess = true;

        } catch (ClassNotFoundException e1) {
            // A missing class means the SDK is not bundled, so init is skipped with a log line and
            // no stack trace.
            SwsdkAPI.infoLog("No Sdk detected: HelpshiftHelper: Class not found");
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }  catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // ====================================
    // Other
    // ====================================

    public static String getSdkVersion() {

        // When disabled, the word "disabled" is returned instead of a version.
        if ( ! enableHelper) {
            return "disabled";
        }

        try {
            Class support_class = Class.forName("com.helpshift.support.Support");

            Field libraryVersionField = support_class.getField("libraryVersion");

            // Reads the static libraryVersion field, so null is passed as the target object.
            return (String)libraryVersionField.get(null);
        }
        catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e2) {
        }

        // Reached when the class or field is absent or cannot be read; those exceptions are
        // swallowed on purpose by the empty catch.
        return "Missing SDK";
    }

    // ====================================
    // showFnc
    // ====================================
    public static void showContactUs(Activity mainActivity, Map<String, Object> metaData) {

        // The init check comes before the enabled check. The errors are logged only when a
        // non-empty app key is set, so apps without a key return silently.
        if ( ! isInitSuccess) {
            if (SwsdkAPI.getHelpshiftAppKey() != null && SwsdkAPI.getHelpshiftAppKey().length() > 0) {
                SwsdkAPI.debugLog("HelpshiftHelper:showContactUs");
                SwsdkAPI.errorLog("Error:HelpshiftHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("HelpshiftHelper:showContactUs");


        if ( ! enableHelper) {
            SwsdkAPI.debugLog("HelpshiftHelper is disabled");
            return;
        }

        //add user id & track id for metaData
        if (SwsdkAPI.getUserID() != null && SwsdkAPI.getUserID().length() > 0) {
            // Writes into the caller's map, so metaData must be non-null and mutable whenever a
            // user ID or track ID is present.
            metaData.put("6wUserId", SwsdkAPI.getUserID());
        }

        if (SwsdkAPI.getTrackId() != null && SwsdkAPI.getTrackId().length() > 0) {
            metaData.put("6wTrackId", SwsdkAPI.getTrackId());
        }

        SwsdkAPI.debugLog("MetaData:\n" + metaData);

        try {

            Class apiconfig_class = Class.forName("com.helpshift.support.ApiConfig");
            Class apiconfig_builder_class = Class.forName("com.helpshift.support.ApiConfig$Builder");

            Object apiconfig_builder_object = apiconfig_builder_class.getConstructors()[0].newInstance();

            //create Metadata
            Class metadata_class = Class.forName("com.helpshift.support.Metadata");

            // add metaData
            Object metadata_object = metadata_class.getConstructor(Map.class).newInstance(metaData);

            //apiconfig_builder_object.setCustomMetadata()
            apiconfig_builder_class
                    .getMethod("setCustomMetadata", metadata_class)
                    .invoke(apiconfig_builder_object, metadata_object);

            // build
            Object object_config = apiconfig_builder_class.getMethod("build").invoke(apiconfig_builder_object);

            Class support_class = Class.forName("com.helpshift.support.Support");

            // Static call, hence the null target. Only the checked reflection failures are caught
            // here; unlike helpshift_init there is no general Exception catch.
            support_class.getMethod("showConversation", Activity.class, apiconfig_class).invoke(null, mainActivity, object_config);
        }
        catch (ClassNotFoundException e1) {
            SwsdkAPI.debugLog("No Sdk detected: HelpshiftHelper: Class not found");
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    // ====================================
    // FAQ
    // ====================================

    public static void showFaq(Activity mainActivity) {

        if ( ! isInitSuccess) {
            if (SwsdkAPI.getHelpshiftAppKey() != null && SwsdkAPI.getHelpshiftAppKey().length() > 0) {
                SwsdkAPI.debugLog("HelpshiftHelper:showFaq");
                SwsdkAPI.errorLog("Error:HelpshiftHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }
            return;
        }

        SwsdkAPI.debugLog("HelpshiftHelper:showFaq");

        if ( ! enableHelper) {
            SwsdkAPI.debugLog("HelpshiftHelper is disabled");
            return;
        }

        try {
            Class apiconfig_class = Class.forName("com.helpshift.support.ApiConfig");
            Class apiconfig_builder_class = Class.forName("com.helpshift.support.ApiConfig$Builder");
            Object apiconfig_builder_object = apiconfig_builder_class.getConstructors()[0].newInstance();
            // The int 1 is autoboxed to Integer to match the parameter type used for the method
            // lookup.
            apiconfig_builder_class.getMethod("setEnableContactUs", Integer.class).invoke(apiconfig_builder_object, 1);
            Object object_config = apiconfig_builder_class.getMethod("build").invoke(apiconfig_builder_object);

            Class support_class = Class.forName("com.helpshift.support.Support");
            // Opens the FAQ screen with the built config. Failures follow the same catch pattern
            // as showContactUs.
            support_class.getMethod("showFAQs", Activity.class, apiconfig_class).invoke(null, mainActivity, object_config);
        }
        catch (ClassNotFoundException e1) {
            SwsdkAPI.debugLog("No Sdk detected: HelpshiftHelper: Class not found");
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }
}
