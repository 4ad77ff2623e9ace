package com.talrivo.salespop.model.dialogs

/** empty */internal object EbookFormEmptyAction3 : Function0<Unit> { override fun invoke() {
} }
