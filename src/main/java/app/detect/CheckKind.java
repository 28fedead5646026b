/*
 * Names the four check kinds; CheckStates stores each result under the constant's name, so
 * renaming a constant orphans its stored result.
 */
package app.detect;

public enum CheckKind {
    EMULATOR, SETTING, SIGNATURE, INSTALL_SOURCE
}
