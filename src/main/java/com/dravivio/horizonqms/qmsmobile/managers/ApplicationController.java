/*
 * Sets up the application when it starts. It initializes ApplicationSingleton, then creates or
 * reuses a sync account and stores it in the singleton's syncAccount. The first time that account
 * is created, the jobs and job documents providers are marked syncable, synced automatically and
 * given a 60-second periodic sync. A language choice flows from changePreferredLanguage, which
 * saves the code on that account and restarts at StartupActivity, to applyApplicationLocale, which
 * reads it back into the default Locale and the resources configuration. The account-based locale
 * methods read the account from the singleton, so they rely on onCreate having run first.
 */
package com.dravivio.horizonqms.qmsmobile.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.activities.StartupActivity;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

import java.util.Locale;
import java.util.Objects;

/* This is the main Applications account controller class that is Responsible for creating the QMS Account */
public class ApplicationController extends Application  {

    private boolean isLoading=true;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the singleton
        ApplicationSingleton.initInstance();

        // initInstance must come before getInstance so that a singleton exists to hold the account
        // the locale methods read later.
        ApplicationSingleton.getInstance().syncAccount = CreateApplicationAccount(getApplicationContext());

    }

    /**
     * Returns the account whether or not it was just added. Account objects compare by name and
     * type, so the returned object also refers to an account that already existed.
     */
    private Account CreateApplicationAccount (Context context) {

        // Create the account instance
        Account newAccount = new Account("sync@account.example", "com.dravivio.horizonqms.sync");

        //Get an instance of Account Manager
        AccountManager accountManager = getAccountManager(context);

        /*
            Add the account and account type, no password or user data*/
        if (accountManager.addAccountExplicitly(newAccount,null, null)) {

            // addAccountExplicitly returns true only when the account is newly added, so sync
            // setup runs the first time the account is created, not on every start.
            startMainSyncService(newAccount);

            startDocTransferService(newAccount);

            Log.v("CreateAppAccount","Account created successfully");

        }
        else {
            // This branch is also reached on every later start once the account exists, and it is
            // not treated as a failure.
            Log.v("CreateAppAccount","Account exists or some other error occurred");

        }

        return newAccount;
    }

    private AccountManager getAccountManager(Context context)
    {
        return (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
    }

    public void startMainSyncService(Account newAccount) {

        // Flags the jobs provider as syncable (value 1) for this account and turns on automatic
        // sync for it.
        ContentResolver.setIsSyncable(newAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider", 1);
        ContentResolver.setSyncAutomatically(newAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider",true);

        // Set the period of the sync to 60 seconds
        ContentResolver.addPeriodicSync(newAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobsprovider",
                Bundle.EMPTY, 60);

    }

    /**
     * Same setup as startMainSyncService, applied to the job documents provider with the same
     * 60-second period.
     */
    public void startDocTransferService(Account newAccount) {

        ContentResolver.setIsSyncable(newAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobdocumentsprovider", 1);
        ContentResolver.setSyncAutomatically(newAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobdocumentsprovider",true);

        // Set the period of the sync to 60 seconds
        ContentResolver.addPeriodicSync(newAccount, "com.dravivio.horizonqms.qmsmobile.data.providers.jobdocumentsprovider",
                Bundle.EMPTY, 60);

    }

    // Application locale changes region ************************************

    private static final String APP_PREFERENCES="AppPreferences";
    private static final String APP_PREFERENCES_Languages="Preference_Language";

    public static String getCurrentLocale(){
        // Reads the JVM default locale, which applyApplicationLocale replaces. After a stored code
        // of "fr" is applied, this returns "fr".
        return Locale.getDefault().getLanguage();
    }

    // Get the current locale language
    public static String getCurrentLocaleLanguage(Context context) {
        // A null Context gives null. Otherwise the Context is not read and the result equals
        // getCurrentLocale().
        if(context==null)
            return null;

        return Locale.getDefault().getLanguage();
    }

    // Get the current Language from the account
    public static String getLocaleLanguageFromAccount(Context context) {

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context);

        // Returns null when no language has been stored on the account.
        return accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_LANGUAGE);
    }

    private static void setLocaleLanguageIntoPreferences(Context context, String lang) {

           SharedPreferences sp = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
           SharedPreferences.Editor editor = sp.edit();

           editor.putString(APP_PREFERENCES_Languages, lang);
           // commit writes to storage synchronously before returning.
           editor.commit();

    }

    // Restart application to make the locale change effective
    public static void restartApplication(Context context) {

        Intent intent = new Intent(context, StartupActivity.class);
        // CLEAR_TOP removes the activities above an existing StartupActivity in the task, and
        // NEW_TASK allows starting from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void changePreferredLanguage(Context currentActivity, String languageCode) {

         String currentLocale =getCurrentLocaleLanguage(currentActivity);

         // Objects.equals accepts null on either side. With the current language "en", passing
         // "en" does nothing, while "de" stores the code and restarts.
         if(!Objects.equals(currentLocale, languageCode)){

             AccountManager accountManager = SyncAdapter.getSyncAccountManager(currentActivity.getApplicationContext());

             // set the new language to the account
             accountManager.setUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_LANGUAGE, languageCode);

             // The code is written before the restart, so it is already on the account when
             // StartupActivity opens.
             restartApplication(currentActivity);
         }
    }

    // Get the current application locale language from the account and apply it to the app resources
    public static void applyApplicationLocale(Context context) {

        AccountManager accountManager = SyncAdapter.getSyncAccountManager(context);
        String lang = accountManager.getUserData(ApplicationSingleton.getInstance().syncAccount, ApplicationSingleton.getInstance().ACCOUNT_LANGUAGE);

        // With nothing stored, the current locale and resources are left as they are.
        if (lang != null) {
            Locale selectedLangLocale = new Locale(lang);

            // Setting the default also makes getCurrentLocale and the check in
            // changePreferredLanguage see the new language.
            Locale.setDefault(selectedLangLocale);

            // update application resources settings (including the locale)
            Configuration config = new Configuration();
            config.locale = selectedLangLocale;
            // Layout direction follows the locale, so a right-to-left language such as "ar"
            // mirrors the layouts.
            config.setLayoutDirection(selectedLangLocale);

            // Applies the new locale and layout direction to the resources of the given Context.
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return;
    }

}
