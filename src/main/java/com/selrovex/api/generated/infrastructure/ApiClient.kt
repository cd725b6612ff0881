/*
 * Builds Retrofit services that share one base URL, converter list and OkHttp client setup. Auth
 * interceptors registered by name go onto the client builder. Each createService call builds a
 * fresh OkHttpClient and Retrofit from the lazily created builders, so an authorization added
 * after a service is built does not reach that service. By default, converters handle plain
 * scalars first and then JSON through the shared Serializer.
 */
package com.selrovex.api.generated.infrastructure

import com.selrovex.api.generated.auth.HttpBearerAuth
import kotlinx.serialization.ExperimentalSerializationApi
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient(
    private var baseUrl: String = defaultBasePath,
    private val okHttpClientBuilder: OkHttpClient.Builder? = null,
    private val callFactory: Call.Factory? = null,
    private val callAdapterFactories: List<CallAdapter.Factory> = listOf(),
    private val converterFactories: List<Converter.Factory> =
        listOf(
            ScalarsConverterFactory.create(),
            @OptIn(ExperimentalSerializationApi::class)
            Serializer.kotlinxSerializationJson.asConverterFactory(
                "application/json".toMediaType(),
            ),
        ),
) {
    companion object {
        @JvmStatic
        protected val baseUrlKey = "com.selrovex.api.generated.baseUrl"

        @JvmStatic
        val defaultBasePath: String by lazy {
            System.getProperties().getProperty(ApiClient.Companion.baseUrlKey, "http://localhost")
        }
    }

    var logger: ((String) -> Unit)? = null

    init {
        // Retrofit rejects a base URL without a trailing '/', and retrofitBuilder reads baseUrl
        // lazily, so this must run before any service is created.
        normalizeBaseUrl()
    }

    private val apiAuthorizations = mutableMapOf<String, Interceptor>()
    
    private val retrofitBuilder: Retrofit.Builder by lazy {
        val builder =
            Retrofit.Builder()
                .baseUrl(baseUrl)

        callAdapterFactories.forEach { builder.addCallAdapterFactory(it) }
        converterFactories.forEach { builder.addConverterFactory(it) }

        builder
    }

    private val clientBuilder: OkHttpClient.Builder by lazy {
        // A builder supplied by the caller is used as is, without the logging interceptor, and
        // addAuthorization mutates it.
        okHttpClientBuilder ?: defaultClientBuilder
    }

    /**
     * logger is read for each log line, so setLogger after construction still takes effect; bodies
     * are logged in full, but the Authorization value is masked.
     */
    private val defaultClientBuilder: OkHttpClient.Builder by lazy {
        OkHttpClient()
            .newBuilder()
            .addInterceptor(
                HttpLoggingInterceptor { message -> logger?.invoke(message) }
                    .apply {
                        level = HttpLoggingInterceptor.Level.BODY
                        redactHeader("Authorization")
                    },
            )
    }

    constructor(
        baseUrl: String = defaultBasePath,
        okHttpClientBuilder: OkHttpClient.Builder? = null,
        authNames: Array<String>,
    ) : this(baseUrl, okHttpClientBuilder) {
        // Only "bearerAuth" is known; it installs an HttpBearerAuth with scheme "bearer" and an
        // empty token, and any other name throws.
        authNames.forEach { authName ->
            when(authName) {
                "bearerAuth" -> addAuthorization(authName, HttpBearerAuth("bearer"))
                else -> throw RuntimeException("auth name $authName not found in available auth names")
            }
        }
    }

    constructor(
        baseUrl: String = defaultBasePath,
        okHttpClientBuilder: OkHttpClient.Builder? = null,
        authName: String,
        bearerToken: String
    ): this(baseUrl, okHttpClientBuilder, arrayOf(authName)) { 
        setBearerToken(bearerToken)
    }

    fun setBearerToken(bearerToken: String): ApiClient = apply {
        // Changes the first registered HttpBearerAuth; when none is registered, as with the
        // primary constructor, the call does nothing.
        apiAuthorizations.values.runOnFirst<Interceptor, HttpBearerAuth> {
            this.bearerToken = bearerToken
        }
    }

    fun addAuthorization(authName: String, authorization: Interceptor): ApiClient {
        // A duplicate name throws rather than stacking a second interceptor.
        if (apiAuthorizations.containsKey(authName)) {
            throw RuntimeException("auth name $authName already in api authorizations")
        }
        apiAuthorizations[authName] = authorization
        clientBuilder.addInterceptor(authorization)
        return this
    }

    fun setLogger(logger: (String) -> Unit): ApiClient {
        this.logger = logger
        return this
    }

    fun <S> createService(serviceClass: Class<S>): S {
        // A supplied callFactory replaces the OkHttp client entirely, so interceptors and logging
        // added here then go unused.
        val usedCallFactory: Call.Factory = callFactory ?: clientBuilder.build()
        val retrofit =
            retrofitBuilder
                .callFactory(usedCallFactory)
                .build()

        return retrofit.create(serviceClass)
    }

    private fun normalizeBaseUrl() {
        if (!baseUrl.endsWith("/")) baseUrl += "/"
    }
    
    private inline fun <T, reified U> Iterable<T>.runOnFirst(callback: U.() -> Unit): Unit {
        for (element in this) {
            if (element is U) {
                element.callback()
                break
            }
        }
    }
}
