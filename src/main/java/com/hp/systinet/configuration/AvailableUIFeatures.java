package com.hp.systinet.configuration;

import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.DefaultFallbackStrategy;

/**
 * Used in Foundation UI to get/set configuration properties regarding
 * feature availability.
 */
public class AvailableUIFeatures {

	/**
	 * Each flag below counts as enabled only when its stored value equals the string "true". The
	 * save methods write booleans as "true" or "false" text to match.
	 */
	private static final String FULL_TEXT_SEARCH = "platform.rdbm.fulltextsearch";
    private static final String CAN_CREATE_DATA_ARTIFACTS = "platform.ui.preferences.newButtonEnable";
    private static final String ENABLE_SELF_TEST = "shared.selfTest.enabled";
    private static final String CERT_VERIFICATION =  "platform.certVerification";
    private static final String CERT_VERIFICATION_DEFAULT_VALUE =  "skipped";
    private static final String PROPERTY_TRUE = "true";

    /**
     * Both delegate and scopes are injected through setters and must be set before any other
     * method is called, since every method dereferences them.
     */
    private ConfigurationFacade delegate;
    private ScopeFactory scopes;

    /**
     * Sets the configuration facade
     * 
     * @param delegate
     */
    public void setDelegate(ConfigurationFacade delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets the scopes factory
     * 
     * @param scopes
     */
    public void setScopes(ScopeFactory scopes) {
        this.scopes = scopes;
    }

    /**
     * Return true if full text search is enabled
     * 
     * @return
     */
    public boolean isFullTextSearch() {
        Object oFullTextSearch = delegate.getProperty(getScope(),
                FULL_TEXT_SEARCH);
        // A null value, "TRUE" or a Boolean object all give false, because equals is called on the
        // stored object against a String.
        if (oFullTextSearch != null && oFullTextSearch.equals(PROPERTY_TRUE)) {
            return true;
        }
        return false;
    }

    /**
     * Return true if creating data artifacts is enabled
     * 
     * @return
     */
    public boolean isCanCreateDataArtifacts() {
        Object oCanCreateDataArtifacts = delegate.getProperty(getScope(),
                CAN_CREATE_DATA_ARTIFACTS);
        if (oCanCreateDataArtifacts != null
                && oCanCreateDataArtifacts.equals(PROPERTY_TRUE)) {
            return true;
        }
        return false;
    }

    /**
     * Return true if self test is enabled
     * 
     * @return
     */
    public boolean isEnabledSelfTest() {
        Object oEnabledSelfTest = delegate.getProperty(getScope(),
                ENABLE_SELF_TEST);
        if (oEnabledSelfTest != null && oEnabledSelfTest.equals(PROPERTY_TRUE)) {
            return true;
        }
        return false;
    }

    /**
     * Set ENABLE_SELF_TEST boolean property
     * 
     * @param enabledSelfTest new property value
     */
    public void setEnabledSelfTest(boolean enabledSelfTest) {
        // The existence check uses the unscoped lookup, but the write goes to the domain scope. If
        // the property resolves to no value at all, the call does nothing.
        if (delegate.getProperty(ENABLE_SELF_TEST) != null) {
            delegate.setProperty(getScope(), ENABLE_SELF_TEST,
                    enabledSelfTest + "");
        }
    }

    /**
     * Returns default configuration value of the certVerification option
     * 
     * @return cert verification property
     */
    public String getDefaultCertVerification() {
        GetCommand getCommand = new GetCommand(getScope(), CERT_VERIFICATION);
        // The DEFAULT_ONLY strategy is what separates this from the scoped read in
        // isFullTextSearch and the other getters.
        getCommand.setDefaultFallbackStrategy(DefaultFallbackStrategy.DEFAULT_ONLY);
        Object oCertVerification = delegate.getProperty(getCommand);
        if (oCertVerification != null) {
            return oCertVerification.toString();
        }
        // Used only when no default value exists at all.
        return CERT_VERIFICATION_DEFAULT_VALUE;
    }

    /**
     * Returns default configuration value for a full text search option
     * 
     * @return default full text search
     */
    public boolean getDefaultFullTextSearch() {
        GetCommand getCommand = new GetCommand(getScope(), FULL_TEXT_SEARCH);
        getCommand.setDefaultFallbackStrategy(DefaultFallbackStrategy.DEFAULT_ONLY);
        Object oFullTextSearch = delegate.getProperty(getCommand);
        if (oFullTextSearch != null && oFullTextSearch.equals(PROPERTY_TRUE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns default configuration value for a can create data artifacts
     * option
     * 
     * @return default can create data artifacts
     */
    public boolean getDefaultCanCreateDataArtifacts() {
        GetCommand getCommand = new GetCommand(getScope(),
                CAN_CREATE_DATA_ARTIFACTS);
        getCommand.setDefaultFallbackStrategy(DefaultFallbackStrategy.DEFAULT_ONLY);
        Object oCanCreateDataArtifacts = delegate.getProperty(getCommand);
        if (oCanCreateDataArtifacts != null
                && oCanCreateDataArtifacts.equals(PROPERTY_TRUE)) {
            return true;
        }
        return false;
    }

    /**
     * Save user preferences regarding full text search and creating data
     * artifacts
     * 
     * @param fullTextSearch
     * @param canCreateDataArtifacts
     */
    public void save(boolean fullTextSearch, boolean canCreateDataArtifacts) {
        // Each property is checked and written on its own, so one may be saved while the other is
        // skipped because it has no value.
        if (delegate.getProperty(FULL_TEXT_SEARCH) != null) {
            delegate.setProperty(getScope(), FULL_TEXT_SEARCH, fullTextSearch + "");
        }
        if (delegate.getProperty(CAN_CREATE_DATA_ARTIFACTS) != null) {
            delegate.setProperty(getScope(), CAN_CREATE_DATA_ARTIFACTS,
                    canCreateDataArtifacts + "");
        }
    }

    /**
     * Return scope used to getting or setting these preferences
     * 
     * @return
     */
    private Scope getScope() {
        // Always the fixed top-level domain scope, never the caller's working domain. It is
        // resolved afresh on every call.
        return scopes.getDomainScope("topLevelDomain");
    }

}
