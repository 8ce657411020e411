/*
 * A lazily created singleton with one setting, mobile network use, which starts true and has no
 * setter.
 */
package com.gallano.config;

public class FyzbConfig {
    private static FyzbConfig instance = null;
    
    private boolean useMobileNetwork = true;

    private FyzbConfig() {
    }

    public static FyzbConfig instance() {
        if (instance == null) {
            instance = new FyzbConfig();
        }
        return instance;
    }


    public boolean useMobileNetwork() {
        return useMobileNetwork;
    }

}
