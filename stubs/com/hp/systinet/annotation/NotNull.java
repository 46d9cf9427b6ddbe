/*
 * Stand-in for the maker's annotation library, which lies outside this module and is served by no
 * registry: marks a value that is never null.
 */
package com.hp.systinet.annotation;

public @interface NotNull {
}
