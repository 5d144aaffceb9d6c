// Stand-in for com.whitecryption.skb.provider.SkbExportedKeySpec from the whiteCryption Secure Key
// Box library, which is not in this build: a key exported from the Secure Key Box in its protected
// form, named by algorithm.
package com.whitecryption.skb.provider;

import java.security.spec.KeySpec;

public class SkbExportedKeySpec implements KeySpec {

    private final String algorithm;
    private final byte[] encoded;

    public SkbExportedKeySpec(String algorithm, byte[] encoded) {
        this.algorithm = algorithm;
        this.encoded = encoded;
    }
}
