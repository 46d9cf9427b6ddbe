package com.hp.systinet.configuration;

/**
 * An instance of this interface is needed to resolve
 * current user from place of calling.
 */
public interface UserResolver {

  /**
   * Get current user
   * 
   * @return current user name or <code>null</code>
   */
  String getUserName();

}
