/*
 * Exercises SelroVexApi over real HTTP. StubBackend serves the token-refresh and typed-model
 * tests, and a short-lived JDK HttpServer serves fixed replies. Every api built in a test shares
 * one SharedPrefsTokenStore, so tokens saved by login are used by later calls. The tests pin down
 * when a 401 leads to a refresh and a single retry, and how error bodies of several shapes become
 * ApiException fields.
 */
package com.selrovex.network

import com.selrovex.api.generated.apis.AccountApi
import com.selrovex.api.generated.infrastructure.ApiClient
import com.selrovex.app.session.SharedPrefsTokenStore
import com.selrovex.stub.StubBackend
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** Staying signed in, and the API for callers. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * Backed by Robolectric's application context, so tokens stored by one call are read by the
     * next within a test.
     */
    private val tokens = SharedPrefsTokenStore(RuntimeEnvironment.getApplication())
    private val ada = "ada@example.com"

    private fun api(baseUrl: String) = SelroVexApi(ApiConfig(baseUrl), tokens)

    /**
     * Requires the call to end in Retrofit's HttpException with status 401. Success or any other
     * failure fails the assertion, which shows the failure's text.
     */
    private fun unauthorized(call: suspend () -> Unit) {
        val failure = runCatching { runBlocking { call() } }.exceptionOrNull()
        assertTrue("$failure", failure is HttpException && failure.code() == 401)
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRetried() = StubBackend(accessTtl = Duration.ofSeconds(1)).use { backend ->
        val api = api(backend.baseUrl)
        runBlocking { api.login(ada, "Analytical#Engine1") }
        val firstRefresh = tokens.refreshToken()
        // Sleeping past the one-second access lifetime sends me out with an expired token. The
        // stub answers 401, the client refreshes, and the retried call succeeds.
        Thread.sleep(1_200)
        assertEquals(ada, runBlocking { api.me() }.email)
        // The stub issues a new refresh token on every refresh, so the stored one must differ from
        // the one saved at login.
        assertNotEquals(firstRefresh, tokens.refreshToken())
        // Every call says it comes from the mobile client.
        assertEquals(listOf("web", "mobile"), backend.liveSessions(ada).map { it.client })
    }

    @Test
    fun refreshGivesUpWithoutARefreshTokenOnARefusalAndAfterOneRetry() {
        StubBackend().use { backend ->
            val api = api(backend.baseUrl)
            // With no stored tokens there is nothing to refresh with, so the 401 comes straight
            // back.
            tokens.clear()
            unauthorized { api.me() }
            tokens.updateTokens("stale-access", "stale-refresh")
            // The stub refuses the unknown refresh token, and the client still keeps the stored
            // tokens rather than clearing them.
            unauthorized { api.me() }
            assertEquals("stale-refresh", tokens.refreshToken())
        }
        // Tokens that expire at once: the one retry after a refresh fails too, and the call ends
        // with that 401 rather than refreshing again and again.
        StubBackend(accessTtl = Duration.ZERO).use { backend ->
            val api = api(backend.baseUrl)
            runBlocking { api.login(ada, "Analytical#Engine1") }
            unauthorized { api.me() }
        }
    }

    @Test
    fun callsDecodeIntoTheGeneratedModels() = StubBackend().use { backend ->
        val api = api(backend.baseUrl)
        runBlocking {
            api.login(ada, "Analytical#Engine1")
            // The generated interfaces reached through the wrapper succeed on authenticated
            // endpoints, so they send the stored bearer token.
            assertEquals(ada, api.authApi.authMeRetrieve().body()!!.email)
            assertEquals(
                listOf("Premium", "Savings Vault"),
                api.accountApi.accountSubscriptionsRetrieve().body()!!.subscriptions.map { it.planName },
            )
            // A bare generated ApiClient, given only the stored access token, reaches the same
            // backend without the app's wrapper.
            val generated = ApiClient(backend.baseUrl, authName = "bearerAuth", bearerToken = tokens.accessToken()!!)
                .createService(AccountApi::class.java)
            assertEquals(listOf("web", "mobile"), generated.accountSessionsRetrieve().body()!!.sessions.map { it.client })

            val refused = runCatching {
                // The stub answers an already-used invitation with 400 invite_used, which must
                // surface as ApiException with the code taken from the body.
                api.register(RegisterRequest("new@example.com", "SPENT-2025", "Sturdy#Pass2026", "Sturdy#Pass2026", true, true))
            }.exceptionOrNull() as ApiException
            assertEquals(listOf(400, "invite_used"), listOf(refused.statusCode, refused.code))
        }
    }

    /** The body of the last request [answering]'s server read. */
    private var requestBody: String? = null

    /** Runs [call] against a local server that answers every request with [status] and [body]. */
    private fun <T> answering(status: Int, body: String, call: suspend SelroVexApi.() -> T): Result<T> {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server on
        // this machine.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            requestBody = exchange.requestBody.readBytes().decodeToString()
            val bytes = body.toByteArray()
            // For the JDK server a length of -1 means no body, while 0 would mean a chunked body
            // of any length, so an empty reply is sent as -1.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.write(bytes)
            exchange.close()
        }
        server.start()
        try {
            // runCatching turns both HTTP failures and decoding errors into a failed Result for
            // the tests to inspect.
            return runCatching { runBlocking { api("http://127.0.0.1:${server.address.port}/").call() } }
        } finally {
            // Stops at once, without waiting for exchanges in progress, before the result is
            // handed back.
            server.stop(0)
        }
    }

    @Test
    fun payoutWithItsDefaultBodyFeesAndANoContentRevokeSucceed() {
        val payout = """{"id":"p1","bvnk_uuid":null,"status":"pending","amount":"10.00","currency":"GBP","rail":"fps",""" +
            """"reference":"r1","payout_bank_id":null,"created_at":"2026-12-17","updated_at":"2026-12-17"}"""
        // Called with no arguments, the payout request still sends an empty JSON object as its
        // body.
        assertEquals("p1", answering(201, payout) { withdrawApi.mobilePayoutCreate().body()!!.id }.getOrThrow())
        assertEquals("{}", requestBody)
        val fees = answering(200, """{"fps":{"fee":"0.50","free":false}}""") { withdrawApi.mobileWithdrawalFeesList().body() }
        // Fees decode into nested maps keyed by rail, with the free flag as a Boolean.
        assertEquals(mapOf("fps" to mapOf("fee" to "0.50", "free" to false)), fees.getOrThrow())
        // A 204 with an empty body must count as success, not as a decoding failure.
        answering(204, "") { revokeSession(1) }.getOrThrow()
    }

    @Test
    fun httpFailuresMapToApiException() {
        // kycStart stands in for any call; only the reply shapes matter here.
        fun failure(status: Int, body: String) = answering(status, body) { kycStart() }.exceptionOrNull() as ApiException

        // With no code field, the code is taken from the last segment of the type URI, and title
        // becomes the message.
        val typed = failure(400, """{"type":"https://errors.example/problems/kyc_locked","title":"Locked"}""")
        assertEquals(listOf(400, "kyc_locked", "Locked"), listOf(typed.statusCode, typed.code, typed.message))
        // Error wins over detail and title for the message; without error, detail wins over title.
        assertEquals("E", failure(409, """{"code":"c","error":"E","detail":"D","title":"T"}""").message)
        assertEquals("D", failure(409, """{"detail":"D","title":"T"}""").message)

        // Only string values are kept as field errors, so the list and the null entry are dropped.
        // The field message also becomes the overall message.
        val fields = failure(400, """{"errors":{"first_name":"Enter your first name.","tags":["a"],"gone":null}}""")
        assertEquals(mapOf("first_name" to "Enter your first name."), fields.fieldErrors)
        assertEquals("Enter your first name.", fields.message)

        // Empty, non-JSON and non-object bodies give only the status, with no code, message or
        // field errors.
        listOf("", "not json", "[1]").forEach { body ->
            val bare = failure(500, body)
            assertEquals(body, listOf(500, null, null, emptyMap<String, String>()), listOf(bare.statusCode, bare.code, bare.message, bare.fieldErrors))
        }
    }
}
