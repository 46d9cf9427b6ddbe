package com.hp.systinet.configuration;

import com.hp.systinet.configuration.scope.Scope;

/**
 * Creates the scopes in which configuration properties are read and written.
 */
public interface ScopeFactory {

    Scope getCurrentScope();

    Scope getCurrentDomainScope();

    Scope getDomainScope(String domainId);

    Scope getCurrentDomainUserScope(String id);

    Scope getUserScope(String id, String domainId);
}
