// Backend replacement (stubs/): a small working stand-in for the app's API server, which can't be
// had here. It serves only the paths the app calls, computes every answer from the request and the
// data it holds (seeded from stubs/seed.json), and listens on 127.0.0.1 on a free port.
package com.selrovex.stub

import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileBvnkStatusResponse
import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.api.generated.models.MobileKycStatusResponse
import com.selrovex.api.generated.models.MobileLoginResponse
import com.selrovex.api.generated.models.MobileMessageResponse
import com.selrovex.api.generated.models.MobileRegisterResponse
import com.selrovex.api.generated.models.MobileSession
import com.selrovex.api.generated.models.MobileSessionListResponse
import com.selrovex.api.generated.models.MobileSessionRevokeResponse
import com.selrovex.api.generated.models.MobileSubscription
import com.selrovex.api.generated.models.MobileSubscriptionsResponse
import com.selrovex.api.generated.models.MobileTokenPair
import com.selrovex.api.generated.models.MobileUserProfile
import com.selrovex.network.BvnkStartRequest
import com.selrovex.network.LoginRequest
import com.selrovex.network.RefreshRequest
import com.selrovex.network.RegisterRequest
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.DateTimeException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StubBackend(
    seedFile: File = File("stubs/seed.json"),
    /** How long an access token lives; a refresh token lives [REFRESH_TTL]. */
    private val accessTtl: Duration = Duration.ofMinutes(15),
) : AutoCloseable {

    class Account(
        val id: Int,
        val email: String,
        val password: String,
        val entityName: String,
        var kycStatus: String,
        val totpSecret: String?,
        val kycViaSdk: Boolean,
        val subscriptions: List<MobileSubscription>,
    ) {
        var totpFailures = 0
        var customer: BvnkStartRequest? = null
        var statusReadsSinceSubmit = 0
        var lastLogin: String? = null
    }

    class Session(
        val id: Int,
        val account: Account,
        val client: String,
        val createdAt: Instant,
        var accessToken: String,
        var accessExpiresAt: Instant,
        var refreshToken: String,
    ) {
        val expiresAt: Instant = createdAt.plus(REFRESH_TTL)
        var revoked = false
    }

    class Invitation(val token: String, val expiresAt: Instant, var used: Boolean)

    private val json = Json { ignoreUnknownKeys = true }
    private val accounts = mutableListOf<Account>()
    private val sessions = mutableListOf<Session>()
    private val invitations = mutableListOf<Invitation>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        val seed = json.decodeFromString<Seed>(seedFile.readText())
        seed.accounts.forEach { a ->
            val account = newAccount(a.email, a.password, a.entityName, a.kycStatus, a.totpSecret, a.kycViaSdk, a.subscriptions)
            a.sessions.forEach { client -> newSession(account, client) }
        }
        seed.invitations.forEach { invitations += Invitation(it.token, Instant.parse(it.expiresAt), it.used) }
        server.createContext("/") { exchange ->
            try {
                serve(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    fun account(email: String): Account? = accounts.firstOrNull { it.email == email.lowercase() }

    fun liveSessions(email: String): List<Session> = sessions.filter { it.account.email == email && isLive(it) }

    fun invitation(token: String): Invitation? = invitations.firstOrNull { it.token == token }

    // -- HTTP ----------------------------------------------------------------------------------

    private class Reply(val status: Int, val body: String, val type: String = "application/json")

    private fun serve(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val reply = try {
            synchronized(this) { route(exchange, body) }
        } catch (e: IllegalArgumentException) {
            // kotlinx's SerializationException is an IllegalArgumentException: a body that isn't the request.
            problem(400, "invalid_body", "The request body could not be read.")
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange, body: String): Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        when {
            method == "POST" && path == "/v1/auth/register" -> return register(json.decodeFromString(body))
            method == "POST" && path == "/v1/auth/login" ->
                return login(json.decodeFromString(body), exchange.requestHeaders.getFirst("X-KV-Client").orEmpty())
            method == "POST" && path == "/v1/auth/refresh" -> return refresh(json.decodeFromString(body))
            method == "GET" && path.startsWith("/verify/") ->
                return Reply(200, "<html><body><h1>Identity check ${path.substringAfterLast('/')}</h1></body></html>", "text/html")
        }
        val session = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { token -> sessions.firstOrNull { it.accessToken == token && isLive(it) && it.accessExpiresAt.isAfter(Instant.now()) } }
            ?: return problem(401, "token_not_valid", "Your session has expired. Sign in again.")
        val account = session.account
        val revoke = Regex("/v1/account/sessions/(\\d+)/").matchEntire(path)
        return when {
            method == "POST" && path == "/v1/auth/logout" -> {
                session.revoked = true
                ok(MobileMessageResponse("Signed out."))
            }
            method == "GET" && path == "/v1/auth/me" -> ok(profile(account))
            method == "GET" && path == "/v1/account/kyc/status/" -> ok(kycStatus(account))
            method == "POST" && path == "/v1/account/kyc/start/" -> kycStart(account)
            method == "GET" && path == "/v1/account/subscriptions/" -> ok(MobileSubscriptionsResponse(account.subscriptions))
            method == "POST" && path == "/v1/onboarding/bvnk/start/" -> bvnkStart(account, json.decodeFromString(body))
            method == "GET" && path == "/v1/onboarding/bvnk/status/" ->
                ok(MobileBvnkStatusResponse(account.kycStatus, if (account.customer == null) "not_started" else "created", verificationLink(account)))
            method == "GET" && path == "/v1/account/sessions/" ->
                ok(MobileSessionListResponse(sessions.filter { it.account == account && isLive(it) }.map { it.toModel() }))
            method == "DELETE" && revoke != null -> {
                val target = sessions.firstOrNull { it.id == revoke.groupValues[1].toInt() && it.account == account && isLive(it) }
                    ?: return problem(404, "not_found", "That session doesn't exist or was already signed out.")
                target.revoked = true
                ok(MobileSessionRevokeResponse(revoked = true, id = target.id))
            }
            else -> problem(404, "not_found", "No such endpoint.")
        }
    }

    // -- Auth ----------------------------------------------------------------------------------

    private fun register(request: RegisterRequest): Reply {
        val email = request.email.trim().lowercase()
        val errors = buildMap {
            if (account(email) != null) put("email", "An account with this email already exists.")
            if (request.password != request.passwordConfirm) put("password_confirm", "Passwords do not match.")
            if (!request.acceptTerms) put("accept_terms", "You must accept the Terms of Service.")
            if (!request.acceptRiskDisclosure) put("accept_risk_disclosure", "You must acknowledge the Risk Disclosure.")
        }
        if (errors.isNotEmpty()) return fieldErrors(errors)
        if (request.inviteToken.isBlank()) return problem(400, "invite_required", "An invitation is required.")
        val invitation = invitation(request.inviteToken) ?: return problem(400, "invalid_token", "Unknown invitation.")
        if (invitation.used) return problem(400, "invite_used", "Invitation already used.")
        if (!invitation.expiresAt.isAfter(Instant.now())) return problem(400, "invite_expired", "Invitation expired.")
        invitation.used = true
        val account = newAccount(email, request.password, "", "pending", null, false, emptyList())
        return ok(MobileRegisterResponse(account.id, account.email, "active", "individual"), status = 201)
    }

    private fun login(request: LoginRequest, client: String): Reply {
        val account = account(request.email.trim())
        if (account == null || account.password != request.password) {
            return problem(401, "invalid_credentials", "Invalid email or password.")
        }
        if (account.totpSecret != null) {
            val code = request.totpCode ?: return problem(401, "totp_required", "A two-factor code is required.")
            if (account.totpFailures >= MAX_TOTP_FAILURES) {
                return problem(429, "too_many_attempts", "Too many wrong codes. Try again later.")
            }
            val now = Instant.now()
            if ((-1..1).none { Totp.code(account.totpSecret, now.plusSeconds(it * 30L)) == code }) {
                account.totpFailures++
                return problem(401, "invalid_totp", "That code is not valid.")
            }
            account.totpFailures = 0
        }
        account.lastLogin = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val session = newSession(account, client)
        return ok(MobileLoginResponse(session.accessToken, session.refreshToken))
    }

    private fun refresh(request: RefreshRequest): Reply {
        val session = sessions.firstOrNull { it.refreshToken == request.refreshToken && isLive(it) }
            ?: return problem(401, "token_not_valid", "Refresh token is not valid.")
        session.accessToken = token()
        session.accessExpiresAt = Instant.now().plus(accessTtl)
        session.refreshToken = token()
        return ok(MobileTokenPair(session.accessToken, session.refreshToken))
    }

    // -- Account and verification ---------------------------------------------------------------

    private fun profile(account: Account) = MobileUserProfile(
        id = account.id, email = account.email, entityName = account.entityName, accountType = "individual",
        accountStatus = "active", kycStatus = account.kycStatus, kybStatus = "not_required",
        is2faEnabled = account.totpSecret != null, isStaff = false, isSuperuser = false, isCustodial = true,
        lastLogin = account.lastLogin,
    )

    /** A submitted check reads `submitted` once, then as the decision on the submitted details. */
    private fun kycStatus(account: Account): MobileKycStatusResponse {
        if (account.kycStatus == "submitted" && account.statusReadsSinceSubmit++ >= 1) {
            account.kycStatus = decide(account.customer)
        }
        return MobileKycStatusResponse(
            kycStatus = account.kycStatus, kybStatus = "not_required", kycProvider = if (account.kycViaSdk) "sumsub" else "didit",
            sumsubApplicantId = if (account.kycViaSdk) "applicant-${account.id}" else "", diditSessionId = "",
            accountStatus = "active", accountType = "individual", entityName = account.entityName,
            totpEnabled = account.totpSecret != null, isStaff = false,
        )
    }

    /** The one rule: approved when the applicant is 18 or over. */
    private fun decide(customer: BvnkStartRequest?): String {
        val born = customer?.let { LocalDate.parse(it.dateOfBirth) } ?: return "failed"
        return if (Period.between(born, LocalDate.now()).years >= ADULT_AGE) "verified" else "failed"
    }

    private fun kycStart(account: Account): Reply {
        if (account.customer == null) return problem(400, "customer_required", "Send your details first.")
        account.kycStatus = "submitted"
        account.statusReadsSinceSubmit = 0
        return ok(
            if (account.kycViaSdk) {
                MobileKycStartResponse(provider = "sumsub", sdkToken = token(), applicantId = "applicant-${account.id}")
            } else {
                val sessionId = token()
                MobileKycStartResponse(provider = "didit", sessionId = sessionId, verificationUrl = "${baseUrl}verify/$sessionId")
            },
        )
    }

    private fun bvnkStart(account: Account, request: BvnkStartRequest): Reply {
        val country = Regex("[A-Z]{2}")
        val errors = buildMap {
            if (request.firstName.isBlank()) put("first_name", "Enter your first name.")
            if (request.lastName.isBlank()) put("last_name", "Enter your last name.")
            if (!isDate(request.dateOfBirth)) put("date_of_birth", "Enter your date of birth as YYYY-MM-DD.")
            if (!country.matches(request.nationality)) put("nationality", "Enter a 2-letter country code.")
            if (request.addressLine1.isBlank()) put("address_line1", "Enter your address.")
            if (request.city.isBlank()) put("city", "Enter your city or town.")
            if (request.postalCode.isBlank()) put("postal_code", "Enter your postcode.")
            if (!country.matches(request.countryCode)) put("country_code", "Enter a 2-letter country code.")
            if (request.employmentStatus.isBlank()) put("employment_status", "Choose your employment status.")
            if (request.sourceOfFunds.isBlank()) put("source_of_funds", "Choose where your money comes from.")
            if (request.intendedUse.isBlank()) put("intended_use", "Choose what you'll use the account for.")
        }
        if (errors.isNotEmpty()) return fieldErrors(errors)
        account.customer = request
        return ok(MobileBvnkCustomerInfo("cus-${account.id}", "created", verificationLink(account)))
    }

    private fun verificationLink(account: Account) = if (account.customer == null) "" else "${baseUrl}verify/cus-${account.id}"

    private fun isDate(value: String) = try {
        LocalDate.parse(value)
        true
    } catch (e: DateTimeException) {
        false
    }

    // -- State helpers ---------------------------------------------------------------------------

    private fun newAccount(
        email: String, password: String, entityName: String, kycStatus: String, totpSecret: String?,
        kycViaSdk: Boolean, plans: List<SeedSubscription>,
    ): Account {
        val id = accounts.size + 1
        val subscriptions = plans.mapIndexed { i, p ->
            MobileSubscription(
                id = UUID.nameUUIDFromBytes("$email/$i".toByteArray()).toString(), planId = "plan-$i", planName = p.planName,
                customerEmail = email, customerName = entityName, collectionMode = "automatic", status = p.status,
                amount = p.amount, currency = p.currency, startAt = null, currentPeriodStart = null, currentPeriodEnd = null,
                nextRunAt = null, trialEnd = null, endsAt = null, cancelAtPeriodEnd = false, canceledAt = null,
                periodsBilled = 0, creditAmount = "0.00", dunningAttempt = 0, mandateId = null,
            )
        }
        return Account(id, email.lowercase(), password, entityName, kycStatus, totpSecret, kycViaSdk, subscriptions).also { accounts += it }
    }

    private fun newSession(account: Account, client: String): Session {
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        return Session(sessions.size + 1, account, client, now, token(), now.plus(accessTtl), token()).also { sessions += it }
    }

    private fun isLive(session: Session) = !session.revoked && session.expiresAt.isAfter(Instant.now())

    private fun Session.toModel() = MobileSession(id, client, createdAt.toString(), expiresAt.toString())

    private fun token() = UUID.randomUUID().toString()

    private inline fun <reified T> ok(value: T, status: Int = 200) = Reply(status, json.encodeToString(value))

    private fun fieldErrors(errors: Map<String, String>) =
        Reply(400, buildJsonObject { putJsonObject("errors") { errors.forEach { (k, v) -> put(k, v) } } }.toString())

    private fun problem(status: Int, code: String, detail: String) =
        Reply(status, buildJsonObject { put("code", code); put("detail", detail) }.toString())

    @Serializable
    private class Seed(val accounts: List<SeedAccount>, val invitations: List<SeedInvitation>)

    @Serializable
    private class SeedAccount(
        val email: String,
        val password: String,
        @SerialName("entity_name") val entityName: String = "",
        @SerialName("kyc_status") val kycStatus: String = "pending",
        @SerialName("totp_secret") val totpSecret: String? = null,
        @SerialName("kyc_via_sdk") val kycViaSdk: Boolean = false,
        val subscriptions: List<SeedSubscription> = emptyList(),
        val sessions: List<String> = emptyList(),
    )

    @Serializable
    private class SeedSubscription(
        @SerialName("plan_name") val planName: String,
        val status: String,
        val amount: String? = null,
        val currency: String? = null,
    )

    @Serializable
    private class SeedInvitation(val token: String, @SerialName("expires_at") val expiresAt: String, val used: Boolean = false)

    companion object {
        val REFRESH_TTL: Duration = Duration.ofDays(30)
        const val MAX_TOTP_FAILURES = 3
        const val ADULT_AGE = 18
    }
}

/** RFC 6238 time-based one-time codes: HMAC-SHA1 over 30-second steps of a base32 secret, 6 digits. */
object Totp {
    fun code(secret: String, at: Instant): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(base32(secret), "HmacSHA1")) }
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(at.epochSecond / 30).array())
        val offset = hash.last().toInt() and 0x0f
        val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return (binary % 1_000_000).toString().padStart(6, '0')
    }

    private fun base32(secret: String): ByteArray {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        var buffer = 0
        var bits = 0
        val out = java.io.ByteArrayOutputStream()
        secret.uppercase().filter { it != '=' }.forEach { c ->
            buffer = (buffer shl 5) or alphabet.indexOf(c)
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xff)
            }
        }
        return out.toByteArray()
    }
}
