/*
 * Chains property filters so that a value passes through each filter in array order, with every
 * filter receiving the previous filter's output.
 */
package com.hp.systinet.configuration.filter;

import java.util.List;

/**
 * This class combines several <code>PropertyFilter</code>s into one.
 */
public class CombinedFilter implements PropertyFilter {
    private PropertyFilter[] filters;


    public CombinedFilter(PropertyFilter... filters) {
        this.filters = filters;
    }

    public CombinedFilter(List<PropertyFilter> filters) {
        this.filters = filters.toArray(new PropertyFilter[filters.size()]);
    }

    public <T> T process(String propertyName, T propertyValue) {
        int i = 0;
        // A null result stops the chain. With filters A, B and C, if B returns null then C never
        // runs and null is returned.
        while (i < filters.length && propertyValue != null) {
            propertyValue = filters[i].process(propertyName, propertyValue);
            i++;
        }
        return propertyValue;
    }
}
