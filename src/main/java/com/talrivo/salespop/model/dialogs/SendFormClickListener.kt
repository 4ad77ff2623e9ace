package com.talrivo.salespop.model.dialogs

import android.view.View
import co.metalab.asyncawait.async
import co.metalab.asyncawait.awaitSuccessful
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.log

/**
 * Sends the e-book form once every input is valid. On success the submission is remembered and
 * only the download button stays; a failure shows the error message.
 */
class SendFormClickListener(val dialog: EbookFormDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val form = dialog.ebookForm ?: return
        if (!dialog.validate()) return
        async {
            val result = awaitSuccessful(dialog.restApi.setEbookForm(form))
            if (result.error) {
                dialog.showError()
            } else {
                SharedStorage.setIsEbookFormSubmitted()
                dialog.showSubmitted()
            }
        }.onError {
            log(it)
            dialog.showError()
        }
    }
}
