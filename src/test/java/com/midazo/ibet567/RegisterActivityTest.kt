/*
 * Exercises RegisterActivity in Robolectric against an in-process Backend. The backend is pointed
 * at through the JVM's HTTPS proxy before every test and stopped after it. Helpers launch the
 * screen, wait by idling the main looper until a condition holds, refill all six form fields and
 * press register, and read the newest dialog back as "title: content". The tests cover the
 * verification code, Back, currency loading and its retry, and the form checks in the order they
 * fire. They also cover dialogs, the saved locale, the keyboard, and a full signup whose encrypted
 * keys extra is decrypted with the matching private key.
 */
package com.midazo.ibet567

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Base64
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.midazo.ibet567.adapter.CurrencyModel
import java.net.ServerSocket
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.time.Duration
import java.util.Locale
import javax.crypto.Cipher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private val webId = GlobalVariable().gweb_id
    /**
     * Knows only this app's site, so "7" is the curId that a loaded currency must give.
     */
    private val backend = Backend(mapOf(webId to "7"))
    /**
     * The six fields that register() overwrites on every call.
     */
    private val fields = listOf(R.id.txtaccname, R.id.txtpwd, R.id.txtconcode, R.id.txtFirstname, R.id.txtLastname, R.id.txtPhoneNum)

    /**
     * JUnit builds a new test instance, and so a new Backend, for every test; this sets the proxy
     * before the test body runs.
     */
    @Before
    fun pointAtBackend() = backend.useAsProxy()

    @After
    fun stopBackend() = backend.stop()

    /**
     * setup() takes the activity through create, start and resume and makes it visible; a null
     * intent gives Robolectric's default one.
     */
    private fun launch(intent: Intent? = null): RegisterActivity =
        Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()

    // a port that nothing listens on: the backend doesn't answer
    private fun launchWithoutBackend(): RegisterActivity {
        // ServerSocket(0) binds a free port and use closes it at once, so the proxy port now
        // points where connections are refused; the proxy host set by useAsProxy stays.
        System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        // Waits until something is logged under tag "88888", which the test takes as the sign that
        // the failed request was handled.
        return launch().also { loop { ShadowLog.getLogsForTag("88888").isNotEmpty() } }
    }

    // Volley answers on its own threads, then on the main looper
    private fun loop(done: () -> Boolean) {
        // At most 100 rounds of 50 ms, about 5 seconds; done is checked before each sleep, so a
        // condition that is already true returns without waiting.
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        fail("no answer")
    }

    /**
     * curId starts as "0", so a change means the currency answer has arrived.
     */
    private fun launchWithCurrency(intent: Intent? = null) = launch(intent).also { a -> loop { a.curId != "0" } }

    private fun RegisterActivity.code() = findViewById<Button>(R.id.btnshowcode).text.toString()

    private fun RegisterActivity.register(vararg values: Pair<Int, String>) {
        for (id in fields)
            // A field not named in values is cleared, so each call starts from a known form; with
            // a repeated id, toMap keeps the last value.
            findViewById<EditText>(id).setText(values.toMap()[id].orEmpty())
        findViewById<Button>(R.id.btnRegisterProgress).performClick()
    }

    /**
     * Fills every field with valid data and copies the code shown on screen, so all form checks
     * pass and the request reaches the backend.
     */
    private fun RegisterActivity.registerAlice() = register(R.id.txtaccname to "alice", R.id.txtpwd to "pw1",
        R.id.txtconcode to code(), R.id.txtFirstname to "Alice", R.id.txtLastname to "Smith", R.id.txtPhoneNum to "0812345678")

    private fun dialog(): String {
        val view = ShadowDialog.getLatestDialog()
        // Joins title and content, for example "Incorrect: Please input your data".
        return view.findViewById<TextView>(R.id.tvTitle).text.toString() + ": " + view.findViewById<TextView>(R.id.tvContent).text
    }

    @Test
    fun screenOpensWithFormAndCode() {
        val activity = launch()
        for (id in fields)
            assertTrue(activity.findViewById<EditText>(id).isShown)
        // Exactly four digits, for example "0427".
        assertTrue(activity.code().matches(Regex("[0-9]{4}")))
    }

    @Test
    fun showCodeButtonShowsNewCode() {
        val activity = launch()
        // Clicks five times and reads the code after each click; the check asks for at least two
        // distinct codes among the five, not that each differs from the one before.
        val codes = List(5) { activity.findViewById<Button>(R.id.btnshowcode).performClick(); activity.code() }
        assertTrue(codes.all { it.matches(Regex("[0-9]{4}")) } && codes.toSet().size > 1)
    }

    @Test
    fun backOpensLoginAndFinishes() {
        val activity = launch()
        activity.findViewById<Button>(R.id.btnBack).performClick()
        // nextStartedActivity gives the intent the activity started; component!! fails the test
        // for an intent without an explicit component.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun currencyLoadsAtStart() = assertEquals("7", launchWithCurrency().curId)

    @Test
    fun retryLoadsCurrencyWhenBackendDidNotAnswer() {
        val activity = launchWithoutBackend()
        assertEquals("0", activity.curId)
        // Puts the proxy port back on the backend's tunnel.
        backend.useAsProxy()
        // Moves the main looper's clock 4 seconds ahead so that work posted with a delay runs; the
        // test expects a new currency request among that work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        loop { activity.curId == "7" }
    }

    @Test
    fun firstChecksWithoutCurrency() {
        // Without a currency loaded, the checks fire in this order: all empty, username, password,
        // currency; each case fills only what the earlier checks need.
        val activity = launchWithoutBackend()
        activity.register()
        assertEquals("Incorrect: Please input your data", dialog())
        activity.register(R.id.txtpwd to "pw1")
        assertEquals("Incorrect: Please enter your username", dialog())
        activity.register(R.id.txtaccname to "alice")
        assertEquals("Incorrect: Please enter your password", dialog())
        activity.register(R.id.txtaccname to "alice", R.id.txtpwd to "pw1")
        assertEquals("Incorrect: Please choose a currency", dialog())
    }

    @Test
    fun laterChecksWithCurrency() {
        // With a currency loaded, the checks go on in this order: verification code, first name,
        // last name, phone, then whether the code matches.
        val activity = launchWithCurrency()
        val base = arrayOf(R.id.txtaccname to "alice", R.id.txtpwd to "pw1")
        activity.register(*base)
        assertEquals("Incorrect: Please enter the verification code", dialog())
        val code = R.id.txtconcode to activity.code()
        activity.register(*base, code)
        assertEquals("Incorrect: First name cannot be empty", dialog())
        activity.register(*base, code, R.id.txtFirstname to "Alice")
        assertEquals("Incorrect: Last name cannot be empty", dialog())
        val named = arrayOf(*base, R.id.txtFirstname to "Alice", R.id.txtLastname to "Smith")
        // The phone field is left empty here, which the screen reports as not valid.
        activity.register(*named, code)
        assertEquals("Incorrect: Please enter a valid phone number", dialog())
        // Appending "1" makes a five-digit code that can't match the four digits shown, while the
        // phone is now valid.
        activity.register(*named, R.id.txtconcode to activity.code() + "1", R.id.txtPhoneNum to "0812345678")
        assertEquals("Incorrect: Your code does not match", dialog())
        // Every attempt stopped at a check, so nothing was signed up.
        assertTrue(backend.accounts.isEmpty())
    }

    @Test
    fun noNetworkShowsDialog() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, ConnectionDetector.isConnected gives false; the offline dialog
        // is expected even though every field is empty.
        shadowOf(cm).setActiveNetworkInfo(null)
        launch().register()
        assertEquals("No internet connection: Please turn on your internet", dialog())
    }

    @Test
    fun dialogButtonsCloseIt() {
        val activity = launchWithoutBackend()
        // Both buttons are tried on the same empty-form dialog, a fresh one each round, and each
        // button must dismiss it.
        for (button in listOf(R.id.btnCloseInternet, R.id.btnCancel)) {
            activity.register()
            val shown = ShadowDialog.getLatestDialog()
            shown.findViewById<Button>(button).performClick()
            assertFalse(shown.isShowing)
        }
    }

    @Test
    fun savedLanguageSetsTheLocale() {
        // commit() writes before returning, so the value is stored before the activity reads it at
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreference", Context.MODE_PRIVATE)
            .edit().putString("language", "in").commit()
        // Both sides go through Locale because the JDK may rewrite the legacy code "in".
        assertEquals(Locale("in").language, launch().resources.configuration.locales[0].language)
    }

    @Test
    fun backgroundTapHidesKeyboard() {
        val activity = launch()
        val imm = activity.getSystemService(InputMethodManager::class.java)
        val field = activity.findViewById<EditText>(R.id.txtaccname)
        shadowOf(activity).setCurrentFocus(field) // the host keeps no focus of its own
        // Shows the keyboard first so that hiding it can be observed.
        imm.showSoftInput(field, 0)
        activity.findViewById<android.view.View>(R.id.lnRegisterForm).performClick()
        assertFalse(shadowOf(imm).isSoftInputVisible)
        // The mask keeps only the state bits and drops the adjust bits that share the same field.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
            activity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
    }

    @Test
    fun containsFindsCurrencyByName() {
        val list = arrayListOf(CurrencyModel("THB"), CurrencyModel("USD"))
        val activity = launch()
        assertTrue(activity.contains(list, "USD"))
        assertFalse(activity.contains(list, "EUR"))
    }

    @Test
    fun registrationLogsInAndOpensMain() {
        // Extras given to the screen at launch; pubIP ends up in the keys payload, and httpUri and
        // newtab must be forwarded to MainActivity unchanged.
        val fromLogin = Intent().putExtra("pubIP", "unknown").putExtra("httpUri", "https://m.site.example").putExtra("newtab", "1")
        val activity = launchWithCurrency(fromLogin)
        activity.registerAlice()
        // The activity finishing is taken as the end of signup and login and the start of
        // MainActivity.
        loop { activity.isFinishing }
        // single() also fails if more than one account was created.
        val account = backend.accounts.single()
        assertEquals("alice", account.useracc)
        // getPreferences is the activity's own preferences file, not MyPreference.
        val saved = activity.getPreferences(Context.MODE_PRIVATE)
        assertEquals("alice", saved.getString("username", null))
        assertNull(saved.getString("password", null))
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(account.userId.toString(), main.getStringExtra("userid"))
        assertEquals("https://m.site.example", main.getStringExtra("httpUri"))
        assertEquals("1", main.getStringExtra("newtab"))
        // The keys extra carries Base64 with ".", "_" and "-" in place of "+", "/" and "="; this
        // maps them back.
        val keys = main.getStringExtra("keys")!!.replace(".", "+").replace("_", "/").replace("-", "=")
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, key) }
        // The plaintext joins web id, username, password, pubIP, "android", session id and user id
        // with "**". Here that is "567**alice**pw1**unknown**android**<sessid>**1", since the
        // backend numbers accounts from 1.
        assertEquals("$webId**alice**pw1**unknown**android**${main.getStringExtra("sessid")}**${account.userId}",
            String(cipher.doFinal(Base64.decode(keys, Base64.DEFAULT))))
    }

    @Test
    fun takenUsernameShowsWarning() {
        // Pre-registers the same username on this site, so signup is refused as taken.
        backend.accounts.add(Backend.Account(webId, "alice", "old", "0800000000", 1))
        val activity = launchWithCurrency()
        activity.registerAlice()
        // Waits for the dialog that the backend's answer brings.
        loop { ShadowDialog.getLatestDialog() != null }
        assertEquals("Warning: This username has been used", dialog())
        assertFalse(activity.isFinishing)
    }

    private companion object {
        // private half of GlobalVariable.pubKey's pair (PKCS#8, Base64): kept with the tests, never in the app
        const val PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCvQtkWOYB+/9d009ZtXSPLHXuGALRl/X8VQZqsnG1XSNWYiUKsRIJ+K9j7ml0I+rbhTvaH6lucq2D4+vU7V1gw7yxE5G5B/2UQvU2CW47sEnnuuviEmzD/ZFqKf0WAsp3tGR1g9e+skcmj7lx4mC2Yru7FEAhfAv6hvuyqclQmwSg6Xa+qOW3bAYC2X5ich62mseprY/w9UUdiB50G+B3jMRZKFpCfnxMlhjLgOKWifVuyc/WmJji1ePQdLAZoPeuUOOUz7PKSzfqv6UXmbP3gIDp5K/DwreD4VyMrieYE0f7J7xRcrW9HKJmJ8TvSNjrkL+jxaCTs0rUtJCLo9aSqZrBGHYBRvqFPYzwRrUfByvOYWxmoPgFWr0BHrphjPHk4ujxq+tJX7lyg2v4Fofax+65J0EDt+0k4VZdZNA2en9NCziv1IYCnqHX3Gpo2zeJxHKrLLdX0DJt/Nwuq+ujjslhNR7gp4zkY3xL2YmCKu9nAuSAeVagvzyyB7SMFlR6vLBZAFNoeFWiyVyao3Ag6OFG5eqz7pS7E2pLNsY2gTfLE/Qft1OCSIA4FU5dXY9UlyLbfLuGd+40gqlnG8QYMDcBHqfL0u60MIZWCsDr/as6Aq4oqbVH910HyK/rp4yof/tyIVFqJuTj90iW89Pig3IzjRoTe5ABrPYLXORw7Lg0nsFGLZk3OiSGBiKJeTW6MK8xvN/5drRFkpGphEGZV1DF6/uZoAig4rn7DTSaNyioKl+yuKMhSXAUAuJkRrplF+tHADvqjHAu22OiD0pfBwXuVFdFY8Qtzit3Z2tcgHD1L1jJ8v7/vKTfncC1k5qy1uVlrjFV9tNivAz1kipr3lRBuwg0deFrcTR76JhDNtIIXB/Pyl4WkBkOnA+ACEqUXocDkHIzzy28GHrIrGCG97Syu9e1SwtKKdvnA3d3sMfNS6m7pkqS9acG3E1cpS3w955hwaVjy/aPREAZqQd42rIL+Zj/m/SQ6N+LVg0rjy52V5F8sQaQUs5ewjhPW8A7BDuju+FGyOAPrprkKznJLMUZSyRGr9iYIB4GkrMp4aEB6tFDPRljNb6UIkZgHCsLdQIYnThEf6CIixKFnV/1w0/RWQz0C/wDs2cUAvfiQRbsDoJ8Hh9phop0xPl+TnHdAiu+/kWenN9rkF6EljrJ9sMdnDft9vD3msoAdOFQb/5Q6vqSabkCbrDnif+p+GODW9Ak73HUWaQYMusqAqd1jyhm12kg5152TNIZ+drYd8Go9BrrFL1bHPme1zWJu92v3Dl4/kgLNh4NSuy3oO22TiutOEbaCm5eM9Eujt3Pra/0al7kct66YSiifqdtejB9dfFX4ZmLpXr+xRrZqwY6Sg+zNBrMOQtKYhoIlsBgpmVxrzUFk4y7htJAWpYzydrVPwflVv1qgl7RjeomHsQRy0wlmRCll8txCwOCUzTVL3YFmUqsSEKfzfEcW2I8luvJStyA22+E7SalytL8Q7tmIio/gX0DSs/7s+AjQ7RPm0Z5LQ4BdOtnOGquISEWby1kz6pEqM1D3cUSAY3omeH+AeIRXCC8s3gjaW8Eb"
    }
}
