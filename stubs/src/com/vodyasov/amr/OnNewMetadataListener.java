// Small working replacement for the stream-metadata library this app calls (not served): listener side.
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {
    void onNewStreamTitle(String uri, String streamTitle);

    void onNewHeaders(String uri, List<String> name, List<String> description, List<String> genre, List<String> bitrate, List<String> url);
}
