package com.hp.systinet.configuration.scope;

/**
 * Generic processor interface.
 *
 */
public interface Processor<S extends Scope> {
    /**
     * Process given item.
     *
     * @param item item to process
     * @return true if next item should be processed, false otherwise
     */
    public boolean process(S item);
}
