/*
 * Holds only the authority string for the job documents provider.
 */
package com.dravivio.horizonqms.qmsmobile.data.providers;

public class JobDocumentProviderContract {
    public static final String AUTHORITY = "com.dravivio.horizonqms.qmsmobile.data.providers.jobdocumentsprovider";
}
