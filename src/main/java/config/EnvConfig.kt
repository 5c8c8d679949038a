/*
 * Chooses between the test and the production environment.
 */
package config

object EnvConfig {
    private const val TEST_ENV = false

    fun isTestEnv(): Boolean = TEST_ENV
}
