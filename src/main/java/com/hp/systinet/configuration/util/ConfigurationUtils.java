/*
 * Static helpers for the configuration layer: null checks on command objects, a test of whether
 * one scope is a subscope of another under a fallback strategy, and conversions of stored values
 * to streams or PropertyValueHolder objects. Validation uses commons-lang Validate, so a null part
 * fails with an IllegalArgumentException carrying the given message.
 */
package com.hp.systinet.configuration.util;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.PropertyType;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.IterateCommand;
import com.hp.systinet.configuration.command.ListCommand;
import com.hp.systinet.configuration.iterate.PropertyValueHolder;
import com.hp.systinet.configuration.scope.ConfigurationScope;
import com.hp.systinet.configuration.strategy.ScopeFallbackStrategy;
import com.hp.systinet.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Configuration utils.
 *
 */
public class ConfigurationUtils {
    public static void validatePropertyName(String name) {
        Validate.notNull(name, "name=null");
    }

    public static void validateCommand(GetCommand command) {
        Validate.notNull(command, "command==null");
        Validate.notNull(command.getName(), "command.name==null");
        // Repeats the null check on the name, so any further rule for property names belongs in
        // validatePropertyName.
        validatePropertyName(command.getName());
        Validate.notNull(command.getScopeFallbackStrategy(), "command.scopeFallbackStrategy==null");
        Validate.notNull(command.getDefaultFallbackStrategy(), "command.defaultFallbackStrategy==null");
        Validate.notNull(command.getScope(), "command.scope==null");
    }

    public static void validateCommand(ListCommand command) {
        Validate.notNull(command, "command==null");
        Validate.notNull(command.getPrefix(), "command.prefix==null");
        Validate.notNull(command.getScopeFallbackStrategy(), "command.scopeFallbackStrategy==null");
        Validate.notNull(command.getDefaultFallbackStrategy(), "command.defaultFallbackStrategy==null");
        Validate.notNull(command.getScope(), "command.scope==null");
    }

    public static void validateCommand(IterateCommand command) {
        Validate.notNull(command, "command==null");
        Validate.notNull(command.getScopes(), "command.scopes==null");
        Validate.notNull(command.getScopeFallbackStrategy(), "command.scopeFallbackStrategy==null");
    }


    /**
     * Each side's domain set is its own domain plus all of its parent domains. For example, a
     * first scope with domain a and parents [default] gives {a, default}, and a second with domain
     * b and parents [a, default] gives {b, a, default}.
     */
    public static boolean isSecondSubscope(ConfigurationScope first, ConfigurationScope second, ScopeFallbackStrategy strategy) {
        Set<String> myDomains = new HashSet<String>();
        myDomains.add(first.getDomain());
        myDomains.addAll(first.getParentDomains());

        Set<String> hisDomains = new HashSet<String>();
        hisDomains.add(second.getDomain());
        hisDomains.addAll(second.getParentDomains());

        // Under USER_DOMAIN, a non-owner first and an owner second match when either domain set
        // contains the other. Two scopes of the same kind match when the second's set covers the
        // first's, and two owner scopes also need equal owners. An owner first never counts a
        // non-owner second as its subscope.
        if (strategy == ScopeFallbackStrategy.USER_DOMAIN) {
            // for USER_DOMAIN strategy user subscope is a subscope and domain user subscope is not
            if (!first.isOwnerScope() && second.isOwnerScope()) {
                return myDomains.containsAll(hisDomains) || hisDomains.containsAll(myDomains);
            } else if (first.isOwnerScope() == second.isOwnerScope()) {
                // if both are owner scope, they return true if they have the same owner, otherwise false
                // if none of them is owner scope than they return true if this domain collection need to be
                // contained then it must be subcollection from this domain collection == domains contain all
                // from his domains
                if (first.isOwnerScope() && !first.getOwner().equals(second.getOwner())) {
                    return false;
                }
                return hisDomains.containsAll(myDomains);
            } else {
                return false;
            }
        } else {
            // DOMAIN_USER strategy
            if (!hisDomains.containsAll(myDomains)) {
                return false;
            }

            // both are owner scopes
            if (first.isOwnerScope() && second.isOwnerScope()) {
                return first.getOwner().equals(second.getOwner());
            }

            // An owner first and a non-owner second with equal domain sets give false; if the
            // second's set is strictly larger, the result is true.
            if (hisDomains.equals(myDomains) && first.isOwnerScope() && !second.isOwnerScope()) {
                return false;
            }

            return true;
        }


    }

    public static InputStream valueToStream(BinaryValueSupport.Serialized data) {
        Validate.notNull(data);

        // sValue wins when both are set, and a value with neither fails.
        if (data.sValue != null) {
            return new ByteArrayInputStream(BinaryValueSupport.getBytes(data.sValue));
        } else if (data.bValue != null) {
            return new ByteArrayInputStream(data.bValue);
        } else {
            throw new IllegalStateException();
        }
    }


    public static PropertyValueHolder fromObject(Object recVal) {
        if (recVal instanceof String) {
            // String.getBytes() here uses the platform default charset.
            return new PropertyValueHolder(PropertyType.STRING, ((String) recVal).getBytes());
        } else if (recVal instanceof BinaryValueHolderImpl) {
            BinaryValueHolderImpl bval = (BinaryValueHolderImpl) recVal;
            return new PropertyValueHolder(bval.getType(), bval.getBytes());
        } else if (recVal instanceof InputStreamWrapper) {
            InputStreamWrapper streamWrapper = (InputStreamWrapper) recVal;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                IOUtils.copyStream(streamWrapper.getData(), baos);
            } catch (IOException ex) {
                throw new ConfigurationException(ex);
            }
            return new PropertyValueHolder(PropertyType.STRING, baos.toByteArray());
        } else {
            throw new IllegalStateException();
        }
    }

}
