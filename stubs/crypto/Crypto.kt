// Stand-in for the crypto library's engine and provider policy.
package crypto

import java.security.Provider

/**
 * The caller's JCA engine, such as Cipher.getInstance(algorithm, provider).
 */
fun interface ProviderEngine {
    fun create(algorithm: String, provider: Provider): Any?
}

interface ProviderPolicy {
    fun createWithProvider(algorithm: String): Any?
}
