/*
 * Drives a sign-up screen: it fetches a currency id from the backend, shows a four-digit code on a
 * button for the user to copy, and checks the form locally before posting the sign-up with Volley.
 * When the server answers code "1", the same account is logged in at once. The result is joined
 * into a "**"-separated string, RSA-encrypted with the public key from GlobalVariable and passed
 * to MainActivity with the session data. Shared fields carry state between callbacks: curId is
 * filled by loadCurrency and checked by validation, rndCode is replaced after each submit or
 * message dialog, and countClick guards repeated taps.
 */
package com.midazo.ibet567

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.midazo.ibet567.adapter.CurrencyModel
import com.midazo.ibet567.adapter.MyPreference
import com.midazo.ibet567.adapter.WrapperLanguage

import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList

import javax.crypto.Cipher

import org.json.JSONObject

/**
 * Server codes are turned into localized dialogs through a context wrapped with the stored
 * language, and every network call uses its own short-lived request queue.
 */
class RegisterActivity : AppCompatActivity() {

    /**
     * Only a tap that raises this from 0 to 1 submits the form; every path that handles a submit
     * sets it back to 0.
     */
    var countClick =0
    lateinit var  myPreference: MyPreference
    /**
     * Key algorithm used by toPublickey, while CRYPTO_TRANSFORM is the cipher used by encrypt;
     * with a 2048-bit key, PKCS#1 padding limits one doFinal call to 245 bytes of plaintext.
     */
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"
    /**
     * Language code for WrapperLanguage in the dialogs, set in attachBaseContext, where a stored
     * "in" becomes "id".
     */
    var langs: String=""
    /**
     * The four digits currently shown on btnshowcode, compared with what the user typed.
     */
    var rndCode =""
    /**
     * "0" means the currency has not been loaded yet; validation rejects the form while it stays
     * "0".
     */
    var curId ="0"
    /**
     * httpUri and newtab come from the launching intent and are forwarded unchanged to
     * MainActivity.
     */
    var httpUri =""
    var newtab =""

