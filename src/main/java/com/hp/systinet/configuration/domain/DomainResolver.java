package com.hp.systinet.configuration.domain;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.annotation.concurrency.ThreadSafe;

import java.util.List;

/**
 * Domain resolver resolving domain information.
 */
@ThreadSafe
public interface DomainResolver {

  /**
   * Return working domain set by domain resolver.
   *
   * @return working domain
   */
  @NotNull
  String getWorkingDomain();

  /**
   * Return working domain ancestors.
   *
   * @param domainIdendifier domain identifier for which we want domain ancestors
   * @return list of ancestors domain identifiers.
   */
  List<String> getDomainAncestors(@NotNull String domainIdendifier);

}
