/*
 * Stand-in for the maker's language library, which lies outside this module and is served by no
 * registry: a piece of work that gives a result.
 */
package com.hp.systinet.lang;

public interface Executable<T> {

    T execute();
}
