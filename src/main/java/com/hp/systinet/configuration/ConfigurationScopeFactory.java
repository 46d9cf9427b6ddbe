package com.hp.systinet.configuration;

import com.hp.systinet.configuration.domain.ClientResolver;
import com.hp.systinet.configuration.domain.DomainResolver;
import com.hp.systinet.configuration.scope.ConfigurationScope;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.scope.ScopeDimension;

import java.util.Collections;
import java.util.EnumMap;

import org.apache.commons.lang.Validate;

/**
 * ScopeFactory implementation which creates scopes connected with configuration
 * unit
 */
public class ConfigurationScopeFactory implements ScopeFactory {

  private DomainResolver domainResolver;

  private UserResolver userResolver;

  /**
   * Created eagerly. The constructor wires a ClientResolver, so until the setters run, the working
   * domain is "topLevelDomain" and no user is ever resolved.
   */
  private static final ConfigurationScopeFactory INSTANCE = new ConfigurationScopeFactory();

  private ConfigurationScopeFactory() {
    // One ClientResolver instance serves as both the user and the domain resolver.
    ClientResolver cr = new ClientResolver();
    this.userResolver = cr;
    this.domainResolver = cr;
  }

  /**
   * Set user resolver to resolve current user
   * @param userResolver resolver
   */
  public void setUserResolver(UserResolver userResolver) {
    this.userResolver = userResolver;
  }

  /**
     * Returns the current domain scope
     *
     * @return current domain scope
     */
    public Scope getCurrentDomainScope() {
        return getDomainScope(domainResolver.getWorkingDomain());
    }

    /**
     * Returns the domain scope for the domain with given identifier
     *
     * @param domainId identifier of domain
     * @return domain scope pointing to given domain
     */
    public Scope getDomainScope(String domainId) {
        Validate.notNull(domainId, "domainId=null");
        // The id must be non-empty and free of whitespace. Both "" and "a b" are rejected with
        // IllegalArgumentException.
        Validate.isTrue(domainId.matches("^\\S+$"), "domainId has to match ^\\S+$");
        return new ConfigurationScope(
                Collections.singletonMap(ScopeDimension.DOMAIN, domainId),
                domainResolver.getDomainAncestors(domainId));
    }

    /**
     * Returns the user within current domain scope
     *
     * @param id user id
     * @return current domain user scope
     */
    public Scope getCurrentDomainUserScope(String id) {
        // The working domain is not checked here; getUserScope validates it.
        Validate.notNull(id);
        return getUserScope(id, domainResolver.getWorkingDomain());
    }

    /**
     * Returns the user scope for the user with given identifier in the domain
     * with given identifier
     *
     * @param id       The user identifier
     * @param domainId The domain identifier
     * @return user domain scope pointing to given user in given domain
     */
    public Scope getUserScope(String id, String domainId) {
        Validate.notNull(id, "userId=null");
        Validate.notNull(domainId, "domainId=null");
        Validate.isTrue(domainId.matches("^\\S+$"), "domainId has to match ^\\S+$");
        // EnumMap keeps the dimensions in enum order whatever the insertion order. Ancestors come
        // from the domain alone, never from the user.
        EnumMap<ScopeDimension, String> descriptor = new EnumMap<ScopeDimension, String>(ScopeDimension.class);
        descriptor.put(ScopeDimension.USER, id);
        descriptor.put(ScopeDimension.DOMAIN, domainId);
        return new ConfigurationScope(descriptor, domainResolver.getDomainAncestors(domainId));
    }

    /**
     * Set resolver to obtain domain specific information
     * @param domainResolver resolver
     */
    public void setDomainResolver(DomainResolver domainResolver) {
        this.domainResolver = domainResolver;
    }

    /**
     * Returs factory instance
     * @return instance
     */
    public static ConfigurationScopeFactory instance() {
        return INSTANCE;
    }

    public Scope getCurrentScope() {
      String curUser = userResolver.getUserName();
      // A null user name falls back to the plain domain scope. With the default ClientResolver
      // this branch is always taken.
      if( curUser == null ) {
        return getCurrentDomainScope();
      } else {
        return getCurrentDomainUserScope(curUser);
      }
    }

}
