package com.hp.systinet.configuration.pe;

/**
 * Class that helps of decide which properties should
 * be handled as passwords in terms of password encryption
 */
public class EncryptedPasswordHelper {

    public static final String PASSWORD_KEYWORD_1 = "password";
    public static final String PASSWORD_KEYWORD_2 = "credentials";

    /**
     * Returns true if property is considered as a password, when
     * running in terms of password encryption
     *
     * @param name property name
     * @return true if it should be encrypted
     */
    public static boolean isPasswordProperty(String name) {
        if (name == null) {
            return false;
        }

        return ((name.toLowerCase().indexOf(PASSWORD_KEYWORD_1) != -1) ||
                (name.toLowerCase().indexOf(PASSWORD_KEYWORD_2) != -1)) &&
                !Constants.PASSWORD_ENCRYPTION_ENABLED.equals(name) &&
                !Constants.PASSWORD_ENCRYPTION_PASSPHRASE.equals(name);
    }
}