    /**
     * Hides the keyboard for the focused view, and sets the soft-input mode so it stays hidden
     * when the window regains focus.
     */
    private fun AppCompatActivity.hideKeyboard() {
        currentFocus?.let { view ->
            val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Every finish plays the slide-right exit animation, whether it comes from the back button or
     * from a successful login.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Immersive mode is applied before the layout is set, so the content is laid out under the
        // hidden bars from the start.
        setFullScreen()
        setContentView(R.layout.activity_register)
        val cd = ConnectionDetector()
        // Without a connection, curId stays "0" until the single retry scheduled at the end of
        // onCreate.
        if(cd.isConnected(this)){
            loadCurrency()
        }

        // Tapping the form background restores immersive mode and closes the keyboard, since
        // dialogs and the keyboard can bring the bars back.
        findViewById<LinearLayout>(R.id.lnRegisterForm).setOnClickListener{
            setFullScreen()
            hideKeyboard()
        }
         val button: Button = findViewById(R.id.btnBack)
         button.setOnClickListener {
             val intent = Intent(this, LoginActivity::class.java)
             startActivity(intent)
             finish()
         }
        // A code is shown before the first submit, so rndCode is never empty when the form is
        // validated.
        generateCaptcha()
        findViewById<Button>(R.id.btnshowcode).setOnClickListener {
            generateCaptcha()
        }
        // A missing extra turns into the text "null" rather than an empty string, because toString
        // on a null String? returns "null".
        val pubIP = (intent.getStringExtra("pubIP") as String?).toString()
        httpUri = (intent.getStringExtra("httpUri") as String?).toString()
        newtab = (intent.getStringExtra("newtab") as String?).toString()
        findViewById<View>(R.id.btnRegisterProgress).setOnClickListener {
           findViewById<ProgressBar>(R.id.proRegister).visibility = View.VISIBLE

            // The first tap goes from 0 to 1 and submits; if the counter was already above 0, the
            // tap only schedules a reset to 0 after two seconds.
            countClick += 1
            if (countClick == 1){
                val username = findViewById<EditText>(R.id.txtaccname).text.toString()
                val password = findViewById<EditText>(R.id.txtpwd).text.toString()
                val code = findViewById<EditText>(R.id.txtconcode).text.toString()
                val showcode = rndCode
                val currencyid = curId
                // The joined name with a space between its parts is what the server receives,
                // while the separate parts are used only to check for empty fields.
                val fullname = findViewById<EditText>(R.id.txtFirstname).text.toString() + " " + findViewById<EditText>(R.id.txtLastname).text.toString()
                val firstname = findViewById<EditText>(R.id.txtFirstname).text.toString()
                val lastname = findViewById<EditText>(R.id.txtLastname).text.toString()
                val tel = findViewById<EditText>(R.id.txtPhoneNum).text.toString()

                // Validation shows its own dialog when it fails; on success a new code is
                // generated at once, and the captcha already read into code is the one sent.
                if (registerValidate(username, password,code,showcode,currencyid,firstname,lastname,tel)){
                    registerRequest(this, username, password,currencyid,code,pubIP,fullname,tel)
                    generateCaptcha()
                }
                countClick = 0
            }else{
                Handler().postDelayed({
                    countClick = 0
                }, 2000)
            }
            // The spinner is hidden after two seconds on a timer, whether or not the request has
            // answered.
            Handler().postDelayed({
                findViewById<ProgressBar>(R.id.proRegister).visibility = View.GONE
            }, 2000)

        }

        // One retry after four seconds, only if the first currency load has not set curId.
        Handler().postDelayed({
            if(curId =="0"){
                if (cd.isConnected(this)) {
                        loadCurrency()
                }
            }
        }, 4000)


    }
    /**
     * Posts the sign-up form; a response with code "1" chains straight into loginRequest with the
     * same username, password and IP, other codes go to showMessageRegister, and network errors
     * show the no-internet dialog.
     */
    private fun registerRequest(context: Context, usernames: String, passwords: String,currencyids:String,captchas:String,ips:String,fullname:String,tel:String){

            val url="https://app.info.backend.example/?page=signup_submitter"
        // A new queue is created per call, and the finished listener stops it once its single
        // request completes.
        val que: RequestQueue = Volley.newRequestQueue(context)
        que.addRequestFinishedListener<String> { que.stop() }


                val listener= Response.Listener<String> { response ->
                    // response
                    if (response!=null){
                        // The response must be a JSON object with string fields code and msg; on
                        // failure, msg holds the negative code that showMessageRegister looks up.
                        val root = JSONObject(response)
                        val code  = root.getString("code")
                        val msg   = root.getString("msg")
                        if (code=="1") {
                            loginRequest(this, usernames, passwords,ips)
                        }else{
                            showMessageRegister(msg)
                        }
                    }

                }

                val errorListener=Response.ErrorListener { error ->
                    Log.d("888",error.message.toString())
                    showMessageLogin("1")
                }


            // Volley calls getParams while building the body, so the values are sent form-encoded
            // in a POST.
            val postRequest: StringRequest = object : StringRequest(Method.POST, url, listener, errorListener) {

                @Throws(AuthFailureError::class)
                override fun getParams(): MutableMap<String, String?> {
                    val params = HashMap<String, String?>()
                    val gApp = GlobalVariable()

                    val webid = gApp.gweb_id
                    val IPs=ips+" - " + gApp.fromWhere
                    val frm=gApp.fromWhere

                    //Add the data you'd like to send to the server.
                    params["web_id"]    = webid
                    params["useracc"]   = usernames
                    params["password"]  = passwords
                    params["currency"]  = currencyids
                    params["captcha"]   = captchas
                    params["ip"]        = IPs
                    params["from"]      = frm
                    params["fullname"]  = fullname
                    params["tel"]       = tel

                    return params

                }
            }
            que.add(postRequest)

    }

    // Login after register
fun loginRequest(context: Context, username: String, password: String, pip:String) {
    // Logs in after a successful sign-up, parses the reply with Gson and, on code "1", builds an
    // encrypted token and opens MainActivity; other codes and network errors go to
    // showMessageLogin.
    val url = "https://app.info.backend.example/?page=login_submitter"
    val que: RequestQueue = Volley.newRequestQueue(context)
    que.addRequestFinishedListener<String> { que.stop() }

    val listener = Response.Listener<String> { response ->
        // response
        if (response != null) {
            val gson = Gson()
            // Gson fills UserEntity.MineUserInfo from the reply, and code, msg and the data
            // object's fields are read from it.
            val myjson = gson.fromJson(response, UserEntity.MineUserInfo::class.java)
            val code = myjson.code
            val msg = myjson.msg
            if (code == "1") {
                val gApp = GlobalVariable()
                val webids = gApp.gweb_id
                val usernames = myjson.data.useracc
                val passwords = myjson.data.password
                val froms = gApp.fromWhere
                val mysess = myjson.data.session_id
                val userids = myjson.data.user_id
                // Only the server's account name is stored; the typed password is passed but
                // savePreferences removes any stored password.
                savePreferences(usernames, password)
                val plainText = "$webids**$usernames**$passwords**$pip**$froms**$mysess**$userids"
                try {
                    // The Base64 characters '+', '/' and '=' become '.', '_' and '-', so the
                    // receiver must map them back; 256 encrypted bytes give 344 characters, with
                    // the line breaks Base64.DEFAULT inserts.
                    val strEqua = encrypt(plainText, gApp.pubKey).replace("+", ".")
                        .replace("/", "_").replace("=", "-")

                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("userid", userids)
                    intent.putExtra("sessid",mysess)
                    intent.putExtra("keys",strEqua)
                    intent.putExtra("httpUri", httpUri)
                    intent.putExtra("newtab", newtab)
                    startActivity(intent)
                    finish()
                    countClick = 0
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                } catch (err: Exception) {
                    Log.d("888key", err.message.toString())
                }
            } else {
                showMessageLogin(msg)
            }
        }
    }

    val errorListener = Response.ErrorListener { error ->
        Log.d("888", error.message.toString())
        showMessageLogin("1")
    }

    val postRequest: StringRequest = object :
        StringRequest(Method.POST, url, listener, errorListener) {
        // The field names differ from the sign-up form: the account goes as username, and the IP
        // goes as IP in upper case.
        @Throws(AuthFailureError::class)
        override fun getParams(): MutableMap<String, String?> {
            val params = HashMap<String, String?>()
            val gApp = GlobalVariable()
            val webid = gApp.gweb_id
            val IPs = pip + " - " + gApp.fromWhere
            val frm = gApp.fromWhere
            //Add the data you'd like to send to the server.
            params["username"] = username
            params["password"] = password
            params["web_id"]   = webid
            params["IP"]       = IPs
            params["from"]     = frm

            return params
        }
    }
    que.add(postRequest)
}
    /**
     * Checks the fields in a fixed order; the first failure shows a dialog, focuses the field
     * where there is one and returns false, and true is returned only when everything is filled,
     * the currency is loaded and the typed code equals rndCode.
     */
    private fun registerValidate(username: String, password: String,code: String, showcode:String,currencyid:String,firstname: String,lastname: String,tel: String): Boolean {
        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources

        val cd = ConnectionDetector()
        if (cd.isConnected(this)) {
            // A form with empty username, password and code and no currency gets one general
            // message, not the username message.
            if (username.isEmpty() && password.isEmpty() && currencyid == "0" && code.isEmpty())
            {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.Please_input_your_data)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtaccname).requestFocus()
            }else if (username.isEmpty()) {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.please_enter_data_username)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtaccname).requestFocus()


            } else if (password.isEmpty()) {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.please_enter_data_password)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtpwd).requestFocus()
            }else if (currencyid == "0") {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.please_enter_data_currency)
                alertDialog(title,message)
            }else if (code == "") {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.please_enter_data_verify_code_empty)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtconcode).requestFocus()
            }else if (firstname.isEmpty()) {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.Field_first_name_cannot_empty)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtFirstname).requestFocus()
            }else if (lastname.isEmpty()) {
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.Field_last_name_cannot_empty)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtLastname).requestFocus()
            }else if (tel.isNotEmpty()) {
                 // The strings are compared as text, so if the shown code is "0427", a typed "427"
                 // fails.
                 if(code != showcode) {
                    val title    = resour.getString(R.string.Incorrect)
                    val message  = resour.getString(R.string.your_code_not_match)
                    alertDialog(title,message)
                    findViewById<EditText>(R.id.txtconcode).requestFocus()
                    return false
                }else{
                    return true
                }
            }else{
                val title    = resour.getString(R.string.Incorrect)
                val message  = resour.getString(R.string.Please_enter_your_valid_phone_number)
                alertDialog(title,message)
                findViewById<EditText>(R.id.txtPhoneNum).requestFocus()
            }
            // The failing paths reset the tap counter so that the next tap submits again.
            countClick = 0
            return false
        }else{
            showMessageLogin("1")
            return  false // no internet
        }
    }
    /**
     * Builds four independent digits from 0 to 9 as text, so leading zeros stay; for example 0, 4,
     * 2 and 7 give "0427", one of 10,000 possible codes.
     */
    private fun generateCaptcha(){
        rndCode=""
        val rnds  = (0..9).random().toString()
        val rnd2  = (0..9).random().toString()
        val rnd3  = (0..9).random().toString()
        val rnd4  = (0..9).random().toString()

        rndCode = rnds + rnd2 + rnd3 + rnd4

        findViewById<Button>(R.id.btnshowcode).text = rndCode
    }

    /**
     * Runs before onCreate, so myPreference and langs are set before any dialog needs them; the
     * base context is wrapped with the raw stored language, and lang!! throws if none is stored.
     */
    override fun attachBaseContext(newBase: Context?) {
            myPreference = MyPreference(newBase!!)
            val lang = myPreference.language
            if (lang == "in") {
                langs = "id"
            }else{
                langs = lang.toString()
            }
            super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))

        }
    /**
     * Shows the dialog for a login or network code; "1" is also used for any network error, and a
     * new code is generated after every message.
     */
    fun showMessageLogin(msg: String){

        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources

        when (msg){
            //use to show login message
            "1"   -> {
                    val title = resour.getString(R.string.No_internet_connection)
                    val message = resour.getString(R.string.Please_turn_on_your_internet)
                    alertDialog(title,message)
                }
            "2"   -> {
                val title = resour.getString(R.string.Incorrect)
                val message = resour.getString(R.string.Please_input_again)
                alertDialog(title,message)
            }
            "3"   -> {
                val title = resour.getString(R.string.Data_empty)
                val message = resour.getString(R.string.Please_input_your_data)
                alertDialog(title,message)
            }
            "-1"   -> {
                val title = resour.getString(R.string.Incorrect)
                val message = resour.getString(R.string.User_suspended)
                alertDialog(title,message)
            }
            "-2"   -> {
                val title = resour.getString(R.string.Incorrect)
                val message = resour.getString(R.string.Username_and_password_not_match)
                alertDialog(title,message)
            }
            "-3"   -> {
                val title = resour.getString(R.string.Incorrect)
                val message = resour.getString(R.string.Empty_some_data_requirement)
                alertDialog(title,message)
            }
            "-4"   -> {
                val title = resour.getString(R.string.Please_waiting)
                val message = resour.getString(R.string.Loginmany)
                alertDialog(title,message)
            }
            else ->{
                // Codes not listed here get a fixed, untranslated dialog.
                alertDialog("Defualt!","Defualt")
            }
        }
        generateCaptcha()
    }

    /**
     * Shows the dialog for a sign-up error code from the server; codes not listed, such as "-8",
     * fall to the fixed dialog, and a new code is generated afterwards.
     */
    fun showMessageRegister(msg:String) {
        val context = WrapperLanguage.wrap(this, langs)
        val resour = context.resources
        when (msg) {
            //use to show register message
            "-1"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.User_names_containing_special_symbols)
                alertDialog(title,message)
            }
            "-2"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Bank_account_unavailable)
                alertDialog(title,message)
            }
            "-3"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Incorrect_information)
                alertDialog(title,message)
            }
            "-4"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Username_has_been_used)
                alertDialog(title,message)
            }
            "-5"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Bank_account_number_has_been_used)
                alertDialog(title,message)
            }
            "-6"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Phone_number_has_been_used)
                alertDialog(title,message)
            }
            "-7"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Field_referral_cannot_empty)
                alertDialog(title,message)
            }
            "-9"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Full_name_has_been_used)
                alertDialog(title,message)
            }
            "-10"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Bank_account_name_has_been_used)
                alertDialog(title,message)
            }
            "-11"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Email_has_been_used)
                alertDialog(title,message)
            }
            "-12"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Invalid_phone_number)
                alertDialog(title,message)
            }
            "-13"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Invalid_verification_code)
                alertDialog(title,message)
            }
            "-20"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Line_can_only_contain_alphanumeric)
                alertDialog(title,message)
            }
            "-30"   -> {
                val title = resour.getString(R.string.Warnning)
                val message = resour.getString(R.string.Invalid_contact_number)
                alertDialog(title,message)
            }
            else ->{
                alertDialog("Defualt!","Defualt")
            }
        }
        generateCaptcha()
    }
    /**
     * Inflates the custom layout, shows the dialog and then fills in the title and message; the
     * window is sized to 700 by 600 pixels with a transparent background, so only the layout's own
     * shape is visible.
     */
    @SuppressLint("MissingInflatedId", "InflateParams")
    private fun alertDialog(title:String,msg:String){
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDView)
        val mAlertDialog = mBuilder.show()
        mDView.findViewById<TextView>(R.id.tvTitle).text = title
        mDView.findViewById<TextView>(R.id.tvContent).text = msg

        mAlertDialog.window!!.setLayout(700, 600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Dismiss does not call the cancel listener, so closing with this button leaves the bars
        // as they are, while Cancel and back-press restore immersive mode.
        mDView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            mAlertDialog.dismiss()

        }
        mDView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
            setFullScreen()
        }
        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }
    }

    // Load currency
