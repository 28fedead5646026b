/*
 * One method, status, which returns an int for implementers to define.
 */
package biometric;

public interface AuthenticatorCheck {
    int status();
}
