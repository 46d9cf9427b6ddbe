/*
 * Localized message type that reads the bundle named messages in this class's package; both
 * constructors pass the key and any format arguments unchanged to L10n.
 */
package com.hp.systinet.configuration;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nConfiguration extends L10n {

	private static final long serialVersionUID = 2471676368374177356L;

	private static final String BUNDLE_NAME = L10nConfiguration.class.getPackage().getName() + ".messages";

	public L10nConfiguration(String key) {
		super(key);
	}

	public L10nConfiguration(String key, Object... arguments) {
		super(key, arguments);
	}
	
	@Override
	protected ResourceBundle getBundle(Locale locale) {
		// ResourceBundle.getBundle throws MissingResourceException when no bundle matches the
		// name.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}

}
