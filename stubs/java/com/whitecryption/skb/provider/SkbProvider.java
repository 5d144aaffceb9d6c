// Stand-in for com.whitecryption.skb.provider.SkbProvider, the JCA provider ("whiteCryption") of the
// whiteCryption Secure Key Box library, which is not in this build. It registers the services the
// code asks for (KeyFactory RSA, Signature SHA256withRSA). Their work on protected keys happens in
// the library's native code, so here they fail, as any call into an absent native library does.
package com.whitecryption.skb.provider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Registers an RSA key factory and a SHA256withRSA signature, so looking them up under this
 * provider succeeds and failure comes only on use. Every engine method ignores its arguments and
 * throws: generating a key gives InvalidKeySpecException, and initVerify or initSign gives
 * InvalidKeyException.
 */
public final class SkbProvider extends Provider {

    private static final String ABSENT = "the whiteCryption Secure Key Box library is not in this build";

    public SkbProvider() {
        super("whiteCryption", 1.0, "whiteCryption Secure Key Box (stand-in)");
        put("KeyFactory.RSA", RsaKeyFactory.class.getName());
        put("Signature.SHA256withRSA", Sha256WithRsaSignature.class.getName());
    }

    public static final class RsaKeyFactory extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException(ABSENT);
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException(ABSENT);
        }

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException(ABSENT);
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException(ABSENT);
        }
    }

    public static final class Sha256WithRsaSignature extends SignatureSpi {
        @Override
        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            throw new InvalidKeyException(ABSENT);
        }

        @Override
        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            throw new InvalidKeyException(ABSENT);
        }

        @Override
        protected void engineUpdate(byte b) throws SignatureException {
            throw new SignatureException(ABSENT);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            throw new SignatureException(ABSENT);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            throw new SignatureException(ABSENT);
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            throw new SignatureException(ABSENT);
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
            throw new InvalidParameterException(ABSENT);
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) throws InvalidParameterException {
            throw new InvalidParameterException(ABSENT);
        }
    }
}
