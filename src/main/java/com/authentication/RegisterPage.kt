/*
 * Shows a screen that starts on a first layout and, on tap, fades in email and password fields.
 * One submit button serves both sign-up and sign-in, chosen by isLogin, which the create-account
 * row flips along with its labels. Submitting hides the keyboard, swaps the button label for an
 * in-button progress bar and passes email, password and banId to EmailAuthenticationViewModel. The
 * view model's error LiveData, observed from onViewCreated, put the label back and show the
 * matching message.
 */
package com.authentication

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.MainActivity
import com.SdkApplication
import com.authentication.emailAuthentication.EmailAuthenticationViewModel
import com.authentication.emailAuthentication.EmailViewModelFactory
import com.dortavik.DebouncingOnClickListener
import com.dortavik.R

import org.koin.core.Koin
import org.koin.core.KoinComponent

class RegisterPage : Fragment(), KoinComponent {

    /**
     * Routes this fragment's Koin lookups to the application's shared Koin instance.
     */
    override fun getKoin(): Koin {
        return SdkApplication.koinInstance.koin
    }

    private lateinit var emailViewModel: EmailAuthenticationViewModel
    private lateinit var mEmailSignUpView: View
    private lateinit var mNotMemberText: TextView
    private lateinit var mTopLevelLayout: View
    private lateinit var mSignUpFirstLayout: View
    private lateinit var mCreateAccount: TextView
    private lateinit var mEmailUnderline: View
    private lateinit var mEmailEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mEmailInvalid: TextView
    private lateinit var mPasswordInvalid: TextView
    private lateinit var mSignIn: Button
    private lateinit var mButtonProgressBar: View
    /**
     * False means submit calls emailSignUp, true means emailSignIn; only the create-account row
     * changes it.
     */
    private var isLogin = false
    /**
     * Label saved at submit time, so showSignInLabel can restore whichever mode's text was
     * showing.
     */
    private var mSignInLabel: CharSequence = ""
    /**
     * Sent unchanged with both sign-in and sign-up; stays "0" when no argument supplies it.
     */
    private var banId = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.register_page, container, false)
        // Only overwrites the default when the argument exists and is not null.
        arguments?.getString("banId")?.let { banId = it }
        mTopLevelLayout = view.findViewById(R.id.top_level_layout)
        mSignUpFirstLayout = view.findViewById(R.id.signup_first_layout)
        val clickableCreateAccount = view.findViewById<LinearLayout>(R.id.clickable_create_account)
        mEmailUnderline = view.findViewById(R.id.email_underline)
        mEmailEditText = view.findViewById(R.id.email)
        mPasswordEditText = view.findViewById(R.id.password)
        mEmailInvalid = view.findViewById(R.id.email_invalid)
        mPasswordInvalid = view.findViewById(R.id.password_invalid)
        mSignIn = view.findViewById(R.id.sign_in)
        mButtonProgressBar = view.findViewById(R.id.progress_bar_in_button)
        mCreateAccount = view.findViewById(R.id.create_account)
        mNotMemberText = view.findViewById(R.id.not_member1)
        mEmailSignUpView = view.findViewById(R.id.email_text_fields)
        val signUpWithEmailButton: TextView = view.findViewById(R.id.sign_email_button)

        // activity!! throws if the fragment is detached; onCreateView runs while it is attached.
        mSignIn.text = activity!!.getString(R.string.LoginView_No_Account_key_2)
        mNotMemberText.text = activity!!.getString(R.string.LoginView_AlreadyHaveAccounnt)

        mPasswordEditText.hint = activity!!.getString(R.string.ConfirmPasswordPlaceholder)
        mPasswordEditText.setHintTextColor(resources.getColor(R.color.light_gray))
        mEmailEditText.hint = activity!!.getString(R.string.EmailPlaceholder)
        mEmailEditText.setHintTextColor(resources.getColor(R.color.light_gray))

        mEmailEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The email error is cleared on typing only while the underline view is visible.
                if (mEmailUnderline.visibility == View.VISIBLE)
                    mEmailInvalid.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each time the field is emptied the hint gets the light gray color again.
                if (s.toString().isEmpty()) mEmailEditText.setHintTextColor(resources.getColor(R.color.light_gray))
            }

        })

        mPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The password error hides on the first edit after it was shown.
                if (mPasswordInvalid.visibility == View.VISIBLE)
                    mPasswordInvalid.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) mPasswordEditText.setHintTextColor(resources.getColor(R.color.light_gray))
            }
        })

        signUpWithEmailButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Moves focus to the top layout so neither field holds focus as the fields appear.
                mTopLevelLayout.requestFocus()
                //fade in the email sign-up layout and fade out the first layout
                mEmailSignUpView.visibility = View.VISIBLE
                // Start values are set explicitly so the cross-fade always runs from 0 to 1 and
                // from 1 to 0.
                mEmailSignUpView.alpha = 0f
                mSignUpFirstLayout.alpha = 1f
                mEmailSignUpView.animate().alpha(1f)
                mSignUpFirstLayout.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // onAnimationEnd also fires when the fade is cancelled; checking alpha
                        // keeps a half-faded layout visible rather than hiding it.
                        if (mSignUpFirstLayout.alpha == 0f)
                            mSignUpFirstLayout.visibility = View.INVISIBLE
                    }
                })
            }
        })
        mSignIn.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick() {
                // The keyboard is hidden before validation, so an error message shown below is not
                // covered.
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(mEmailEditText.windowToken, 0)

                val email  = mEmailEditText.text.toString()
                val password = mPasswordEditText.text.toString()
                // The label is blanked so the in-button progress bar shows in its place; it is
                // blanked first, so that a validation error, reported during the call below, can
                // put it back.
                mSignInLabel = mSignIn.text
                mSignIn.text = ""
                mButtonProgressBar.visibility = View.VISIBLE
                // Both branches pass the same banId; the mode decides only which view model call
                // runs.
                if (isLogin)
                    emailViewModel.emailSignIn(email, password, banId)
                else {
                    emailViewModel.emailSignUp(email, password, banId)
                }
            }
        })

        // Flips the mode each tap: from sign-up (isLogin false) a tap switches to sign-in texts,
        // and a second tap restores the sign-up texts.
        clickableCreateAccount.setOnClickListener {
            if (this.isLogin) {
                this.isLogin = false
                this.mNotMemberText.text = getString(R.string.LoginView_AlreadyHaveAccounnt)
                this.mCreateAccount.text = getString(R.string.Already_have_an_account_login)
                this.mSignIn.text = getString(R.string.CreateAccountC2A)
                // Returning here keeps the switch-to-sign-in code below from running right after
                // switching back.
                return@setOnClickListener
            }
            this.isLogin = true
            this.mNotMemberText.text = getString(R.string.LoginView_No_Account_key_1)
            this.mCreateAccount.text = getString(R.string.LoginView_No_Account_key_2)
            this.mSignIn.text = getString(R.string.Already_have_an_account_login)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hosting activity must be a MainActivity, or the cast throws ClassCastException.
        val emailViewModelFactory = EmailViewModelFactory(activity as MainActivity)
        // Scoped to this fragment; it is created here, after onCreateView, and the submit listener
        // reads this lateinit only when clicked.
        emailViewModel = ViewModelProviders.of(this, emailViewModelFactory).get(EmailAuthenticationViewModel::class.java)
        // Each observer first calls showSignInLabel, so any reported error ends the progress
        // state.
        emailViewModel.invalidEmail.observe(this, Observer {
            showSignInLabel()
            // The email underline takes the highlight color to mark the field in error.
            this.mEmailUnderline.setBackgroundColor(resources.getColor(R.color.selected_edittext))
            this.mEmailInvalid.visibility = View.VISIBLE
        })
        // The three password errors share mPasswordInvalid, so the most recently reported one sets
        // its text.
        emailViewModel.passwordWrongLength.observe(this, Observer {
            showSignInLabel()
            this.mPasswordInvalid.visibility = View.VISIBLE
            this.mPasswordInvalid.text = activity!!.getString(R.string.Invalid_Password_Message)

        })
        emailViewModel.passwordInvalidChars.observe(this, Observer {
            showSignInLabel()
            this.mPasswordInvalid.visibility = View.VISIBLE
            this.mPasswordInvalid.text = activity!!.getString(R.string.Invalid_Chars_Password_Message)

        })
        emailViewModel.passwordBadWords.observe(this, Observer {
            showSignInLabel()
            this.mPasswordInvalid.visibility = View.VISIBLE
            this.mPasswordInvalid.text = activity!!.getString(R.string.Signup_InvalidPasswordBadWord)
        })
    }

    /** Takes the progress bar out of the button and puts back the label it had before the submit. */
    private fun showSignInLabel() {
        mSignIn.text = mSignInLabel
        // GONE rather than INVISIBLE, so the bar no longer takes space inside the button.
        mButtonProgressBar.visibility = View.GONE
    }
}
