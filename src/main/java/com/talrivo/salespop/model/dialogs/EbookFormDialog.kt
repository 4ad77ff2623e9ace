/*
 * Shows a dialog that loads an e-book sign-up form from the REST API, builds one text input per
 * field it returns, and then lets the user download the e-book file. The dialog window stays
 * hidden until that load either succeeds or fails. Typed text is copied into the loaded EbookForm
 * as the user types. Once the form has been submitted, the inputs, checkbox and send button are
 * hidden and only the download button is shown. The send and download buttons hand this dialog to
 * their click listeners, which can call validate() and downloadFile().
 */
package com.talrivo.salespop.model.dialogs

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox

import co.metalab.asyncawait.async
import co.metalab.asyncawait.awaitSuccessful

import com.google.android.material.textfield.TextInputEditText
import com.talrivo.salespop.R
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.api.bindings.EbookForm
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.log
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.TextInputLayoutEx

import java.util.regex.Pattern

import me.saket.bettermovementmethod.BetterLinkMovementMethod

class EbookFormDialog : BaseDialogFragment() {

    override val layoutId: Int = R.layout.dialog_ebook_form_layout

    /**
     * Each input layout built by createInput, in the order created; validate() walks this list.
     */
    private val textInputs = mutableListOf<TextInputLayoutEx>()
    /**
     * Null until the API call returns; the text watchers write user input into its input_fields.
     */
    var ebookForm: EbookForm? = null

    private val EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$"
    private val pattern: Pattern = Pattern.compile(EMAIL_PATTERN)

    private var handler: Handler? = null
    val restApi = SalesPopRestHandler()

