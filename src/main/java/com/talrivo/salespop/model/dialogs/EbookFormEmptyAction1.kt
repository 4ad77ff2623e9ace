package com.talrivo.salespop.model.dialogs

/** empty */internal object EbookFormEmptyAction1 : Function0<Unit> { override fun invoke() {
} }
