/*
 * Checks that localized messages resolve: every key the configuration code uses must give
 * non-empty text with no brace left when given four arguments, and arguments fill the placeholders
 * in order whether passed to the constructor or added with arg.
 */
package com.hp.systinet.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class L10nConfigurationTest {

    @Test
    public void everyKeyTheCodeUsesResolves() {
        String[] keys = {"configuration.pe.missing-passphrase-property", "configuration.pe.missing-passphrase-file",
            "configuration.pe.incorrect-passphrase-file", "configuration.pe.could-not-decrypt", "PD_reasonBadPass",
            "PD_reasonNoPass", "PD_errCouldNotDecrypt", "configuration.error-loading-bvalue",
            "configuration.error-reading-bvalue", "configuration.db.error-reading-bvalue",
            "configuration.db.unmarshalling-error", "configuration.db.marshalling-error",
            "configuration.db.error-setting-bvalue"};
        for (String key : keys) {
            String message = new L10nConfiguration(key, "A0", "A1", "A2", "A3").getString();
            assertFalse(key, message.isEmpty() || message.contains("{"));
        }
    }

    @Test
    public void formatsArgumentsGivenInAnyForm() {
        // The constructor's n and v fill the first two places and the two arg calls fill the next
        // two, in call order.
        assertEquals("Could not decrypt property n with value v from s: r.",
                new L10nConfiguration("PD_errCouldNotDecrypt", "n", "v").arg("s").arg("r").getString());
        assertEquals("the passphrase is wrong", new L10nConfiguration("PD_reasonBadPass").getString());
    }
}
