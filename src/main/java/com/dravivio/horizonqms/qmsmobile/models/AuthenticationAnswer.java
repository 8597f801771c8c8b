/*
 * Extends Answer with the server's "SyncInstructions" block, bound to a SyncConfig. It keeps all
 * inherited reply fields, and unknown keys are ignored.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("AuthenticationAnswer")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class AuthenticationAnswer extends Answer{

	public AuthenticationAnswer() {
    }

    /**
     * This is null when the reply has no "SyncInstructions" key.
     */
    @JsonProperty("SyncInstructions")
    public SyncConfig syncConfig;

    public SyncConfig getSyncConfig() {
		return syncConfig;
	}

	public void setSyncConfig(SyncConfig syncConfig) {
		this.syncConfig = syncConfig;
	}
}