    override fun bindView(view: View?) {

        val activity: AppCompatActivity? = CommonUtils.getActivityFromContext(view?.context)

        dialog!!.setTitle(R.string.lng_download_ebook)

        // This runs before the form loads, so the inputs added later go into a container that is
        // already hidden.
        if(SharedStorage.getIsEbookFormSubmitted()){
            showSubmitted()
        }

        val checkboxAgree = requireView().findViewById<AppCompatCheckBox>(R.id.checkboxAgree)
        checkboxAgree?.movementMethod = BetterLinkMovementMethod.getInstance()


        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxAgree)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {

                if(isChecked){

                    // The first block puts the button on screen at zero alpha so the 350 ms
                    // fade-in starts from transparent.
                    AnimationHelper.fadeIn(requireView().findViewById<Button>(R.id.buttonSendForm), 350, {
                        requireView().findViewById<Button>(R.id.buttonSendForm)?.alpha = 0f
                        requireView().findViewById<Button>(R.id.buttonSendForm)?.visibility = View.VISIBLE
                    }) {

                    }

                } else {

                    // The second block removes the button from the layout once the fade-out has
                    // finished, so it takes no space.
                    AnimationHelper.fadeOut(requireView().findViewById<Button>(R.id.buttonSendForm), 350, {

                    }){
                        requireView().findViewById<Button>(R.id.buttonSendForm)?.visibility = View.GONE
                    }

                }
            }
        })

        requireView().findViewById<Button>(R.id.buttonSendForm).setOnClickListener(SendFormClickListener(this))

        val btnDownload = requireView().findViewById<Button>(R.id.buttonDownload)
        btnDownload?.setOnClickListener(DownloadClickListener(this, activity))


        // Hidden until the form definition has been loaded
        dialog!!.window?.decorView?.visibility = View.INVISIBLE

        async {

                val ebookFormCall = restApi.getEbookForm()
                this@EbookFormDialog.ebookForm  = awaitSuccessful(ebookFormCall)
                ebookForm?.input_fields?.forEach {
                    // One input is appended per field, in the order the API returned them.
                    requireView().findViewById<LinearLayout>(R.id.inputsContainer).addView(createInput(it.label, it.name, it.input_type, it.required))
                }
            }
            .onError { e ->

                log(e)
                e.printStackTrace()

                // The dialog is still shown after an error, with whatever inputs were added before
                // the failure.
                showError()
            }
            .finally {
                // Runs after success or error, so the dialog never stays invisible.
                dialog?.window?.decorView?.visibility = View.VISIBLE
            }

    }

    fun showSubmitted() {
        val checkboxAgree = requireView().findViewById<AppCompatCheckBox>(R.id.checkboxAgree)
        checkboxAgree?.visibility = View.GONE

        val inputsContainer = requireView().findViewById<LinearLayout>(R.id.inputsContainer)
        inputsContainer?.visibility = View.GONE

        val btnSubmit = requireView().findViewById<Button>(R.id.buttonSendForm)
        btnSubmit.visibility = View.GONE

        val btnDownload = requireView().findViewById<Button>(R.id.buttonDownload)
        btnDownload.visibility = View.VISIBLE
    }

    fun showError() {
        Toast.makeText(view?.context, R.string.lng_general_friendly_error, Toast.LENGTH_LONG).show()
    }

    fun createInput(label: String?, tag:String?, inputType: String?, required: Boolean): View? {

        val textInput = TextInputLayoutEx(requireView().context, null, R.style.TextLabel)
        textInput.required = required

        val input = TextInputEditText(requireView().context)
        input.hint = label
        input.tag = tag
        // Only "email" gets the e-mail type that validate() checks; null or any other value falls
        // back to plain text.
        input.inputType = when(inputType){
            "email" -> EMAIL_INPUT_TYPE
            "text" -> InputType.TYPE_CLASS_TEXT
            else -> InputType.TYPE_CLASS_TEXT
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The field is found by matching its name to this input's tag. If two fields share
                // a name, only the first one receives the text.
                ebookForm?.input_fields?.firstOrNull { it.name == input.tag.toString() }?.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        textInput.addView(input)

        textInputs.add(textInput)

        return textInput
    }

    fun validate(): Boolean {

        var isValid = true

        // Every input is checked and no loop exits early, so all failing fields show an error at
        // once.
        for(current: TextInputLayoutEx in textInputs){

            current.error = null

            if(current.required && current.editText?.text.isNullOrEmpty()){

                current.error = view?.context?.getString(R.string.lng_input_required)
                isValid = false
            }

            else if(current.required && current.editText?.inputType == EMAIL_INPUT_TYPE
                && !validateEmail(current.editText?.text?.toString() ?: "")){

                current.error = view?.context?.getString(R.string.lng_input_email_wrong_format)
                isValid = false
            }
        }

        return isValid
    }

    /**
     * The whole string must match. For example, "a@b" passes, but "a@b." fails because each dot in
     * the domain must be followed by at least one letter, digit or hyphen.
     */
    private fun validateEmail(email: String): Boolean {
        return pattern.matcher(email).matches()
    }

    fun downloadFile() {

        // Any exception from parsing the stored URL shows a toast and returns without queuing a
        // download.
        val uri = try {
            Uri.parse(arguments?.getString(ARG_URL))
        } catch (ex: Exception){
            Toast.makeText(view?.context, R.string.lng_file_url_not_valid, Toast.LENGTH_LONG).show()
            return
        }

        val downloadManager = view?.context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle(view?.context?.getString(R.string.lng_salespop_ebook))
        request.setDescription(String.format(requireView().context.getString(R.string.lng_downloading), arguments?.get(ARG_NAME)))
        request.setVisibleInDownloadsUi(true)
        // The file is saved under Downloads, in a folder named after the app, using the URL's last
        // path segment. A URL ending in /files/guide.pdf is saved as guide.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/${view?.context?.getString(R.string.app_name)}/${uri?.pathSegments?.last()}")

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        downloadManager?.enqueue(request)
    }

    companion object {

        @JvmStatic
        fun instance(ebookUrl: String, name: String) = EbookFormDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, ebookUrl)
                putString(ARG_NAME, name)
            }
        }

        const val ARG_URL = "url"
        const val ARG_NAME = "name"

        // Set on e-mail inputs and looked for by validate(), so the two stay the same.
        private const val EMAIL_INPUT_TYPE = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
