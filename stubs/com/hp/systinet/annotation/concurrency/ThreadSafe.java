/*
 * Stand-in for the maker's annotation library, which lies outside this module and is served by no
 * registry: marks a type that is safe to use from several threads.
 */
package com.hp.systinet.annotation.concurrency;

public @interface ThreadSafe {
}
