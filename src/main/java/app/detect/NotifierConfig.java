/*
 * Carries no fields; EngineHolder receives one alongside the check configuration.
 */
package app.detect;

public final class NotifierConfig {
}
