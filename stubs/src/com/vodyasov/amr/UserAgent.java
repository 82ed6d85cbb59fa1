// Small working replacement for the stream-metadata library this app calls (not served): the
// User-Agent the reader sends.
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/11.0.5721.5145");

    final String value;

    UserAgent(String value) {
        this.value = value;
    }
}
