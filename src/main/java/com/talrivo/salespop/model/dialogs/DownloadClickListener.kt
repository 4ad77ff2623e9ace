/*
 * Asks for the storage write permission through PermissionsHandler and hands the download to the
 * dialog in its callback; a click with no activity is ignored.
 */
package com.talrivo.salespop.model.dialogs

import android.Manifest
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talrivo.salespop.utils.PermissionsHandler

/**
 * Downloads the e-book once the storage permission is granted.
 */
class DownloadClickListener(val dialog: EbookFormDialog, val activity: AppCompatActivity?) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity ?: return
        PermissionsHandler(activity).askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            dialog.downloadFile()
        }
    }
}
