// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.config;

public class ACRAConfigurationException extends Exception {

    public ACRAConfigurationException(String message) {
        super(message);
    }
}