private fun loadCurrency(){
    // Posts the web id and, on code "1", takes the currency of the first entry in data as curId;
    // data is read before code is checked, so the reply needs a data array either way.
    val url="https://app.info.backend.example/index.php?page=get_bankacc_submitter"
    val que: RequestQueue = Volley.newRequestQueue(this)
    que.addRequestFinishedListener<String> { que.stop() }


    val listener = Response.Listener<String> { response ->
        // response
        if (response != null) {
            val root = JSONObject(response)
            val code = root.getString("code")
            val data = root.getJSONArray("data")
            if (code == "1") {
              val currency = data.getJSONObject(0).getString("currency")
              curId        = currency
            }
        }
    }

    val errorListener = Response.ErrorListener { error ->
        Log.d("88888",error.message.toString())
    }

    val postRequest: StringRequest = object : StringRequest(Method.POST, url, listener, errorListener) {

        @Throws(AuthFailureError::class)
        override fun getParams(): MutableMap<String, String?> {
            val params = HashMap<String, String?>()
            val gApp = GlobalVariable()
            val webid = gApp.gweb_id

            //Add the data you'd like to send to the server.
            params["web_id"]  = webid

            return params
        }
    }
    que.add(postRequest)
}
    /**
     * Scans the list in order for an item whose name matches exactly; an empty list gives false.
     */
    fun contains(list:ArrayList<CurrencyModel>, names: String): Boolean {
        for(item in list)
            if(item.name==names)
                return true
        return false
    }

    /**
     * Encrypts the UTF-8 bytes in one doFinal call with the public key decoded by toPublickey and
     * returns standard Base64 text.
     */
    fun encrypt(message: String, key:String): String {
        val pubKey = key.toPublickey()
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val bytes = message.toByteArray(StandardCharsets.UTF_8)
        val encryptedBytes = cipher.doFinal(bytes)
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT) // Base64 or URL_SAFE
    }
    /**
     * The key text must be Base64 of a DER X.509 SubjectPublicKeyInfo; bad input throws from
     * decode or generatePublic, and loginRequest catches it.
     */
    private fun String.toPublickey():PublicKey{
        val keyBytes = Base64.decode(this, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(spec)
    }
    fun savePreferences(username:String,password:String){
        // getPreferences uses a file private to this activity, and apply writes it to disk in the
        // background.
        val pref: SharedPreferences = getPreferences(Context.MODE_PRIVATE)
        val edit: SharedPreferences.Editor = pref.edit()
        edit.putString("username",username)
        edit.remove("password")
        edit.apply()

    }
    /**
     * Sticky immersive mode: a swipe shows the bars for a moment and they hide again without
     * resetting these flags.
     */
    @Suppress("DEPRECATION")
    private fun setFullScreen() {
        // Set the content to appear under the system bars so that the
        // content doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

}
