/*
 * Pairs the check configuration with the notifier configuration, so both travel as one constructor
 * argument.
 */
package app.detect;

import config.CheckConfig;

public final class EngineHolder {
    public final CheckConfig checkConfig;
    public final NotifierConfig notifierConfig;

    public EngineHolder(CheckConfig checkConfig, NotifierConfig notifierConfig) {
        this.checkConfig = checkConfig;
        this.notifierConfig = notifierConfig;
    }
}
