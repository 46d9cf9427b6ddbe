package com.hp.systinet.configuration;

import java.util.Set;

/**
 * Configuration contains configuration properties. All features can use it for
 * getting their configuration properties. Properties are read during all
 * operations. Properties can be set during all operations.<br>
 * All methods in this class never throw runtime exception or propagate its
 * cause. Some special cases are documents for specific method.
 *
 */
public interface Configuration extends ConfigurationFacade {

  /**
   * Remove all configuration properties.
   */
  void clear();

  /**
   * Return list of names of all string configuration properties with given
   * prefix.
   *
   * @param namePrefix prefix that all returning configuration properties names are started with
   */
  Set<String> listStringProperties(String namePrefix);

}
