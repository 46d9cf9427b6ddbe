/*
 * Stand-in for the maker's localization library, which lies outside this module and is served by
 * no registry. It holds a message key and its arguments and formats the message from a bundle.
 */
package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class L10n implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    private final List<Object> arguments = new ArrayList<Object>();

    public L10n(String key) {
        this.key = key;
    }

    public L10n(String key, Object... arguments) {
        this.key = key;
        this.arguments.addAll(Arrays.asList(arguments));
    }

    /**
     * Appends one argument to the message.
     *
     * @param argument the next argument
     * @return this message
     */
    public L10n arg(Object argument) {
        arguments.add(argument);
        return this;
    }

    /**
     * Formats the message of the key with the arguments, for the default locale.
     *
     * @return the formatted message
     */
    public String getString() {
        Locale locale = Locale.getDefault();
        MessageFormat format = new MessageFormat(getBundle(locale).getString(key), locale);
        return format.format(arguments.toArray());
    }

    protected abstract ResourceBundle getBundle(Locale locale);
}
