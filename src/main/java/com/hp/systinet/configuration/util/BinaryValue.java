package com.hp.systinet.configuration.util;

import java.util.List;

/**
 * Bean marshalled to XML by Castor for property values that are neither strings nor streams.
 */
public class BinaryValue {

    private Object value;

    private List listValue;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List getListValue() {
        return listValue;
    }

    public void setListValue(List listValue) {
        this.listValue = listValue;
    }
}
