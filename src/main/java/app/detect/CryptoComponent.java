package app.detect;

/** Runs no check; nothing makes it yet. */
public final class CryptoComponent implements ServiceComponent {
}
