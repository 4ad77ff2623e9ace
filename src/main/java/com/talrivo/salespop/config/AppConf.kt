package com.talrivo.salespop.config

/**
 * Server addresses. Each is a setting (a Java system property) with the live address as default,
 * so that a run or a test can point the app at a server on this machine.
 */
object AppConf {
    /** The blog's WordPress site, without a trailing slash. */
    val BASE_URL: String
        get() = System.getProperty("salespop.baseUrl", "https://salespop.example")

    /** The e-book request form server. */
    val EBOOK_FORM_URL: String
        get() = System.getProperty("salespop.ebookFormUrl", "https://eu-west.crm-vendor.example")

    /**
     * Direct download address of a file shared through Google Docs, such as a post's audio.
     */
    fun getGoogleDocUrl(id: String): String =
        System.getProperty("salespop.googleDocUrl", "https://docs.google.com/uc?export=download&id=") + id
}
