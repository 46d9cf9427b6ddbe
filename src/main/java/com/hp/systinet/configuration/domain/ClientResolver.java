/*
 * Fixed resolver for client use: the working domain is always topLevelDomain, there is never a
 * user name, and every other domain gets topLevelDomain as its only ancestor.
 */
package com.hp.systinet.configuration.domain;

import com.hp.systinet.configuration.UserResolver;

import java.util.Collections;
import java.util.List;

/**
 * Simple domain resolver used by a client
 */
public class ClientResolver implements DomainResolver, UserResolver {

  public String getWorkingDomain() {
    return "topLevelDomain";
  }

  public List<String> getDomainAncestors(String domainIdendifier) {
    // A null id also takes the else branch and yields [topLevelDomain].
    if ("topLevelDomain".equals(domainIdendifier))
      return Collections.emptyList();
    else
      return Collections.singletonList("topLevelDomain");
  }

  public String getUserName() {
    return null;
  }
}
